/*
 * Names one file by directory and object name, under the JSON keys "directory" and "objectName".
 * It is the element type of the lists in FileUploadRequest and CancelRequestUpload, and it has no
 * required-data check of its own. The Parcel form is the two strings in order.
 */
package com.milevo.toast.file.remote.model.updownload.driveupload;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class FileUploadRequestFileInfo implements Parcelable {
    @SerializedName("directory")
    private String directory;

    @SerializedName("objectName")
    private String objectName;

    public String getDirectory() {
        return directory;
    }

    public String getObjectName() {
        return objectName;
    }

    public void setDirectory(String directory) {
        this.directory = directory;
    }

    public void setObjectName(String objectName) {
        this.objectName = objectName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Directory comes first, then object name, and createFromParcel reads them in the same
        // order. Because both are strings, a mismatch would swap them without any error.
        dest.writeString(getDirectory());
        dest.writeString(getObjectName());
    }

    public static final Parcelable.Creator<FileUploadRequestFileInfo> CREATOR = new Parcelable.Creator<FileUploadRequestFileInfo>() {
        @Override
        public FileUploadRequestFileInfo createFromParcel(Parcel source) {
            FileUploadRequestFileInfo fileUploadRequestFileInfo = new FileUploadRequestFileInfo();
            fileUploadRequestFileInfo.setDirectory(source.readString());
            fileUploadRequestFileInfo.setObjectName(source.readString());

            return fileUploadRequestFileInfo;
        }

        @Override
        public FileUploadRequestFileInfo[] newArray(int size) {
            return new FileUploadRequestFileInfo[size];
        }
    };
}
