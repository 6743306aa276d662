/*
 * Carries a cancel message made of a message id, a message type and the
 * FileDeviceUploadRepositoryUploadRequestFileInfo entries it applies to. It works both as Gson
 * JSON, with the entries under the key "list", and as a Parcelable. writeToParcel and CREATOR
 * share one order: messageType, then messageId, then the list.
 */
package com.milevo.toast.file.remote.model.updownload.deviceuploadrepositorydownload;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.milevo.toast.file.remote.model.updownload.deviceuploadrepositoryupload.FileDeviceUploadRepositoryUploadRequestFileInfo;

import java.util.ArrayList;
import java.util.List;

public class CancelDeviceUploadRepositoryDownloadRequest implements Parcelable {

    @SerializedName("messageId")
    private String messageId;

    @SerializedName("messageType")
    private String messageType;

    /**
     * Serialized under "list", not "fileList", so renaming the field does not change the JSON key.
     */
    @SerializedName("list")
    private List<FileDeviceUploadRepositoryUploadRequestFileInfo> fileList;

    public List<FileDeviceUploadRepositoryUploadRequestFileInfo> getFileList() {
        return fileList;
    }
    public String getMessageId() {
        return messageId;
    }

    public String getMessageType() {
        return messageType;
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


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // messageType goes first, the reverse of the field declaration order; only the Parcel
        // order has to match between the two sides.
        dest.writeString(getMessageType());
        dest.writeString(getMessageId());
        // writeList writes each element through writeValue, so every entry must be a type a Parcel
        // can hold, such as a Parcelable.
        dest.writeList(getFileList());
    }

    public static final Creator<CancelDeviceUploadRepositoryDownloadRequest> CREATOR = new Creator<CancelDeviceUploadRepositoryDownloadRequest>() {
        @Override
        public CancelDeviceUploadRepositoryDownloadRequest createFromParcel(Parcel in) {
            CancelDeviceUploadRepositoryDownloadRequest cancelDeviceUploadRepositoryDownloadRequest = new CancelDeviceUploadRepositoryDownloadRequest();
            // read in the same order as writeToParcel
            cancelDeviceUploadRepositoryDownloadRequest.setMessageType(in.readString());
            cancelDeviceUploadRepositoryDownloadRequest.setMessageId(in.readString());
            // readList appends into the list it is given, so a fresh empty ArrayList is passed in
            // and then stored, giving the object a list of its own.
            List<FileDeviceUploadRepositoryUploadRequestFileInfo> list = new ArrayList<FileDeviceUploadRepositoryUploadRequestFileInfo>();
            in.readList(list, FileDeviceUploadRepositoryUploadRequestFileInfo.class.getClassLoader());
            cancelDeviceUploadRepositoryDownloadRequest.setFileList(list);
            return cancelDeviceUploadRepositoryDownloadRequest;
        }
        @Override
        public CancelDeviceUploadRepositoryDownloadRequest[] newArray(int size) {
            return new CancelDeviceUploadRepositoryDownloadRequest[size];
        }
    };
}
