/*
 * Identifies one file or chunk by directory and object name, plus an optional file index and an
 * optional chunk index, read from JSON and carried across Parcels.
 * FileDeviceUploadRepositoryDownload.hasRequiredData calls hasRequiredData here on its first entry
 * only.
 */
package com.milevo.toast.file.remote.model.updownload.deviceuploadrepositorydownload;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class FileDeviceUploadRepositoryDownloadFileInfo implements Parcelable {

    @SerializedName("directory")
    private String directory;

    @SerializedName("objectName")
    private String objectName;

    /**
     * Boxed Long so a missing key stays null, which hasRequiredData depends on to tell an absent
     * index from index 0.
     */
    @SerializedName("fileIndex")
    private Long fileIndex;

    /**
     * Boxed Integer for the same reason: 0 counts as a present index, and only null counts as
     * absent.
     */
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
     * Both names are required, and at least one of the two indexes. Example: directory and
     * objectName set, fileIndex null and chunkIndex 0 gives true; the same names with both indexes
     * null gives false.
     */
    public boolean hasRequiredData() {
        return (directory != null)
                && (objectName != null)
                && ((fileIndex != null) || (chunkIndex != null));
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
        // Parcel layout is two strings, a nullable Long, then a nullable Integer. createFromParcel
        // reads the same four values in this order.
        dest.writeString(getDirectory());
        dest.writeString(getObjectName());
        dest.writeValue(getFileIndex());
        dest.writeValue(getChunkIndex());
    }

    public static final Creator<FileDeviceUploadRepositoryDownloadFileInfo> CREATOR = new Creator<FileDeviceUploadRepositoryDownloadFileInfo>() {
        @Override
        public FileDeviceUploadRepositoryDownloadFileInfo createFromParcel(Parcel in) {
            FileDeviceUploadRepositoryDownloadFileInfo fileDeviceUploadRepositoryDownloadFileInfo
                    = new FileDeviceUploadRepositoryDownloadFileInfo();
            fileDeviceUploadRepositoryDownloadFileInfo.setDirectory(in.readString());
            fileDeviceUploadRepositoryDownloadFileInfo.setObjectName(in.readString());
            // readValue returns the boxed values, so an absent index stays null after
            // unparceling.
            fileDeviceUploadRepositoryDownloadFileInfo.setFileIndex((Long) in.readValue(Long.class.getClassLoader()));
            fileDeviceUploadRepositoryDownloadFileInfo.setChunkIndex((Integer) in.readValue(Integer.class.getClassLoader()));
            return fileDeviceUploadRepositoryDownloadFileInfo;
        }
        @Override
        public FileDeviceUploadRepositoryDownloadFileInfo[] newArray(int size) {
            return new FileDeviceUploadRepositoryDownloadFileInfo[size];
        }
    };
}
