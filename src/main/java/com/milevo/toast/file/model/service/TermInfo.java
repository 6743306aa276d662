/*
 * Wraps a single terms URL read from the termsUrl JSON key and lets it travel through an Android
 * Parcel as one string.
 */
package com.milevo.toast.file.model.service;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.milevo.toast.file.network.JsonUtil;

public class TermInfo implements Parcelable {
    public static final Parcelable.Creator<TermInfo> CREATOR = new Parcelable.Creator<TermInfo>() {
        @Override public TermInfo createFromParcel(Parcel source) {
            TermInfo m = new TermInfo();
            m.setTermUrl(source.readString());
            return m;
        }

        @Override public TermInfo[] newArray(int size) {
            return new TermInfo[size];
        }
    };
    /**
     * The JSON key is termsUrl while the field is termUrl, and SerializedName maps between them.
     * No default is given, so the field stays null until set.
     */
    @SerializedName("termsUrl")
    private String termUrl;

    /**
     * gets CREATOR.
     *
     * @return CREATOR
     */
    public static Parcelable.Creator<TermInfo> getCreator() {
        return CREATOR;
    }

    /**
     * gets termUrl.
     *
     * @return termUrl
     */
    public String getTermUrl() {
        return termUrl;
    }

    /**
     * sets termUrl.
     *
     * @param termUrl termUrl
     */
    public void setTermUrl(String termUrl) {
        this.termUrl = termUrl;
    }

    @Override public String toString() {
        return JsonUtil.toJson(this);
    }

    @Override public int describeContents() {
        return 0;
    }

    /**
     * Writes the one string that createFromParcel reads back through setTermUrl; a null URL is
     * written and read back as null.
     */
    @Override public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(getTermUrl());
    }
}
