/*
 * Asks for the status of a transfer by message id. The id is the only field, mapped from the JSON
 * key "messageId" and parceled as a single string.
 */
package com.milevo.toast.file.remote.model.updownload.deviceuploadrepositorydownload;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class FileDeviceUploadRepositoryDownloadStatusRequest implements Parcelable {

    @SerializedName("messageId")
    private String messageId;

    public String getMessageId() {
        return messageId;
    }

    /**
     * Only null fails, so an empty id still passes.
     */
    public boolean hasRequiredData() {
        return (messageId != null);
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null id is written as a null string and comes back as null from readString, so
        // hasRequiredData gives the same result after a round trip.
        dest.writeString(getMessageId());
    }

    public static final Creator<FileDeviceUploadRepositoryDownloadStatusRequest> CREATOR = new Creator<FileDeviceUploadRepositoryDownloadStatusRequest>() {
        @Override
        public FileDeviceUploadRepositoryDownloadStatusRequest createFromParcel(Parcel in) {
            FileDeviceUploadRepositoryDownloadStatusRequest fileDeviceUploadRepositoryDownloadStatusRequest
                    = new FileDeviceUploadRepositoryDownloadStatusRequest();
            fileDeviceUploadRepositoryDownloadStatusRequest.setMessageId(in.readString());
            return fileDeviceUploadRepositoryDownloadStatusRequest;
        }
        @Override
        public FileDeviceUploadRepositoryDownloadStatusRequest[] newArray(int size) {
            return new FileDeviceUploadRepositoryDownloadStatusRequest[size];
        }
    };
}
