/*
 * Holds one availability flag under the JSON key "available". The flag is a Boolean, so a missing
 * key stays null, and hasRequiredData reports that as incomplete. The Parcel form is a one-element
 * boolean array.
 */
package com.milevo.toast.file.remote.model.updownload.driveupload;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class FileUploadReady implements Parcelable {

    @SerializedName("available")
    private Boolean available;

    public Boolean getAvailable() {
        return available;
    }

    public boolean hasRequiredData() {
        return (available != null);
    }

    public void setAvailable(Boolean available) {
        this.available = available;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The flag is unboxed into a one-element array, and the reader must supply an array of the
        // same length.
        dest.writeBooleanArray(new boolean[]{getAvailable()});
    }

    public static final Creator<FileUploadReady> CREATOR = new Creator<FileUploadReady>() {
        @Override
        public FileUploadReady createFromParcel(Parcel source) {
            FileUploadReady fileUploadStatus = new FileUploadReady();
            // Length 1 matches the array written by writeToParcel.
            boolean[] array = new boolean[1];
            source.readBooleanArray(array);
            fileUploadStatus.setAvailable(array[0]);
            return fileUploadStatus;
        }

        @Override
        public FileUploadReady[] newArray(int size) {
            return new FileUploadReady[size];
        }
    };
}
