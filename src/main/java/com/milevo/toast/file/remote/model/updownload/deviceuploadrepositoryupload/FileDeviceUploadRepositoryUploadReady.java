/*
 * Holds an availability flag and a maximum file size, which starts at 9007199254740991 and is
 * capped at that value when read. The parcel carries available as a one-element boolean array
 * followed by maxFileSize as a long.
 */
package com.milevo.toast.file.remote.model.updownload.deviceuploadrepositoryupload;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class FileDeviceUploadRepositoryUploadReady implements Parcelable {
    @SerializedName("available")
    private Boolean available;

    /**
     * When the JSON lacks this key, Gson builds the object through the no-argument constructor, so
     * this initial value remains.
     */
    @SerializedName("maxFileSize")
    private Long maxFileSize = 9007199254740991L;

    public static final Creator<FileDeviceUploadRepositoryUploadReady> CREATOR = new Creator<FileDeviceUploadRepositoryUploadReady>() {
        @Override
        public FileDeviceUploadRepositoryUploadReady createFromParcel(Parcel parcel) {
            FileDeviceUploadRepositoryUploadReady model = new FileDeviceUploadRepositoryUploadReady();
            boolean[] booleans = new boolean[1];
            parcel.readBooleanArray(booleans);
            model.setAvailable(booleans[0]);
            model.setMaxFileSize(parcel.readLong());
            return model;
        }

        @Override
        public FileDeviceUploadRepositoryUploadReady[] newArray(int size) {
            return new FileDeviceUploadRepositoryUploadReady[size];
        }
    };

    public Boolean getAvailable() {
        return available;
    }

    public Long getMaxFileSize() {
        // The getter clamps; the setter does not. After setMaxFileSize(Long.MAX_VALUE) the field
        // keeps that value but this returns 9007199254740991, while 5000 comes back as 5000.
        return Math.min(maxFileSize, 9007199254740991L);
    }

    /**
     * This is false when either available or maxFileSize is null; maxFileSize starts
     * non-null, so a missing available flag is enough.
     */
    public boolean hasRequiredData() {
        return available != null && maxFileSize != null;
    }

    public void setAvailable(Boolean available) {
        this.available = available;
    }

    public void setMaxFileSize(Long maxFileSize) {
        this.maxFileSize = maxFileSize;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeBooleanArray(new boolean[] { getAvailable() });
        // Writes the clamped getter value, not the raw field, so the copy rebuilt from the parcel
        // holds the capped size.
        parcel.writeLong(getMaxFileSize());
    }

}
