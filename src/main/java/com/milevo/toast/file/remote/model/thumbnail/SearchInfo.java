/*
 * Identifies the original file a thumbnail belongs to by its whole path and its modification
 * timestamp, and is nested inside ThumbnailSearch. It implements Parcelable directly rather than
 * IPayload and has no JSON toString. The parcel holds the path string and then the timestamp as a
 * long, which CREATOR reads back in the same order.
 */
package com.milevo.toast.file.remote.model.thumbnail;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class SearchInfo implements Parcelable {

    public static final Creator<SearchInfo> CREATOR = new Creator<SearchInfo>() {
        @Override
        public SearchInfo createFromParcel(Parcel in) {
            SearchInfo searchInfo = new SearchInfo();
            searchInfo.setOriginFileWholePath(in.readString());
            searchInfo.setOriginFileModifiedTimestamp(in.readLong());
            return searchInfo;
        }

        @Override
        public SearchInfo[] newArray(int size) {
            return new SearchInfo[size];
        }
    };

    @SerializedName("originFileWholePath")
    private String originFileWholePath;

    /**
     * Boxed Long, so a missing JSON value parses as null; writeLong unboxes it, so it must be set
     * before the object is parceled.
     */
    @SerializedName("originFileModifiedTimestamp")
    private Long originFileModifiedTimestamp;

    public SearchInfo() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeString(getOriginFileWholePath());
        dest.writeLong(getOriginFileModifiedTimestamp());
    }

    public Long getOriginFileModifiedTimestamp() {
        return originFileModifiedTimestamp;
    }

    public String getOriginFileWholePath() {
        return originFileWholePath;
    }

    public void setOriginFileModifiedTimestamp(final Long originFileModifiedTimestamp) {
        this.originFileModifiedTimestamp = originFileModifiedTimestamp;
    }

    public void setOriginFileWholePath(final String originFileWholePath) {
        this.originFileWholePath = originFileWholePath;
    }

}
