/*
 * Holds the start data for one file: directory, name, id, size, the chunk count and chunk size,
 * and a total count. hasRequiredData requires the name, the size and both chunk fields, and leaves
 * directory, fileId and totalCount optional. CREATOR and writeToParcel share one fixed order
 * (three strings, objectSize, totalCount, chunkCount, chunkSize) and must change together.
 */
package com.milevo.toast.file.remote.model.updownload.deviceuploadrepositoryupload;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * Per-file start data. totalCount and chunkSize are Long while chunkCount is an Integer; the
 * parcel keeps chunkSize and chunkCount as long and int, and totalCount as a value that may be null.
 */
public class FileDeviceUploadRepositoryUploadStartFileInfo implements Parcelable {
    @SerializedName("directory")
    private String directory;

    @SerializedName("objectName")
    private String objectName;

    @SerializedName("fileId")
    private String fileId;

    @SerializedName("objectSize")
    private Long objectSize;

    /**
     * The only numeric field parceled with writeValue, so it is the only number that can come back
     * null from a parcel.
     */
    @SerializedName("totalCount")
    private Long totalCount;

    @SerializedName("chunkCount")
    private Integer chunkCount;

    @SerializedName("chunkSize")
    private Long chunkSize;

    public static final Creator<FileDeviceUploadRepositoryUploadStartFileInfo> CREATOR = new Creator<FileDeviceUploadRepositoryUploadStartFileInfo>() {
        @Override
        public FileDeviceUploadRepositoryUploadStartFileInfo createFromParcel(Parcel parcel) {
            FileDeviceUploadRepositoryUploadStartFileInfo model = new FileDeviceUploadRepositoryUploadStartFileInfo();
            model.setDirectory(parcel.readString());
            model.setObjectName(parcel.readString());
            model.setFileId(parcel.readString());
            // readLong and readInt return primitives, so objectSize, chunkCount and chunkSize are
            // never null on a rebuilt copy. hasRequiredData on such a copy then depends only on
            // objectName.
            model.setObjectSize(parcel.readLong());
            // The cast matches what writeValue stored: a Long comes back as a Long, and null stays
            // null.
            model.setTotalCount((Long) parcel.readValue(Long.class.getClassLoader()));
            model.setChunkCount(parcel.readInt());
            model.setChunkSize(parcel.readLong());
            return model;
        }

        @Override
        public FileDeviceUploadRepositoryUploadStartFileInfo[] newArray(int size) {
            return new FileDeviceUploadRepositoryUploadStartFileInfo[size];
        }
    };

    public Integer getChunkCount() {
        return chunkCount;
    }

    public Long getChunkSize() {
        return chunkSize;
    }

    public String getDirectory() {
        return directory;
    }

    public String getFileId() {
        return fileId;
    }

    public String getObjectName() {
        return objectName;
    }

    public Long getObjectSize() {
        return objectSize;
    }

    public Long getTotalCount() {
        return totalCount;
    }

    public boolean hasRequiredData() {
        // Example: name "a", size 100, chunkCount 2 and chunkSize 64 pass; the same values with
        // chunkSize null fail.
        return objectName != null && objectSize != null && chunkCount != null && chunkSize != null;
    }

    public void setChunkCount(Integer chunkCount) {
        this.chunkCount = chunkCount;
    }

    public void setChunkSize(Long chunkSize) {
        this.chunkSize = chunkSize;
    }

    public void setDirectory(String directory) {
        this.directory = directory;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public void setObjectName(String objectName) {
        this.objectName = objectName;
    }

    public void setObjectSize(Long objectSize) {
        this.objectSize = objectSize;
    }

    public void setTotalCount(Long totalCount) {
        this.totalCount = totalCount;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(getDirectory());
        parcel.writeString(getObjectName());
        parcel.writeString(getFileId());
        parcel.writeLong(getObjectSize());
        parcel.writeValue(getTotalCount());
        // Written as an int to match readInt in CREATOR; changing only one side would also
        // misalign the chunkSize that follows.
        parcel.writeInt(getChunkCount());
        parcel.writeLong(getChunkSize());
    }

}
