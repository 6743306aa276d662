/*
 * Holds the details of a public share (object ID, optional start and end timestamps, password, URL
 * and shared timestamp), bound by Gson to keys of the same name. writeToParcel and the Creator
 * move the six values through a Parcel in a fixed order, turning the nullable Long timestamps into
 * plain longs and back. toJsonString builds a smaller JSON object holding only the three string
 * fields.
 */
package com.milevo.toast.file.model.link;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public class PublicShareInfo implements Parcelable {

    @SerializedName("objectId")
    private String objectId;

    /**
     * These are boxed Long so an absent start or end time stays null; sharedTimestamp is a
     * primitive and defaults to 0 instead.
     */
    @SerializedName("startTimestamp")
    private Long startTimestamp;

    @SerializedName("endTimestamp")
    private Long endTimestamp;

    @SerializedName("password")
    private String password;

    @SerializedName("url")
    private String url;

    @SerializedName("sharedTimestamp")
    private long sharedTimestamp;

    public Long getEndTimestamp() {
        return endTimestamp;
    }

    public String getObjectId() {
        return objectId;
    }

    public String getPassword() {
        return password;
    }

    public Long getStartTimestamp() {
        return startTimestamp;
    }

    public long getSharedTimestamp() {
        return sharedTimestamp;
    }

    public String getUrl() {
        return url;
    }

    public void setEndTimestamp(Long endTimestamp) {
        this.endTimestamp = endTimestamp;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setStartTimestamp(Long startTimestamp) {
        this.startTimestamp = startTimestamp;
    }

    public void setSharedTimestamp(long sharedTimestamp) {
        this.sharedTimestamp = sharedTimestamp;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String toJsonString() {
        // Each value goes through Gson, so strings are quoted and escaped and a null becomes the
        // literal null. For example, objectId "a1" with no password yields
        // "objectId":"a1","password":null.
        return "{"
                + "\"objectId\":" + new Gson().toJson(this.objectId)
                + "," + "\"password\":" + new Gson().toJson(this.password)
                + "," + "\"url\":" + new Gson().toJson(this.url)
                + "}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(getObjectId());
        // -1 marks a missing timestamp
        if (getStartTimestamp() == null) {
            parcel.writeLong(-1);
        } else {
            parcel.writeLong(getStartTimestamp());
        }
        if (getEndTimestamp() == null) {
            parcel.writeLong(-1);
        } else {
            parcel.writeLong(getEndTimestamp());
        }
        parcel.writeString(getPassword());
        parcel.writeString(getUrl());
        parcel.writeLong(getSharedTimestamp());
    }

    public static Creator<PublicShareInfo> getCreator() {
        return CREATOR;
    }

    public static final Creator<PublicShareInfo> CREATOR = new Creator<PublicShareInfo>() {
        @Override
        public PublicShareInfo createFromParcel(Parcel source) {

            PublicShareInfo info = new PublicShareInfo();
            info.setObjectId(source.readString());
            long startTimestamp = source.readLong();
            // A stored value equal to -1 cannot be told apart from the marker and comes back as
            // null. A null start is written as -1 and left unset here, while a start of 1000 is
            // restored as 1000.
            if (startTimestamp != -1) {
                info.setStartTimestamp(startTimestamp);
            }
            long endTimestamp = source.readLong();
            if (endTimestamp != -1) {
                info.setEndTimestamp(endTimestamp);
            }
            info.setPassword(source.readString());
            info.setUrl(source.readString());
            // This is the last value read, matching its position at the end of writeToParcel; it
            // has no marker, so 0 stays 0.
            info.setSharedTimestamp(source.readLong());

            return info;
        }

        @Override
        public PublicShareInfo[] newArray(int size) {
            return new PublicShareInfo[size];
        }
    };
}
