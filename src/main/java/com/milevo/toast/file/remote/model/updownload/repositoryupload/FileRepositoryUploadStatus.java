/*
 * Carries the status of an upload to a repository: a message id, a repository id and a list of
 * per-file status entries. Gson fills them from the keys named in the annotations, and the class
 * passes them between Android components as a Parcelable. hasRequiredData validates the object
 * against the message type the caller expects. The Parcel round trip writes the two strings and
 * then the list, and each entry is encoded through its own writeToParcel.
 */
package com.milevo.toast.file.remote.model.updownload.repositoryupload;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.milevo.toast.file.updownload.remotemessage.RemoteMessageUpDownloadConfig;

import java.util.ArrayList;
import java.util.List;

public class FileRepositoryUploadStatus implements Parcelable {
    @SerializedName("messageId")
    private String messageId;

    @SerializedName("repositoryId")
    private String repositoryId;

    @SerializedName("list")
    private List<FileRepositoryUploadStatusFileInfo> fileList;

    public List<FileRepositoryUploadStatusFileInfo> getFileList() {
        return fileList;
    }

    public String getMessageId() {
        return messageId;
    }

    public String getRepositoryId() {
        return repositoryId;
    }

    /**
     * finishMessageType must be non-null, since equals is called on it. For the
     * FILE_UPLOAD_REPOSITORY_FINISH type messageId may be null, and for any other type it is
     * required. fileList must exist but may be empty. Only its first entry is checked, so a list
     * whose second entry lacks a status still passes.
     */
    public boolean hasRequiredData(String finishMessageType) {
        return (finishMessageType.equals(RemoteMessageUpDownloadConfig.TYPE.FILE_UPLOAD_REPOSITORY_FINISH.name()) || messageId != null) && fileList != null && (fileList.size() == 0 || fileList.get(0).hasRequiredData());
    }

    public void setFileList(List<FileRepositoryUploadStatusFileInfo> fileList) {
        this.fileList = fileList;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public void setRepositoryId(String repositoryId) {
        this.repositoryId = repositoryId;
    }

    // Parcelable

    public static final Parcelable.Creator<FileRepositoryUploadStatus> CREATOR = new Parcelable.Creator<FileRepositoryUploadStatus>() {
        public FileRepositoryUploadStatus createFromParcel(Parcel source) {
            FileRepositoryUploadStatus fileUploadStatus = new FileRepositoryUploadStatus();

            fileUploadStatus.setMessageId(source.readString());
            fileUploadStatus.setRepositoryId(source.readString());
            List<FileRepositoryUploadStatusFileInfo> fileList = new ArrayList<FileRepositoryUploadStatusFileInfo>();
            // readList appends into the fresh list, resolving each entry through the class loader
            // and CREATOR of FileRepositoryUploadStatusFileInfo.
            source.readList(fileList, FileRepositoryUploadStatusFileInfo.class.getClassLoader());
            fileUploadStatus.setFileList(fileList);

            return fileUploadStatus;
        }

        public FileRepositoryUploadStatus[] newArray(int size) {
            return new FileRepositoryUploadStatus[size];
        }

    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(getMessageId());
        dest.writeString(getRepositoryId());
        dest.writeList(getFileList());
    }
}
