/*
 * Identifies one chunk or file in an upload: a directory, an object name, a file index and a chunk
 * index, and either index may be absent. The indexes are boxed, so JSON without them leaves null,
 * and hasRequiredData uses that null to tell whether an index was sent. FileUpload checks its
 * first element through hasRequiredData, and the Parcel form holds the four fields in order.
 */
package com.milevo.toast.file.remote.model.updownload.driveupload;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class FileUploadFileInfo implements Parcelable {

    @SerializedName("directory")
    private String directory;

    @SerializedName("objectName")
    private String objectName;

    /**
     * This index is a Long while chunkIndex is an Integer, and the reader casts each one back to
     * its own boxed type.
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
     * Both names are required, plus at least one index. For example, directory "d", objectName
     * "o", fileIndex null and chunkIndex 3 passes; the same values with both indexes null fail.
     */
    public boolean hasRequiredData() {
        return (directory != null && objectName != null &&
                (fileIndex != null || chunkIndex != null));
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
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order is directory, objectName, fileIndex, chunkIndex; both indexes are written
        // as values, so either may be null.
        // createFromParcel must read the same types in the same order, or later fields are
        // misread.
        dest.writeString(getDirectory());
        dest.writeString(getObjectName());
        dest.writeValue(getFileIndex());
        dest.writeValue(getChunkIndex());
    }

    public static final Creator<FileUploadFileInfo> CREATOR = new Creator<FileUploadFileInfo>() {
        @Override
        public FileUploadFileInfo createFromParcel(Parcel source) {
            FileUploadFileInfo fileUploadFileInfo = new FileUploadFileInfo();
            fileUploadFileInfo.setDirectory(source.readString());
            fileUploadFileInfo.setObjectName(source.readString());
            // The cast must match the boxed type that writeToParcel wrote; a Long cast to Integer
            // would throw ClassCastException.
            fileUploadFileInfo.setFileIndex((Long) source.readValue(Long.class.getClassLoader()));
            fileUploadFileInfo.setChunkIndex((Integer) source.readValue(Integer.class.getClassLoader()));
            return fileUploadFileInfo;
        }

        @Override
        public FileUploadFileInfo[] newArray(int size) {
            return new FileUploadFileInfo[size];
        }
    };
}
