/*
 * One message inside an upload-status batch: a message id and its per-file status entries. Gson
 * parses it, and CREATOR rebuilds it from a Parcel by reading the id and then the list.
 */
package com.milevo.toast.file.remote.model.updownload.driveupload;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class FileUploadStatusMessage {

    @SerializedName("messageId")
    private String messageId;

    @SerializedName("list")
    private List<FileUploadStatusFileInfo> fileList;

    public List<FileUploadStatusFileInfo> getFileList() {
        return fileList;
    }

    public String getMessageId() {
        return messageId;
    }

    /**
     * 응답 데이터 파싱 시 필수 데이터가 있는지 체크하는 메소드
     * @return 필수 데이터가 있으면 true 없으면 false
     */
    public boolean hasRequiredData() {
        // Stricter than FileUploadStatus: an empty list fails here. Only the first entry is
        // checked, so {messageId: "m", list: [valid, incomplete]} still returns true. The isEmpty
        // test must come before get(0) to avoid an IndexOutOfBoundsException.
        return fileList != null && !fileList.isEmpty() && messageId != null && fileList.get(0).hasRequiredData();
    }

    public void setFileList(List<FileUploadStatusFileInfo> fileList) {
        this.fileList = fileList;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public static final Parcelable.Creator<FileUploadStatusMessage> CREATOR = new Parcelable.Creator<FileUploadStatusMessage>() {

        @Override
        public FileUploadStatusMessage createFromParcel(Parcel source) {
            FileUploadStatusMessage fileUploadStatusMessage = new FileUploadStatusMessage();
            fileUploadStatusMessage.setMessageId(source.readString());

            // Read into a fresh ArrayList, so the restored message always has a non-null list. If
            // that list is empty, hasRequiredData returns false.
            List<FileUploadStatusFileInfo> fileList = new ArrayList<FileUploadStatusFileInfo>();
            source.readList(fileList, FileUploadStatusFileInfo.class.getClassLoader());
            fileUploadStatusMessage.setFileList(fileList);

            return fileUploadStatusMessage;
        }

        @Override
        public FileUploadStatusMessage[] newArray(int size) {
            return new FileUploadStatusMessage[size];
        }
    };
}
