/*
 * Describes one chunk entry of a repository-upload response: a directory, an object name, and a
 * file index and/or a chunk index. Gson fills it. hasRequiredData accepts it when both names are
 * present and at least one index is set, and FileRepositoryUpload calls that check on the first
 * entry of its list. Parcelling writes the two strings and then the two boxed indexes, and CREATOR
 * reads them back in that order.
 */
package com.milevo.toast.file.remote.model.updownload.repositoryupload;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class FileRepositoryUploadFileInfo implements Parcelable {

    @SerializedName("directory")
    private String directory;

    @SerializedName("objectName")
    private String objectName;

    /**
     * Boxed types let either index be absent; hasRequiredData relies on null to tell which one was
     * sent.
     */
    @SerializedName("fileIndex")
    private Long fileIndex;

    @SerializedName("chunkIndex")
    private Integer chunkIndex;

    public Integer getChunkIndex() {
        return chunkIndex;
    }

    public String getDirectory() {
        return directory;
    }

    public Long getFileIndex() {
        return fileIndex;
    }

    public String getObjectName() {
        return objectName;
    }

    /**
     * 응답 데이터 파싱 시 필수 데이터가 있는지 체크 하는 메소드
     * @return 필수 데이터가 있으면 true 없으면 false
     */
    public boolean hasRequiredData() {
        // Either index is enough: {directory, objectName, fileIndex: 3, chunkIndex: null} passes.
        // With both indexes null it fails, even though the names are set.
        return directory != null && objectName != null && (fileIndex != null || chunkIndex != null);
    }

    public void setChunkIndex(Integer chunkIndex) {
        this.chunkIndex = chunkIndex;
    }

    public void setDirectory(String directory) {
        this.directory = directory;
    }

    public void setFileIndex(Long fileIndex) {
        this.fileIndex = fileIndex;
    }

    public void setObjectName(String objectName) {
        this.objectName = objectName;
    }

    @Override
    public int describeContents() {
        // 클래스 내부에 FileDescriptor를 획득할 항목이 없기에 사용 구현하지 않음
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(getDirectory());
        dest.writeString(getObjectName());
        // writeValue keeps null indexes null and records Long versus Integer; the casts in
        // createFromParcel depend on that.
        dest.writeValue(getFileIndex());
        dest.writeValue(getChunkIndex());
    }

    public static final Creator<FileRepositoryUploadFileInfo> CREATOR = new Creator<FileRepositoryUploadFileInfo>() {

        @Override
        public FileRepositoryUploadFileInfo createFromParcel(Parcel source) {
            FileRepositoryUploadFileInfo chunkPartialHashGetRequestFileInfo = new FileRepositoryUploadFileInfo();
            chunkPartialHashGetRequestFileInfo.setDirectory(source.readString());
            chunkPartialHashGetRequestFileInfo.setObjectName(source.readString());
            chunkPartialHashGetRequestFileInfo.setFileIndex((Long) source.readValue(Long.class.getClassLoader()));
            chunkPartialHashGetRequestFileInfo.setChunkIndex((Integer) source.readValue(Integer.class.getClassLoader()));

            return chunkPartialHashGetRequestFileInfo;
        }

        @Override
        public FileRepositoryUploadFileInfo[] newArray(int size) {
            return new FileRepositoryUploadFileInfo[size];
        }
    };
}
