/*
 * Carries a single messageId, which Gson maps from the messageId key, and passes it between
 * Android components as a Parcelable whose only content is that string.
 */
package com.milevo.toast.file.remote.model.updownload.repositoryupload;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class FileRepositoryUploadStatusRequest implements Parcelable {
    @SerializedName("messageId")
    private String messageId;

    public String getMessageId() {
        return messageId;
    }

    /**
     * messageId is the only field, so this passes exactly when it is non-null, and an empty string
     * still passes.
     */
    public boolean hasRequiredData() {
        return messageId != null;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    // Parcelable

    public static final Parcelable.Creator<FileRepositoryUploadStatusRequest> CREATOR = new Parcelable.Creator<FileRepositoryUploadStatusRequest>() {
        public FileRepositoryUploadStatusRequest createFromParcel(Parcel source) {
            FileRepositoryUploadStatusRequest fileUploadStatusRequest = new FileRepositoryUploadStatusRequest();

            // Mirrors writeToParcel, which writes only the messageId string, so adding a field
            // needs a matching read and write in the same position.
            fileUploadStatusRequest.setMessageId(source.readString());

            return fileUploadStatusRequest;
        }

        public FileRepositoryUploadStatusRequest[] newArray(int size) {
            return new FileRepositoryUploadStatusRequest[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(getMessageId());
    }
}
