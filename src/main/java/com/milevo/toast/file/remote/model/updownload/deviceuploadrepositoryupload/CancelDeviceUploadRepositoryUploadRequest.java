/*
 * Holds a message made of three string headers (targetType, messageType, messageId) and a list of
 * file entries, mapped to JSON keys by Gson's SerializedName and passed between Android components
 * as a Parcelable. writeToParcel writes the three strings and then the list, and CREATOR reads
 * them back in that same order, so the two must change together. The entries are
 * FileDeviceUploadRepositoryUploadRequestFileInfo objects, the same entry type that
 * FileDeviceUploadRepositoryUploadRequest carries.
 */
package com.milevo.toast.file.remote.model.updownload.deviceuploadrepositoryupload;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class CancelDeviceUploadRepositoryUploadRequest implements Parcelable {
    @SerializedName("targetType")
    private String targetType;

    @SerializedName("messageType")
    private String messageType;

    @SerializedName("messageId")
    private String messageId;

    /**
     * The JSON key is "list", not the field name, so renaming the field leaves the wire format
     * unchanged.
     */
    @SerializedName("list")
    private List<FileDeviceUploadRepositoryUploadRequestFileInfo> fileList;

    public static final Creator<CancelDeviceUploadRepositoryUploadRequest> CREATOR = new Creator<CancelDeviceUploadRepositoryUploadRequest>() {
        @Override
        public CancelDeviceUploadRepositoryUploadRequest createFromParcel(Parcel parcel) {
            CancelDeviceUploadRepositoryUploadRequest model = new CancelDeviceUploadRepositoryUploadRequest();
            model.setTargetType(parcel.readString());
            model.setMessageType(parcel.readString());
            model.setMessageId(parcel.readString());
            // A fresh list is made here and filled by readList, so a rebuilt message always has a
            // non-null fileList. The entry class's loader lets readList unparcel each element as
            // that Parcelable type.
            List<FileDeviceUploadRepositoryUploadRequestFileInfo> fileList = new ArrayList<>();
            parcel.readList(fileList, FileDeviceUploadRepositoryUploadRequestFileInfo.class.getClassLoader());
            model.setFileList(fileList);
            return model;
        }

        @Override
        public CancelDeviceUploadRepositoryUploadRequest[] newArray(int size) {
            return new CancelDeviceUploadRepositoryUploadRequest[size];
        }
    };

    public List<FileDeviceUploadRepositoryUploadRequestFileInfo> getFileList() {
        return fileList;
    }

    public String getMessageId() {
        return messageId;
    }

    public String getMessageType() {
        return messageType;
    }

    public String getTargetType() {
        return targetType;
    }

    public void setFileList(List<FileDeviceUploadRepositoryUploadRequestFileInfo> fileList) {
        this.fileList = fileList;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public void setMessageType(String messageType) {
        this.messageType = messageType;
    }

    public void setTargetType(String targetType) {
        this.targetType = targetType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(getTargetType());
        parcel.writeString(getMessageType());
        parcel.writeString(getMessageId());
        // writeList writes each entry through its own writeToParcel, so that class decides the
        // entries' byte layout.
        parcel.writeList(getFileList());
    }

}
