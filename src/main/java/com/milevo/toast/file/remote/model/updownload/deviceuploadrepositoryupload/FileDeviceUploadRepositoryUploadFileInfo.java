/*
 * Holds one chunk entry (directory, objectName and two indices) as a Gson model that can also be
 * parceled. hasRequiredData is the test that FileDeviceUploadRepositoryUpload applies to the first
 * entry of its list.
 */
package com.milevo.toast.file.remote.model.updownload.deviceuploadrepositoryupload;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * Describes one chunk entry. fileIndex is a Long and chunkIndex an Integer, and the parcel keeps
 * those types, including null, by using writeValue.
 */
public class FileDeviceUploadRepositoryUploadFileInfo implements Parcelable {
    @SerializedName("directory")
    private String directory;

    @SerializedName("objectName")
    private String objectName;

    @SerializedName("fileIndex")
    private Long fileIndex;

    @SerializedName("chunkIndex")
    private Integer chunkIndex;

    /**
     * Reads directory, objectName, fileIndex as a Long and chunkIndex as an Integer, either of
     * which may be null. These are the same order and types that writeToParcel uses.
     */
    public static final Creator<FileDeviceUploadRepositoryUploadFileInfo> CREATOR = new Creator<FileDeviceUploadRepositoryUploadFileInfo>() {
        @Override
        public FileDeviceUploadRepositoryUploadFileInfo createFromParcel(Parcel parcel) {
            FileDeviceUploadRepositoryUploadFileInfo model = new FileDeviceUploadRepositoryUploadFileInfo();
            // Fields are read strictly in write order, two strings first and then the two typed
            // values. Swapping a pair would hand each field the other's bytes, or make one of the
            // casts below throw ClassCastException.
            model.setDirectory(parcel.readString());
            model.setObjectName(parcel.readString());
            // readValue gives back null when null was written, so the cast passes null through and
            // the boxed field stays null rather than becoming 0.
            model.setFileIndex((Long) parcel.readValue(Long.class.getClassLoader()));
            model.setChunkIndex((Integer) parcel.readValue(Integer.class.getClassLoader()));
            return model;
        }

        @Override
        public FileDeviceUploadRepositoryUploadFileInfo[] newArray(int size) {
            return new FileDeviceUploadRepositoryUploadFileInfo[size];
        }
    };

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
     * Needs an objectName and at least one index. Name "a" with fileIndex null and chunkIndex 3
     * passes, name "a" with both indices null fails, and any null name fails. directory is never
     * checked.
     */
    public boolean hasRequiredData() {
        return objectName != null && (fileIndex != null || chunkIndex != null);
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
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(getDirectory());
        parcel.writeString(getObjectName());
        parcel.writeValue(getFileIndex());
        parcel.writeValue(getChunkIndex());
    }

}
