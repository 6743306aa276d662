/*
 * Models a status message about files a device uploaded to a repository, with the JSON keys
 * "messageId", "repositoryId" and "list". hasRequiredData decides whether a parsed message is
 * complete enough to use. Its rule depends on the message type passed in, which it compares
 * against the name of RemoteMessageUpDownloadConfig.TYPE.FILE_DEVICE_UPLOAD_REPOSITORY_FINISH. The
 * object goes through a Parcel by writing messageId, repositoryId and the list, then reading them
 * back in that order.
 */
package com.milevo.toast.file.remote.model.updownload.deviceuploadrepositoryupload;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.milevo.toast.file.updownload.remotemessage.RemoteMessageUpDownloadConfig;

import java.util.ArrayList;
import java.util.List;

public class FileDeviceUploadRepositoryUploadStatus implements Parcelable {

    @SerializedName("messageId")
    private String messageId;

    @SerializedName("repositoryId")
    private String repositoryId;

    @SerializedName("list")
    private List<FileDeviceUploadRepositoryUploadStatusFileInfo> fileList;

    public List<FileDeviceUploadRepositoryUploadStatusFileInfo> getFileList() {
        return fileList;
    }

    public String getMessageId() {
        return messageId;
    }

    public String getRepositoryId() {
        return repositoryId;
    }

    /**
     * messageType must not be null, because equals is called on it. repositoryId is never checked,
     * only the first list element is validated, and an empty list passes. For example, a message
     * with a null messageId and an empty list is accepted when messageType is the FINISH name, but
     * rejected for any other type.
     */
    public boolean hasRequiredData(String messageType) {
        if (messageType.equals(RemoteMessageUpDownloadConfig.TYPE.FILE_DEVICE_UPLOAD_REPOSITORY_FINISH.name())) {

            // In the FINISH branch the message id is not needed. The list must be present, and its
            // first entry, if there is one, must have an objectName and a status.
            return (this.fileList != null && (this.fileList.size() == 0 || this.fileList.get(0).hasRequiredData()));
        } else {
            return messageId != null && (this.fileList != null && (this.fileList.size() == 0 || this.fileList.get(0).hasRequiredData()));
        }
    }

    public void setFileList(List<FileDeviceUploadRepositoryUploadStatusFileInfo> fileList) {
        this.fileList = fileList;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public void setRepositoryId(String repositoryId) {
        this.repositoryId = repositoryId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written through the getters in the order messageId, repositoryId, list, which
        // createFromParcel follows.
        dest.writeString(getMessageId());
        dest.writeString(getRepositoryId());
        dest.writeList(getFileList());
    }

    public static final Creator<FileDeviceUploadRepositoryUploadStatus> CREATOR = new Creator<FileDeviceUploadRepositoryUploadStatus>() {
        @Override
        public FileDeviceUploadRepositoryUploadStatus createFromParcel(Parcel source) {
            FileDeviceUploadRepositoryUploadStatus deviceUploadRepositoryUploadStatus = new FileDeviceUploadRepositoryUploadStatus();
            deviceUploadRepositoryUploadStatus.setMessageId(source.readString());
            deviceUploadRepositoryUploadStatus.setRepositoryId(source.readString());

            ArrayList<FileDeviceUploadRepositoryUploadStatusFileInfo> fileList = new ArrayList<>();
            source.readList(fileList, FileDeviceUploadRepositoryUploadStatusFileInfo.class.getClassLoader());
            deviceUploadRepositoryUploadStatus.setFileList(fileList);

            return deviceUploadRepositoryUploadStatus;
        }

        @Override
        public FileDeviceUploadRepositoryUploadStatus[] newArray(int size) {
            return new FileDeviceUploadRepositoryUploadStatus[size];
        }
    };

}
