/*
 * Holds one upload-status response: a message id plus a list of per-file status entries. Gson
 * fills it through the @SerializedName keys, and it is passed between Android components as a
 * Parcelable. After parsing, a caller passes the message type to hasRequiredData to decide whether
 * the payload is usable. The message id may be absent only for the upload-finish type.
 * writeToParcel and CREATOR must handle the fields in the same order: id first, then the list.
 */
package com.milevo.toast.file.remote.model.updownload.driveupload;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.milevo.toast.file.updownload.remotemessage.RemoteMessageUpDownloadConfig;

import java.util.ArrayList;
import java.util.List;

public class FileUploadStatus implements Parcelable {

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
    public boolean hasRequiredData(String type) {
        // The type argument must be non-null because equals is called on it. For the
        // FILE_UPLOAD_FINISH type the id check is skipped, so {type: finish, messageId: null,
        // list: []} passes, while any other type with a null id fails.
        boolean hasMessageId = type.equals(RemoteMessageUpDownloadConfig.TYPE.FILE_UPLOAD_FINISH.name()) || messageId != null;

        // 파일 리스트가 비어 있으면 첫 항목을 검사하지 않는다.
        return hasMessageId && fileList != null && (fileList.size() == 0 || fileList.get(0).hasRequiredData());
    }

    public void setFileList(List<FileUploadStatusFileInfo> fileList) {
        this.fileList = fileList;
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
        // Parcel.writeList writes each element through FileUploadStatusFileInfo's own
        // writeToParcel, so that class fixes the layout of each element.
        dest.writeList(getFileList());
    }

    /**
     * Rebuilds the object in the order writeToParcel wrote it. The list is read into a new
     * ArrayList, so a restored instance always has a non-null list.
     */
    public static final Creator<FileUploadStatus> CREATOR = new Creator<FileUploadStatus>() {

        @Override
        public FileUploadStatus createFromParcel(Parcel source) {
            FileUploadStatus fileUploadStatus = new FileUploadStatus();
            fileUploadStatus.setMessageId(source.readString());

            List<FileUploadStatusFileInfo> fileList = new ArrayList<FileUploadStatusFileInfo>();
            source.readList(fileList, FileUploadStatusFileInfo.class.getClassLoader());
            fileUploadStatus.setFileList(fileList);

            return fileUploadStatus;
        }

        @Override
        public FileUploadStatus[] newArray(int size) {
            return new FileUploadStatus[size];
        }
    };
}
