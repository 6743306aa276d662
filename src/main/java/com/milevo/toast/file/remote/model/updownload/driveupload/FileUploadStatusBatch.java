/*
 * Groups several upload-status messages under one message type, parsed by Gson from the
 * "messageType" and "list" keys. The CREATOR reads the type string and then a list of
 * FileUploadStatusMessage entries from a Parcel. Whatever writes that Parcel must put them in the
 * same order.
 */
package com.milevo.toast.file.remote.model.updownload.driveupload;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class FileUploadStatusBatch {

    @SerializedName("messageType")
    private String messageType;

    @SerializedName("list")
    private List<FileUploadStatusMessage> messages;

    public List<FileUploadStatusMessage> getMessages() {
        return messages;
    }

    public void setMessages(List<FileUploadStatusMessage> messages) {
        this.messages = messages;
    }

    public void setMessageType(String messageType) {
        this.messageType = messageType;
    }

    public static final Parcelable.Creator<FileUploadStatusBatch> CREATOR = new Parcelable.Creator<FileUploadStatusBatch>() {

        @Override
        public FileUploadStatusBatch createFromParcel(Parcel source) {
            FileUploadStatusBatch fileUploadStatusBatch = new FileUploadStatusBatch();
            fileUploadStatusBatch.setMessageType(source.readString());

            // The list is read into a fresh ArrayList using FileUploadStatusMessage's class loader
            // so its elements can be rebuilt. The resulting list is never null, though it may be
            // empty.
            List<FileUploadStatusMessage> messages = new ArrayList<FileUploadStatusMessage>();
            source.readList(messages, FileUploadStatusMessage.class.getClassLoader());
            fileUploadStatusBatch.setMessages(messages);

            return fileUploadStatusBatch;
        }

        @Override
        public FileUploadStatusBatch[] newArray(int size) {
            return new FileUploadStatusBatch[size];
        }
    };
}
