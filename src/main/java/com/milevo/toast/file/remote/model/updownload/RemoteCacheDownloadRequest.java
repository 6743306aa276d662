/*
 * Holds the parameters of one remote cache download, both as a Gson-mapped JSON object and as an
 * Android Parcelable. It carries the device, message and repository ids, the directory and file
 * name, the file size, the upload-start file info, a chunk index and an upload status. Callers
 * fill it through setters, except deviceId, which has no setter and is only assigned while
 * unparceling. writeToParcel and CREATOR.createFromParcel move all nine values through a Parcel in
 * one fixed order that both sides must keep. directory has a setter but no getter, so it is read
 * only by Gson and by writeToParcel.
 */
package com.milevo.toast.file.remote.model.updownload;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.milevo.toast.file.remote.model.updownload.repositoryupload.FileRepositoryUploadStartFileInfo;

public class RemoteCacheDownloadRequest implements Parcelable {

    @SerializedName("deviceId")
    private String deviceId;

    @SerializedName("messageId")
    private String messageId;

    @SerializedName("repositoryId")
    private String repositoryId;

    @SerializedName("directory")
    private String directory;

    @SerializedName("fileName")
    private String fileName;

    /**
     * Boxed, so a missing JSON value stays null; writeValue and readValue keep that null across a
     * Parcel, which a plain writeLong could not.
     */
    @SerializedName("fileSize")
    private Long fileSize;

    @SerializedName("fileRepositoryUploadStartFileInfo")
    private FileRepositoryUploadStartFileInfo fileRepositoryUploadStartFileInfo;

    /**
     * Primitive, so an absent JSON key leaves it at 0, which cannot be told apart from a real
     * first chunk.
     */
    @SerializedName("chunkIndex")
    private int chunkIndex;

    /**
     * Public as well as reachable through its getter and setter; primitive, so it defaults to 0
     * when the key is absent.
     */
    @SerializedName("uploadStatus")
    public int uploadStatus;

    public int getChunkIndex() {
        return chunkIndex;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getFileName() {
        return fileName;
    }

    public FileRepositoryUploadStartFileInfo getFileRepositoryUploadStartFileInfo() {
        return fileRepositoryUploadStartFileInfo;
    }

    public Long getFileSize() {
        return fileSize;
    }

    public String getMessageId() {
        return messageId;
    }

    public String getRepositoryId() {
        return repositoryId;
    }

    public int getUploadStatus() {
        return uploadStatus;
    }


    public void setChunkIndex(int chunkIndex) {
        this.chunkIndex = chunkIndex;
    }

    public void setDirectory(String directory) {
        this.directory = directory;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setFileRepositoryUploadStartFileInfo(FileRepositoryUploadStartFileInfo fileRepositoryUploadStartFileInfo) {
        this.fileRepositoryUploadStartFileInfo = fileRepositoryUploadStartFileInfo;
    }

    public void setFileSize(Long fileSize) {
        this.fileSize = fileSize;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public void setRepositoryId(String repositoryId) {
        this.repositoryId = repositoryId;
    }

    public void setUploadStatus(int uploadStatus) {
        this.uploadStatus = uploadStatus;
    }


    @Override
    public int describeContents() {
        // 0 declares that the parcel carries no file descriptors.
        return 0;
    }

    /**
     * Parcel order is deviceId, directory, messageId, fileName, fileSize, info, chunkIndex,
     * repositoryId, uploadStatus, and createFromParcel reads it in exactly this order; adding or
     * moving a value on one side only makes every later value land in the wrong slot.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(getDeviceId());
        dest.writeString(directory);
        dest.writeString(getMessageId());
        dest.writeString(getFileName());
        dest.writeValue(getFileSize());
        // writeParcelable stores the object's class name with it so readParcelable can rebuild the
        // right type; a null info comes back as null.
        dest.writeParcelable(getFileRepositoryUploadStartFileInfo(), flags);
        dest.writeInt(getChunkIndex());
        dest.writeString(getRepositoryId());
        dest.writeInt(getUploadStatus());
    }

    public static final Creator<RemoteCacheDownloadRequest> CREATOR = new Creator<RemoteCacheDownloadRequest>() {
        @Override
        public RemoteCacheDownloadRequest createFromParcel(Parcel in) {
            RemoteCacheDownloadRequest remoteCacheDownloadRequest = new RemoteCacheDownloadRequest();

            // deviceId has no setter, so the private field is assigned directly, which the
            // anonymous Creator can do because it is nested in this class.
            remoteCacheDownloadRequest.deviceId = in.readString();
            remoteCacheDownloadRequest.setDirectory(in.readString());
            remoteCacheDownloadRequest.setMessageId(in.readString());
            remoteCacheDownloadRequest.setFileName(in.readString());
            // The cast holds because this slot was written by writeValue with a Long or null.
            remoteCacheDownloadRequest.setFileSize((Long) in.readValue(Long.class.getClassLoader()));
            remoteCacheDownloadRequest.setFileRepositoryUploadStartFileInfo((FileRepositoryUploadStartFileInfo) in.readParcelable(FileRepositoryUploadStartFileInfo.class.getClassLoader()));
            remoteCacheDownloadRequest.setChunkIndex(in.readInt());
            remoteCacheDownloadRequest.setRepositoryId(in.readString());
            remoteCacheDownloadRequest.setUploadStatus(in.readInt());
            return remoteCacheDownloadRequest;
        }


        @Override
        public RemoteCacheDownloadRequest[] newArray(int size) {
            return new RemoteCacheDownloadRequest[size];
        }
    };
}
