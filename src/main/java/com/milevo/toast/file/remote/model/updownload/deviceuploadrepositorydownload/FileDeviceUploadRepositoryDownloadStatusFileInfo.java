/*
 * Per-file status inside FileDeviceUploadRepositoryDownloadStatus: a directory and object name, a
 * status string, and an optional error code, downloaded object name and creation timestamp. Gson
 * fills it from JSON, and the Parcel methods carry all six values in one fixed order. Only
 * directory, objectName and status count toward hasRequiredData.
 */
package com.milevo.toast.file.remote.model.updownload.deviceuploadrepositorydownload;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class FileDeviceUploadRepositoryDownloadStatusFileInfo implements Parcelable {

    @SerializedName("directory")
    private String directory;

    @SerializedName("objectName")
    private String objectName;

    /**
     * A free-form string; no set of allowed values is checked here.
     */
    @SerializedName("status")
    private String status;

    /**
     * Boxed, so a missing code stays null and is kept apart from a code of 0.
     */
    @SerializedName("errorCode")
    private Integer errorCode;

    @SerializedName("downloadedObjectName")
    private String downloadedObjectName;

    /**
     * Boxed Long that stays null when absent; this class fixes no unit for it.
     */
    @SerializedName("createdTimestamp")
    private Long createdTimestamp;


    public Long getCreatedTimestamp() {
        return createdTimestamp;
    }

    public String getDirectory() {
        return directory;
    }

    public String getDownloadedObjectName() {
        return downloadedObjectName;
    }

    public Integer getErrorCode() {
        return errorCode;
    }

    public String getObjectName() {
        return objectName;
    }

    public String getStatus() {
        return status;
    }


    /**
     * errorCode, downloadedObjectName and createdTimestamp are optional. Example: status set with
     * errorCode null passes, while status null fails even when an error code is present.
     */
    public boolean hasRequiredData() {
        return (directory != null) && (objectName != null) && (status != null);
    }


    public void setCreatedTimestamp(Long createdTimestamp) {
        this.createdTimestamp = createdTimestamp;
    }

    public void setDirectory(String directory) {
        this.directory = directory;
    }


    public void setDownloadedObjectName(String downloadedObjectName) {
        this.downloadedObjectName = downloadedObjectName;
    }

    public void setErrorCode(Integer errorCode) {
        this.errorCode = errorCode;
    }

    public void setObjectName(String objectName) {
        this.objectName = objectName;
    }

    public void setStatus(String status) {
        this.status = status;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Layout is string, string, string, nullable int, string, nullable long. createFromParcel
        // must mirror it exactly, since a Parcel stores no field names.
        dest.writeString(getDirectory());
        dest.writeString(getObjectName());
        dest.writeString(getStatus());
        // Reads the field directly rather than through the getter; both give the same value.
        dest.writeValue(errorCode);
        dest.writeString(getDownloadedObjectName());
        dest.writeValue(getCreatedTimestamp());
    }

    public static final Creator<FileDeviceUploadRepositoryDownloadStatusFileInfo> CREATOR = new Creator<FileDeviceUploadRepositoryDownloadStatusFileInfo>() {
        @Override
        public FileDeviceUploadRepositoryDownloadStatusFileInfo createFromParcel(Parcel in) {
            FileDeviceUploadRepositoryDownloadStatusFileInfo fileDeviceUploadRepositoryDownloadStatusFileInfo
                    = new FileDeviceUploadRepositoryDownloadStatusFileInfo();
            fileDeviceUploadRepositoryDownloadStatusFileInfo.setDirectory(in.readString());
            fileDeviceUploadRepositoryDownloadStatusFileInfo.setObjectName(in.readString());
            fileDeviceUploadRepositoryDownloadStatusFileInfo.setStatus(in.readString());
            // readValue keeps errorCode and createdTimestamp null when they were absent before
            // parceling.
            fileDeviceUploadRepositoryDownloadStatusFileInfo.setErrorCode((Integer) in.readValue(Integer.class.getClassLoader()));
            // downloadedObjectName sits between the two nullable values, so it is read after
            // errorCode and before createdTimestamp.
            fileDeviceUploadRepositoryDownloadStatusFileInfo.setDownloadedObjectName(in.readString());
            fileDeviceUploadRepositoryDownloadStatusFileInfo.setCreatedTimestamp((Long) in.readValue(Long.class.getClassLoader()));
            return fileDeviceUploadRepositoryDownloadStatusFileInfo;
        }
        @Override
        public FileDeviceUploadRepositoryDownloadStatusFileInfo[] newArray(int size) {
            return new FileDeviceUploadRepositoryDownloadStatusFileInfo[size];
        }
    };
}
