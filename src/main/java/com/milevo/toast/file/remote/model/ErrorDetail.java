package com.milevo.toast.file.remote.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class ErrorDetail implements Parcelable {

    public static final Creator<ErrorDetail> CREATOR = new Creator<ErrorDetail>() {
        @Override
        public ErrorDetail createFromParcel(Parcel in) {
            ErrorDetail errorDetail = new ErrorDetail();
            errorDetail.setCode((Integer) in.readValue(Integer.class.getClassLoader()));
            errorDetail.setMessage(in.readString());
            return errorDetail;
        }

        @Override
        public ErrorDetail[] newArray(int size) {
            return new ErrorDetail[size];
        }
    };

    /**
     * Boxed, so it can be null after JSON parsing.
     */
    @SerializedName("code")
    private Integer code;
    @SerializedName("message")
    private String message;
    //region [ Getters ]
    /**
     * 에러 코드
     */
    public Integer getCode() {
        return code;
    }

    /**
     * 에러 메시지입니다. 네트워크유실 등
     */
    public String getMessage() {
        return message;
    }
    //endregion

    public void setCode(Integer code) {
        this.code = code;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flag) {
        // getCode is written as a nullable value here, so code may be null; the read
        // order in CREATOR must stay code, then message.
        out.writeValue(this.getCode());
        out.writeString(this.getMessage());
    }
}
