/*
 * Builds a repository-upload request: the files to upload, a maximum file size and a priority,
 * serialized by Gson under "list", "maxFileSize" and "priority". The size and priority start with
 * defaults, so hasRequiredData passes once setFileList has been called with a non-null list.
 * Parcelling writes priority, list and size in that order, and CREATOR reads them back the same
 * way.
 */
package com.milevo.toast.file.remote.model.updownload.repositoryupload;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class FileRepositoryUploadRequest implements Parcelable {

    @SerializedName("list")
    private List<FileRepositoryUploadRequestFileInfo> fileList;

    /**
     * Defaults to 9007199254740991, the same value getMaxFileSize uses as its upper cap.
     */
    @SerializedName("maxFileSize")
    private Long maxFileSize = 9007199254740991L;

    @SerializedName("priority")
    private Integer priority = 0;

    public List<FileRepositoryUploadRequestFileInfo> getFileList() {
        return fileList;
    }

    public Long getMaxFileSize() {
        // Caps the stored value: setMaxFileSize(20000000000000000L) reads back as
        // 9007199254740991, while 1048576 is returned unchanged.
        return Math.min(maxFileSize, 9007199254740991L);
    }

    public Integer getPriority() {
        return priority;
    }

    /**
     * 인자로 받는 객체 데이터 중 필수 데이터가 있는지 체크 하는 메소드
     * @return 필수 데이터가 있으면 true 없으면 false
     */
    public boolean hasRequiredData() {
        // Because of its default, maxFileSize is null only if it is explicitly set to null. An
        // empty file list still passes.
        return maxFileSize != null && fileList != null;
    }

    public void setFileList(List<FileRepositoryUploadRequestFileInfo> fileList) {
        this.fileList = fileList;
    }

    public void setMaxFileSize(Long maxFileSize) {
        this.maxFileSize = maxFileSize;
    }

    /**
     * Takes a primitive int, so this setter can change the priority but cannot clear it to null.
     */
    public void setPriority(int priority) {
        this.priority = priority;
    }

    @Override
    public int describeContents() {
        // 클래스 내부에 FileDescriptor를 획득할 항목이 없기에 사용 구현하지 않음
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order priority, list, size must match createFromParcel. The size is written through
        // the capping getter, so a parcelled copy never holds more than the cap.
        dest.writeInt(getPriority());
        dest.writeList(getFileList());
        dest.writeLong(getMaxFileSize());
    }

    public static final Creator<FileRepositoryUploadRequest> CREATOR = new Creator<FileRepositoryUploadRequest>() {

        @Override
        public FileRepositoryUploadRequest createFromParcel(Parcel source) {
            FileRepositoryUploadRequest chunkPartialHashGetRequest = new FileRepositoryUploadRequest();
            chunkPartialHashGetRequest.setPriority(source.readInt());

            List<FileRepositoryUploadRequestFileInfo> fileList = new ArrayList<FileRepositoryUploadRequestFileInfo>();
            source.readList(fileList, FileRepositoryUploadRequestFileInfo.class.getClassLoader());
            chunkPartialHashGetRequest.setFileList(fileList);
            chunkPartialHashGetRequest.setMaxFileSize(source.readLong());

            return chunkPartialHashGetRequest;
        }

        @Override
        public FileRepositoryUploadRequest[] newArray(int size) {
            return new FileRepositoryUploadRequest[size];
        }
    };
}
