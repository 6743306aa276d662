/*
 * Holds one download target from a device-upload repository response: the message and repository
 * it belongs to, and the status of its files. Gson builds it from JSON, and the static CREATOR
 * rebuilds it from a Parcel through the setters.
 */
package com.milevo.toast.file.remote.model.updownload.deviceuploadrepositorydownload;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Gson fills these fields by their JSON keys. The Java name fileList maps to the key "list".
 */
public class FileDeviceUploadRepositoryDownloadTargetEntry {
    @SerializedName("messageId")
    private String messageId;

    @SerializedName("repositoryId")
    private String repositoryId;

    @SerializedName("list")
    private List<FileDeviceUploadRepositoryDownloadStatusFileInfo> fileList;

    /**
     * Reads messageId, then repositoryId, then the list. Parcel values carry no names, so whatever
     * writes this parcel must use the same order.
     */
    public static final Parcelable.Creator<FileDeviceUploadRepositoryDownloadTargetEntry> CREATOR = new Parcelable.Creator<FileDeviceUploadRepositoryDownloadTargetEntry>() {
        @Override
        public FileDeviceUploadRepositoryDownloadTargetEntry createFromParcel(Parcel parcel) {
            FileDeviceUploadRepositoryDownloadTargetEntry model = new FileDeviceUploadRepositoryDownloadTargetEntry();
            model.setMessageId(parcel.readString());
            model.setRepositoryId(parcel.readString());
            // A fresh list is filled and set, so a rebuilt object never holds a null fileList.
            List<FileDeviceUploadRepositoryDownloadStatusFileInfo> fileList = new ArrayList<>();
            // readList appends to the list it is given. It needs the class loader of
            // FileDeviceUploadRepositoryDownloadStatusFileInfo to rebuild each item.
            parcel.readList(fileList, FileDeviceUploadRepositoryDownloadStatusFileInfo.class.getClassLoader());
            model.setFileList(fileList);
            return model;
        }

        @Override
        public FileDeviceUploadRepositoryDownloadTargetEntry[] newArray(int size) {
            // Array factory used when a Parcel holds an array of these entries. Every slot starts
            // as null.
            return new FileDeviceUploadRepositoryDownloadTargetEntry[size];
        }
    };

    /**
     * The setters exist for CREATOR. The list is stored as given, not copied.
     */
    public void setFileList(List<FileDeviceUploadRepositoryDownloadStatusFileInfo> fileList) {
        this.fileList = fileList;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public void setRepositoryId(String repositoryId) {
        this.repositoryId = repositoryId;
    }

}
