/*
 * Holds the per-file parameters of a repository upload start. Gson fills them from the JSON keys
 * named in the @SerializedName annotations, and the class carries them between Android components
 * as a Parcelable. Callers check hasRequiredData before use; of the seven fields it leaves only
 * fileId and totalCount optional. writeToParcel and CREATOR.createFromParcel form one round trip,
 * so their field order and their primitive or boxed encodings must stay in step.
 */
package com.milevo.toast.file.remote.model.updownload.repositoryupload;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class FileRepositoryUploadStartFileInfo implements Parcelable {
    @SerializedName("directory")
    private String directory;

    @SerializedName("objectName")
    private String objectName;

    @SerializedName("fileId")
    private String fileId;

    @SerializedName("objectSize")
    private Long objectSize;

    @SerializedName("totalCount")
    private Long totalCount;

    @SerializedName("chunkCount")
    private Integer chunkCount;

    @SerializedName("chunkSize")
    private Long chunkSize;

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

    /**
     * True only when directory, objectName, objectSize, chunkCount and chunkSize are all non-null,
     * so a payload with no fileId or totalCount still passes. It covers every field that
     * writeToParcel unboxes, so a true result also means that writing the object to a Parcel
     * cannot fail on a null Long or Integer.
     */
    public boolean hasRequiredData() {
        return directory != null && objectName != null && objectSize != null && chunkCount != null && chunkSize != null;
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

    // Parcelable

    public static final Parcelable.Creator<FileRepositoryUploadStartFileInfo> CREATOR = new Parcelable.Creator<FileRepositoryUploadStartFileInfo>() {
        public FileRepositoryUploadStartFileInfo createFromParcel(Parcel source) {
            FileRepositoryUploadStartFileInfo fileUploadStartFileInfo = new FileRepositoryUploadStartFileInfo();

            // Reads must follow the exact order and types of writeToParcel: three strings, a
            // long, a nullable Long value, an int, then a long.
            fileUploadStartFileInfo.setDirectory(source.readString());
            fileUploadStartFileInfo.setObjectName(source.readString());
            fileUploadStartFileInfo.setFileId(source.readString());
            fileUploadStartFileInfo.setObjectSize(source.readLong());
            // readValue returns whatever writeValue stored, including null, so a missing
            // totalCount comes back as null rather than as zero.
            fileUploadStartFileInfo.setTotalCount((Long) source.readValue(Long.class.getClassLoader()));
            // The int read here is autoboxed for the Integer setter, so after a round trip
            // chunkCount is never null.
            fileUploadStartFileInfo.setChunkCount(source.readInt());
            fileUploadStartFileInfo.setChunkSize(source.readLong());

            return fileUploadStartFileInfo;
        }

        public FileRepositoryUploadStartFileInfo[] newArray(int size) {
            return new FileRepositoryUploadStartFileInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(getDirectory());
        dest.writeString(getObjectName());
        dest.writeString(getFileId());
        // The Long and Integer fields other than totalCount are unboxed by these calls, so those
        // fields must be non-null before the object is written.
        dest.writeLong(getObjectSize());
        // writeValue stores a type tag with the value, which lets a null totalCount be written and
        // then restored by readValue in createFromParcel.
        dest.writeValue(getTotalCount());
        dest.writeInt(getChunkCount());
        dest.writeLong(getChunkSize());
    }
}
