/*
 * Carries a document's page count and preview base URL, mapped from JSON by Gson and sent between
 * components as a Parcelable. The parcel layout is int then string, and createFromParcel reads in
 * that same order, so reordering either side swaps or corrupts the values.
 */
package com.milevo.toast.file.model.object.optional;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class DocumentInfo implements Parcelable {

    /**
     * Stays 0 if the JSON has no totalPage key.
     */
    @SerializedName("totalPage")
    private int totalPage;

    @SerializedName("previewBaseUrl")
    private String previewBaseUrl;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(getTotalPage());
        dest.writeString(getPreviewBaseUrl());
    }

    public static final Parcelable.Creator<DocumentInfo> CREATOR = new Parcelable.Creator<DocumentInfo>() {
        @Override
        public DocumentInfo createFromParcel(Parcel source) {
            DocumentInfo result = new DocumentInfo();
            // The read order mirrors writeToParcel, so the page count comes first.
            result.setTotalPage(source.readInt());
            result.setPreviewBaseUrl(source.readString());
            return result;
        }

        @Override
        public DocumentInfo[] newArray(int size) {
            return new DocumentInfo[size];
        }
    };
    /**
     * Hands out the shared static CREATOR.
     */
    public static Parcelable.Creator<DocumentInfo> getCreator() {
        return CREATOR;
    }

    public String getPreviewBaseUrl() {
        return previewBaseUrl;
    }

    public int getTotalPage() {
        return totalPage;
    }

    public void setPreviewBaseUrl(String previewBaseUrl) {
        this.previewBaseUrl = previewBaseUrl;
    }

    public void setTotalPage(int totalPage) {
        this.totalPage = totalPage;
    }
}
