/*
 * Carries the result for one uploaded file: its directory, object name, status, file id and an
 * optional numeric error code, each under the JSON key on its field. hasRequiredData is the
 * per-entry check that FileDeviceUploadRepositoryUploadStatus applies to the first element of its
 * list. Writing to and reading from a Parcel use the same five-field order, with the four strings
 * as strings and the error code as a boxed value.
 */
package com.milevo.toast.file.remote.model.updownload.deviceuploadrepositoryupload;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class FileDeviceUploadRepositoryUploadStatusFileInfo implements Parcelable {

    @SerializedName("directory")
    private String directory;

    @SerializedName("objectName")
    private String objectName;

    @SerializedName("status")
    private String status;

    @SerializedName("fileId")
    private String fileId;

    /**
     * Boxed, so an absent error code stays null instead of becoming 0.
     */
    @SerializedName("errorCode")
    private Integer errorCode;

    public String getDirectory() {
        return directory;
    }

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
     * Only objectName and status are required, while directory, fileId and errorCode may all be
     * null. An entry with objectName "x", status "y" and nothing else passes.
     */
    public boolean hasRequiredData() {
        return (this.objectName != null && this.status != null);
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

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        // The order is directory, objectName, status, fileId, then errorCode, and createFromParcel
        // reads the strings back in exactly this sequence. If only one side is reordered, values
        // move between fields without any error.
        dest.writeString(getDirectory());
        dest.writeString(getObjectName());
        dest.writeString(getStatus());
        dest.writeString(getFileId());
        // writeValue, unlike writeInt, can also record null, so a missing error code is still
        // missing after the round trip.
        dest.writeValue(errorCode);
    }

    public static final Creator<FileDeviceUploadRepositoryUploadStatusFileInfo> CREATOR = new Creator<FileDeviceUploadRepositoryUploadStatusFileInfo>() {
        @Override
        public FileDeviceUploadRepositoryUploadStatusFileInfo createFromParcel(Parcel source) {
            FileDeviceUploadRepositoryUploadStatusFileInfo deviceUploadRepositoryUploadStatusFileInfo = new FileDeviceUploadRepositoryUploadStatusFileInfo();
            deviceUploadRepositoryUploadStatusFileInfo.setDirectory(source.readString());
            deviceUploadRepositoryUploadStatusFileInfo.setObjectName(source.readString());
            deviceUploadRepositoryUploadStatusFileInfo.setStatus(source.readString());
            deviceUploadRepositoryUploadStatusFileInfo.setFileId(source.readString());
            // errorCode travels in the parcel as a nullable Integer value.
            deviceUploadRepositoryUploadStatusFileInfo.setErrorCode((Integer) source.readValue(Integer.class.getClassLoader()));

            return deviceUploadRepositoryUploadStatusFileInfo;
        }

        @Override
        public FileDeviceUploadRepositoryUploadStatusFileInfo[] newArray(int size) {
            return new FileDeviceUploadRepositoryUploadStatusFileInfo[size];
        }
    };
}
