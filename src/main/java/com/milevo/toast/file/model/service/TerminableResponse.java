/*
 * Wraps a single terminate URL taken from the terminateUrl JSON key and carries it across Android
 * Parcels as one string.
 */
package com.milevo.toast.file.model.service;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class TerminableResponse implements Parcelable{

    /**
     * Builds an empty instance and fills its only field from the Parcel, matching the single
     * writeString in writeToParcel.
     */
    public static final Parcelable.Creator<TerminableResponse> CREATOR = new Parcelable.Creator<TerminableResponse>() {
        @Override public TerminableResponse createFromParcel(Parcel source) {
            TerminableResponse m = new TerminableResponse();
            m.setTerminateUrl(source.readString());
            return m;
        }

        @Override public TerminableResponse[] newArray(int size) {
            return new TerminableResponse[size];
        }
    };

    /**
     * Defaults to an empty string, so a freshly constructed instance returns "" instead of null.
     */
    @SerializedName("terminateUrl")
    private String terminateUrl = "";

    /**
     * gets CREATOR
     *
     * @return CREATOR
     */
    public static Parcelable.Creator<TerminableResponse> getCreator() {
        return CREATOR;
    }

    /**
     * gets terminateUrl
     *
     * @return terminateUrl
     */
    public String getTerminateUrl() {
        return terminateUrl;
    }

    /**
     * sets terminateUrl
     *
     * @param terminateUrl terminateUrl
     */
    public void setTerminateUrl(String terminateUrl) {
        this.terminateUrl = terminateUrl;
    }

    @Override public int describeContents() {
        return 0;
    }

    /**
     * Writes through the getter, so the Parcel carries the same value callers see.
     */
    @Override public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.getTerminateUrl());
    }
}
