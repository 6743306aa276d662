/*
 * Holds the error code and message from an API gateway reply, filled from JSON or from a Parcel,
 * and lets callers test for code "024" through isAuthFail. Parcel reads and writes use the same
 * field order: errorCode, then errorMessage.
 */
package com.pridalio.android.paycoid.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class ApiGwResponse implements Parcelable {

    private String errorCode;
    private String errorMessage;

    public ApiGwResponse() {
        this.errorCode = "";
        this.errorMessage = "";

    }

    public ApiGwResponse(JSONObject jsonObject) {
        readFromJsonObject(jsonObject);
    }

    public ApiGwResponse(Parcel in) {
        readFromParcel(in);
    }

    /**
     * optString returns an empty string for a missing key, so both fields are non-null after a
     * JSON read.
     */
    private void readFromJsonObject(JSONObject jsonObject) {
        this.errorCode = jsonObject.optString("error_code");
        this.errorMessage = jsonObject.optString("message");
    }

    public String getErrorMessage() {
        return this.errorMessage;
    }

    public String getErrorCode() {
        return this.errorCode;
    }

    /**
     * Returns true only on an exact "024" match.
     */
    public boolean isAuthFail() {
        // "024": token authentication failure
        if (getErrorCode().equals("024")) {
            return true;
        }

        return false;
    }


    /**
     * Must read in the order writeToParcel writes, errorCode first, or the two values swap.
     */
    private void readFromParcel(Parcel in) {
        this.errorCode = in.readString();
        this.errorMessage = in.readString();
    }

    public static final Creator<ApiGwResponse> CREATOR = new Creator<ApiGwResponse>() {
        @Override
        public ApiGwResponse createFromParcel(Parcel source) {
            return new ApiGwResponse(source);
        }

        @Override
        public ApiGwResponse[] newArray(int size) {
            return new ApiGwResponse[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.errorCode);
        dest.writeString(this.errorMessage);
    }
}
