/*
 * Holds a message id, a repository id and a list of per-file status entries, with the same JSON
 * keys as FileRepositoryUploadStatus but a stricter check. Its CREATOR rebuilds an instance from a
 * Parcel by reading two strings and then a list of FileRepositoryUploadStatusFileInfo entries, in
 * that order.
 */
package com.milevo.toast.file.remote.model.updownload.repositoryupload;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class FileRepositoryUploadStatusItem {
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
     * Unlike FileRepositoryUploadStatus, messageId is always required and an empty list fails.
     * Only the first entry is validated: with entries A and B, a B that is missing its status does
     * not change the result.
     */
    public boolean hasRequiredData() {
        return messageId != null && fileList != null && !fileList.isEmpty() && fileList.get(0).hasRequiredData();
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

    public static final Parcelable.Creator<FileRepositoryUploadStatusItem> CREATOR = new Parcelable.Creator<FileRepositoryUploadStatusItem>() {
        public FileRepositoryUploadStatusItem createFromParcel(Parcel source) {
            FileRepositoryUploadStatusItem fileUploadStatusItem = new FileRepositoryUploadStatusItem();

            fileUploadStatusItem.setMessageId(source.readString());
            fileUploadStatusItem.setRepositoryId(source.readString());
            // A new ArrayList is always passed to readList and then set, so reading never leaves
            // fileList null.
            List<FileRepositoryUploadStatusFileInfo> fileList = new ArrayList<FileRepositoryUploadStatusFileInfo>();
            source.readList(fileList, FileRepositoryUploadStatusFileInfo.class.getClassLoader());
            fileUploadStatusItem.setFileList(fileList);

            return fileUploadStatusItem;
        }

        public FileRepositoryUploadStatusItem[] newArray(int size) {
            return new FileRepositoryUploadStatusItem[size];
        }
    };
}
