/*
 * Holds a response header's success flag, result code and message, server time and detail message,
 * filled by Gson through the serialized names. It can also travel through an Android Parcel, where
 * createFromParcel reads fields back in the exact order writeToParcel writes them. toJsonString
 * renders a text form by string concatenation.
 */
package com.milevo.toast.file.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class Header implements Parcelable {

    /**
     * Starts as an empty Message, so getDetailMessage returns a non-null value until a null is set
     * or parsed from JSON.
     */
    @SerializedName("detailMessage")
    private Message detailMessage = new Message();

    @SerializedName("isSuccessful")
    private boolean isSuccessful;

    @SerializedName("resultCode")
    private String resultCode;

    @SerializedName("resultMessage")
    private String resultMessage;

    @SerializedName("serverTime")
    private long serverTime;

    public static final Creator<Header> CREATOR = new Creator<Header>() {

        @Override
        public Header createFromParcel(Parcel source) {

            Header model = new Header();
            model.setServerTime(source.readLong());
            model.setResultCode(source.readString());
            model.setResultMessage(source.readString());
            // The flag goes through a one-element boolean array, and its length must match what
            // writeToParcel wrote, here 1.
            boolean[] temp = new boolean[1];
            source.readBooleanArray(temp);
            model.setIsSuccessful(temp[0]);

            return model;
        }

        @Override
        public Header[] newArray(int size) {

            return new Header[size];
        }
    };

    public static Creator<Header> getCreator() {

        return CREATOR;
    }

    public Message getDetailMessage() {

        return detailMessage;
    }

    /**
     * Boxes the primitive field, so it never returns null.
     */
    public Boolean getIsSuccessful() {

        return isSuccessful;
    }

    public String getResultCode() {

        return resultCode;
    }

    public String getResultMessage() {

        return resultMessage;
    }

    public long getServerTime() {

        return serverTime;
    }

    public void setDetailMessage(Message detailMessage) {

        this.detailMessage = detailMessage;
    }

    /**
     * Unboxes into a primitive field, so passing null throws a NullPointerException.
     */
    public void setIsSuccessful(Boolean isSuccessful) {

        this.isSuccessful = isSuccessful;
    }

    public void setResultCode(String resultCode) {

        this.resultCode = resultCode;
    }

    public void setResultMessage(String resultMessage) {

        this.resultMessage = resultMessage;
    }

    public void setServerTime(long serverTime) {

        this.serverTime = serverTime;
    }

    /**
     * Builds text by plain concatenation, and each value enters through its string form, with null
     * written as null.
     */
    public String toJsonString() {

        return "{"
                + "\"serverTime\":" + serverTime + ","
                + "\"resultCode\":" + resultCode + ","
                + "\"resultMessage\":" + resultMessage + ","
                + "\"detailMessage\":" + detailMessage + ","
                + "\"isSuccessful\":" + isSuccessful + ","
                + "}";
    }

    @Override
    public int describeContents() {

        return 0;
    }

    /**
     * Writes server time, result code, result message, then the flag as a one-element array. Keep
     * this order in step with createFromParcel.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeLong(getServerTime());
        dest.writeString(getResultCode());
        dest.writeString(getResultMessage());
        dest.writeBooleanArray(new boolean[]{getIsSuccessful()});
    }
}
