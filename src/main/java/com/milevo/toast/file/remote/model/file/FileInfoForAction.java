/*
 * Describes the outcome for one item of a copy, move or delete: its directory, name, success flag
 * and error code, as Gson maps them from the server's JSON. It extends FileObject so results can
 * be handled like other file objects. getKey joins directory and name through
 * RemoteConfig.joinPath, while the size, timestamp, folder and bookmark queries return fixed
 * values and their setters ignore input. create seeds an entry from a FileInfo before the outcome
 * is known, and the Parcelable code writes directory, success flag, name and error code in that
 * order.
 */
package com.milevo.toast.file.remote.model.file;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.milevo.toast.file.model.FileObject;
import com.milevo.toast.file.remote.RemoteConfig;
import com.milevo.toast.file.remote.model.FileInfo;

/**
 * 파일 이동/복사/삭제 작업의 결과 정보.
 */
public class FileInfoForAction  extends FileObject implements Parcelable {

    /**
     * 파일/폴더의 디렉토리 경로
     */
    @SerializedName("directory")
    private String directory;

    /**
     * 오류 코드
     */
    @SerializedName("errorCode")
    private Integer errorCode;

    /**
     * 성공 여부
     */
    @SerializedName("isSuccessful")
    private Boolean isSuccessful;

    /**
     * 파일/폴더 이름
     */
    @SerializedName("objectName")
    private String objectName;

    public static FileInfoForAction create(FileInfo fileInfo) {
        // Only name and directory are copied; isSuccessful and errorCode stay null until set.
        FileInfoForAction fileInfoForAction = new FileInfoForAction();
        fileInfoForAction.setObjectName(fileInfo.getObjectName());
        fileInfoForAction.setDirectory(fileInfo.getDirectory());
        return fileInfoForAction;
    }

    @Override
    public String getDirectory() {
        return this.directory;
    }

    public Integer getErrorCode() {
        return this.errorCode;
    }

    public Boolean getIsSuccessful() {
        return this.isSuccessful;
    }

    @Override
    public String getKey() {
        // Built from the two fields on each call, so it changes whenever directory or objectName
        // is set.
        return RemoteConfig.joinPath(directory, objectName);
    }

    @Override
    public String getObjectName() {
        return this.objectName;
    }

    @Override
    @Deprecated
    public Boolean isFolder() {
        return false;
    }

    public void setDirectory(String directory) {
        this.directory = directory;
    }

    public void setErrorCode(Integer errorCode) {
        this.errorCode = errorCode;
    }

    public void setIsSuccessful(Boolean isSuccessful) {
        this.isSuccessful = isSuccessful;
    }

    @Override
    public void setObjectName(String objectName) {
        this.objectName = objectName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(getDirectory());
        // Boolean.TRUE.equals turns a null flag into false, so an entry made by create reads back
        // with isSuccessful false rather than null.
        out.writeBooleanArray(new boolean[] { Boolean.TRUE.equals(getIsSuccessful()) });
        out.writeString(getObjectName());
        // writeValue keeps a null error code distinct from any number after the round trip.
        out.writeValue(getErrorCode());
    }

    public static final Creator<FileInfoForAction> CREATOR = new Creator<FileInfoForAction>() {
        @Override
        public FileInfoForAction createFromParcel(Parcel in) {
            FileInfoForAction fileInfoForAction = new FileInfoForAction();
            fileInfoForAction.setDirectory(in.readString());
            // The array length must be one, matching the single value written.
            boolean[] booleanValue = new boolean[1];
            in.readBooleanArray(booleanValue);
            fileInfoForAction.setIsSuccessful(booleanValue[0]);
            fileInfoForAction.setObjectName(in.readString());
            fileInfoForAction.setErrorCode((Integer) in.readValue(Integer.class.getClassLoader()));
            return fileInfoForAction;
        }

        @Override
        public FileInfoForAction[] newArray(int size) {
            return new FileInfoForAction[size];
        }
    };

    @Override
    public Long getModifiedTimestamp() {
        // No size or time is carried by this model, so these report null.
        return null;
    }

    @Override
    public Long getObjectSize() {
        return null;
    }

    @Override
    public boolean isBookmarked() { return false; }

    @Override
    public void setBookmarked(boolean bookmarked) {

    }

    @Override
    public void setThumbnailUrl(String thumbnailUrl) {

    }

    @Deprecated
    @Override
    public void setFolder(Boolean folder) {
    }
}
