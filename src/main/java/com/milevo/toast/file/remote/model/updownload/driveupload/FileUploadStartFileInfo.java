/*
 * Describes one file by directory, object name, object size, total count, chunk count and chunk
 * size, all boxed so that missing JSON keys stay null. hasRequiredData requires every field except
 * totalCount. writeToParcel unboxes objectSize, chunkCount and chunkSize into primitive slots and
 * writes totalCount as a nullable value. CREATOR reads them back with the same widths.
 */
package com.milevo.toast.file.remote.model.updownload.driveupload;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class FileUploadStartFileInfo implements Parcelable {

    @SerializedName("directory")
    private String directory;

    @SerializedName("objectName")
    private String objectName;

    @SerializedName("objectSize")
    private Long objectSize;

    /**
     * totalCount is the one field that hasRequiredData ignores, and the only number written with
     * writeValue, so it can stay null in the Parcel.
     */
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
     * Every field except totalCount must be non-null, so an entry with everything set but a null
     * totalCount still passes.
     */
    public boolean hasRequiredData() {
        return (directory != null && objectName != null && objectSize != null &&
               chunkCount != null && chunkSize != null);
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
    public void writeToParcel(Parcel dest, int flags) {
        // The order is directory, objectName, objectSize (long), totalCount (value, may be null), chunkCount
        // (int), chunkSize (long). createFromParcel must mirror both the order and the widths;
        // reading chunkCount with readLong would shift every later field.
        dest.writeString(getDirectory());
        dest.writeString(getObjectName());
        // objectSize, chunkCount and chunkSize are unboxed here, so they must be non-null when
        // this runs; a true result from hasRequiredData means they are.
        dest.writeLong(getObjectSize());
        dest.writeValue(getTotalCount());
        dest.writeInt(getChunkCount());
        dest.writeLong(getChunkSize());
    }

    public static final Creator<FileUploadStartFileInfo> CREATOR = new Creator<FileUploadStartFileInfo>() {
        @Override
        public FileUploadStartFileInfo createFromParcel(Parcel source) {
            FileUploadStartFileInfo fileUploadStartFileInfo = new FileUploadStartFileInfo();
            fileUploadStartFileInfo.setDirectory(source.readString());
            fileUploadStartFileInfo.setObjectName(source.readString());
            // readLong and readInt return primitives that the setters autobox, so on a restored
            // object these three fields are always non-null.
            fileUploadStartFileInfo.setObjectSize(source.readLong());
            // Cast to Long to match the boxed value that was written; a null that was written
            // comes back as null.
            fileUploadStartFileInfo.setTotalCount((Long) source.readValue(Long.class.getClassLoader()));
            fileUploadStartFileInfo.setChunkCount(source.readInt());
            fileUploadStartFileInfo.setChunkSize(source.readLong());
            return fileUploadStartFileInfo;
        }

        @Override
        public FileUploadStartFileInfo[] newArray(int size) {
            return new FileUploadStartFileInfo[size];
        }
    };
}
