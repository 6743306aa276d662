/*
 * Describes the upload status of one file: where it sits (directory and objectName), a status
 * string, an optional fileId and an optional numeric errorCode, all filled by Gson from the
 * annotated JSON keys. FileRepositoryUploadStatus and FileRepositoryUploadStatusItem call
 * hasRequiredData on the first entry of their lists to judge a whole message. The Parcelable
 * methods write and read the five fields in one fixed order.
 */
package com.milevo.toast.file.remote.model.updownload.repositoryupload;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class FileRepositoryUploadStatusFileInfo implements Parcelable {
    @SerializedName("directory")
    private String directory;

    @SerializedName("objectName")
    private String objectName;

    @SerializedName("status")
    private String status;

    @SerializedName("fileId")
    private String fileId;

    /**
     * Boxed, so an absent code can be told apart from zero both after Gson parsing and after a
     * Parcel round trip.
     */
    @SerializedName("errorCode")
    private Integer errorCode;

    public String getDirectory() {
        return directory;
    }

    /**
     * errorCode stays null when it is not set.
     */
    public Integer getErrorCode() {
        return errorCode;
    }

    public String getFileId() {
        return fileId;
    }

    public String getObjectName() {
        return objectName;
    }

    public String getStatus() {
        return status;
    }

    /**
     * Requires directory, objectName and status. fileId and errorCode may be null, so an entry
     * that has a status but no fileId passes.
     */
    public boolean hasRequiredData() {
        return directory != null && objectName != null && status != null;
    }

    public void setDirectory(String directory) {
        this.directory = directory;
    }

    public void setErrorCode(Integer errorCode) {
        this.errorCode = errorCode;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public void setObjectName(String objectName) {
        this.objectName = objectName;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    // Parcelable

    public static final Parcelable.Creator<FileRepositoryUploadStatusFileInfo> CREATOR = new Parcelable.Creator<FileRepositoryUploadStatusFileInfo>() {
        public FileRepositoryUploadStatusFileInfo createFromParcel(Parcel source) {
            FileRepositoryUploadStatusFileInfo fileUploadStatusFileInfo = new FileRepositoryUploadStatusFileInfo();

            // The order must match writeToParcel: four strings, then the error code as a nullable value.
            fileUploadStatusFileInfo.setDirectory(source.readString());
            fileUploadStatusFileInfo.setObjectName(source.readString());
            fileUploadStatusFileInfo.setStatus(source.readString());
            fileUploadStatusFileInfo.setFileId(source.readString());
            fileUploadStatusFileInfo.setErrorCode((Integer) source.readValue(Integer.class.getClassLoader()));

            return fileUploadStatusFileInfo;
        }

        public FileRepositoryUploadStatusFileInfo[] newArray(int size) {
            return new FileRepositoryUploadStatusFileInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(getDirectory());
        dest.writeString(getObjectName());
        dest.writeString(getStatus());
        dest.writeString(getFileId());
        // writeValue records a type tag before the value, so a null errorCode is written without
        // unboxing and is read back as null by readValue.
        dest.writeValue(errorCode);
    }
}
