/*
 * Holds a message id, a message type and a list of FileUploadRequestFileInfo entries that name
 * files by directory and object name, under the JSON keys "messageId", "messageType" and "list".
 * It has getters and setters but no hasRequiredData check, so nothing here rejects null fields. It
 * is carried through a Parcel by writeToParcel and CREATOR.
 */
package com.milevo.toast.file.remote.model.updownload.driveupload;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class CancelRequestUpload implements Parcelable {

    @SerializedName("messageId")
    private String messageId;

    @SerializedName("messageType")
    private String messageType;

    @SerializedName("list")
    private List<FileUploadRequestFileInfo> fileList;

    public List<FileUploadRequestFileInfo> getFileList() {
        return fileList;
    }

    public String getMessageId() {
        return messageId;
    }

    public String getMessageType() {
        return messageType;
    }

    public void setFileList(List<FileUploadRequestFileInfo> fileList) {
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
        // The Parcel order is messageType before messageId, the reverse of the field declarations.
        // createFromParcel reads in the same type-then-id order, so both sides must change
        // together or the two strings swap.
        dest.writeString(getMessageType());
        dest.writeString(getMessageId());
        dest.writeList(getFileList());
    }

    public static final Creator<CancelRequestUpload> CREATOR = new Creator<CancelRequestUpload>() {
        @Override
        public CancelRequestUpload createFromParcel(Parcel source) {
            CancelRequestUpload cancelRequestUpload = new CancelRequestUpload();
            cancelRequestUpload.setMessageType(source.readString());
            cancelRequestUpload.setMessageId(source.readString());
            // The list is rebuilt with FileUploadRequestFileInfo's class loader, so readList can
            // find that type's CREATOR for each element.
            ArrayList<FileUploadRequestFileInfo> fileList = new ArrayList<>();
            source.readList(fileList, FileUploadRequestFileInfo.class.getClassLoader());
            cancelRequestUpload.setFileList(fileList);
            return cancelRequestUpload;
        }

        @Override
        public CancelRequestUpload[] newArray(int size) {
            return new CancelRequestUpload[size];
        }
    };
}
