package com.milevo.toast.file.remote.model.updownload.driveupload;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * Request for the upload status of one message, identified only by messageId.
 */
public class FileUploadStatusRequest implements Parcelable {

    @SerializedName("messageId")
    private String messageId;

    public String getMessageId() {
        return messageId;
    }

    /**
     * 인자로 받는 객체 데이터 중 필수 데이터가 있는지 체크 하는 메소드
     * @return 필수 데이터가 있으면 true 없으면 false
     */
    public boolean hasRequiredData() {
        return messageId != null;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    @Override
    public int describeContents() {
        // 클래스 내부에 FileDescriptor를 획득할 항목이 없기에 사용 구현하지 않음
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(getMessageId());
    }

    public static final Creator<FileUploadStatusRequest> CREATOR = new Creator<FileUploadStatusRequest>() {

        @Override
        public FileUploadStatusRequest createFromParcel(Parcel source) {
            FileUploadStatusRequest fileUploadStatusRequest = new FileUploadStatusRequest();
            fileUploadStatusRequest.setMessageId(source.readString());

            return fileUploadStatusRequest;
        }

        @Override
        public FileUploadStatusRequest[] newArray(int size) {
            return new FileUploadStatusRequest[size];
        }
    };
}
