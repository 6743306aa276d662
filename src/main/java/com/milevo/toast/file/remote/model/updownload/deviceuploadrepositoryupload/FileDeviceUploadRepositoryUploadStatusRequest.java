/*
 * Wraps a single message id under the JSON key "messageId". hasRequiredData accepts it when that
 * id is non-null. Its Parcel form is that one string, written by writeToParcel and read back by
 * CREATOR.
 */
package com.milevo.toast.file.remote.model.updownload.deviceuploadrepositoryupload;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class FileDeviceUploadRepositoryUploadStatusRequest implements Parcelable {

    @SerializedName("messageId")
    private String messageId;

    public String getMessageId() {
        return messageId;
    }

    /**
     * The only test is whether the id is null; its content is not looked at.
     */
    public boolean hasRequiredData() {
        return (this.messageId != null);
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
        dest.writeString(getMessageId());
    }

    public static final Creator<FileDeviceUploadRepositoryUploadStatusRequest> CREATOR = new Creator<FileDeviceUploadRepositoryUploadStatusRequest>() {
        @Override
        public FileDeviceUploadRepositoryUploadStatusRequest createFromParcel(Parcel source) {
            FileDeviceUploadRepositoryUploadStatusRequest deviceUploadRepositoryUploadStatusRequest = new FileDeviceUploadRepositoryUploadStatusRequest();
            // The single string written by writeToParcel is the whole payload.
            deviceUploadRepositoryUploadStatusRequest.setMessageId(source.readString());
            return deviceUploadRepositoryUploadStatusRequest;
        }

        @Override
        public FileDeviceUploadRepositoryUploadStatusRequest[] newArray(int size) {
            return new FileDeviceUploadRepositoryUploadStatusRequest[size];
        }
    };
}
