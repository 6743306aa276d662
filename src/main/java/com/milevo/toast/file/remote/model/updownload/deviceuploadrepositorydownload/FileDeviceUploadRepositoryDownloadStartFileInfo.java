/*
 * A directory and object name pair for the start message, mapped from JSON and parceled as two
 * strings with directory first.
 */
package com.milevo.toast.file.remote.model.updownload.deviceuploadrepositorydownload;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class FileDeviceUploadRepositoryDownloadStartFileInfo implements Parcelable {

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

    /**
     * Both names must be non-null, and empty strings still pass because only null is tested.
     */
    public boolean hasRequiredData() {
        return (directory != null) && (objectName != null);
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
        // Order is directory then objectName, matching createFromParcel; readString returns null
        // where a null was written, so hasRequiredData gives the same answer after a round trip.
        dest.writeString(getDirectory());
        dest.writeString(getObjectName());
    }

    public static final Creator<FileDeviceUploadRepositoryDownloadStartFileInfo> CREATOR = new Creator<FileDeviceUploadRepositoryDownloadStartFileInfo>() {
        @Override
        public FileDeviceUploadRepositoryDownloadStartFileInfo createFromParcel(Parcel in) {
            FileDeviceUploadRepositoryDownloadStartFileInfo fileDeviceUploadRepositoryDownloadStartFileInfo
                    = new FileDeviceUploadRepositoryDownloadStartFileInfo();
            fileDeviceUploadRepositoryDownloadStartFileInfo.setDirectory(in.readString());
            // Read second because objectName was written second.
            fileDeviceUploadRepositoryDownloadStartFileInfo.setObjectName(in.readString());
            return fileDeviceUploadRepositoryDownloadStartFileInfo;
        }
        @Override
        public FileDeviceUploadRepositoryDownloadStartFileInfo[] newArray(int size) {
            return new FileDeviceUploadRepositoryDownloadStartFileInfo[size];
        }
    };
}
