/*
 * Wraps a message type string and a list of FileRepositoryUploadStatusItem entries, which Gson
 * maps from the messageType and list keys. Its CREATOR rebuilds an instance from a Parcel by
 * reading the type string first and then the item list.
 */
package com.milevo.toast.file.remote.model.updownload.repositoryupload;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class FileRepositoryUploadStatusMessage {
    @SerializedName("messageType")
    private String messageType;

    /**
     * Serialized under the key list, although the elements are status items that each hold their
     * own file list.
     */
    @SerializedName("list")
    private List<FileRepositoryUploadStatusItem> fileList;

    public List<FileRepositoryUploadStatusItem> getFileList() {
        return fileList;
    }

    public void setFileList(List<FileRepositoryUploadStatusItem> fileList) {
        this.fileList = fileList;
    }

    public void setMessageType(String messageType) {
        this.messageType = messageType;
    }

    // Parcelable

    public static final Parcelable.Creator<FileRepositoryUploadStatusMessage> CREATOR = new Parcelable.Creator<FileRepositoryUploadStatusMessage>() {
        public FileRepositoryUploadStatusMessage createFromParcel(Parcel source) {
            FileRepositoryUploadStatusMessage fileUploadStatusResultMessage = new FileRepositoryUploadStatusMessage();

            fileUploadStatusResultMessage.setMessageType(source.readString());
            List<FileRepositoryUploadStatusItem> fileList = new ArrayList<FileRepositoryUploadStatusItem>();
            // Entries are resolved through the class loader of FileRepositoryUploadStatusItem. A
            // new list is always supplied, so fileList is not left null after reading.
            source.readList(fileList, FileRepositoryUploadStatusItem.class.getClassLoader());
            fileUploadStatusResultMessage.setFileList(fileList);

            return fileUploadStatusResultMessage;
        }

        public FileRepositoryUploadStatusMessage[] newArray(int size) {
            return new FileRepositoryUploadStatusMessage[size];
        }
    };
}
