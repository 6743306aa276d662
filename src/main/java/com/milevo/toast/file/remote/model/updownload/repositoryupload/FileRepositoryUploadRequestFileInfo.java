/*
 * Names one file of a repository-upload or cancel request by directory and object name;
 * FileRepositoryUploadRequest and CancelRequestUploadRepository hold lists of it. Gson maps the
 * two fields to their keys. As a Parcelable it writes the directory and then the object name, and
 * CREATOR reads them back in that same order. It has no required-data check, so either field may
 * be null.
 */
package com.milevo.toast.file.remote.model.updownload.repositoryupload;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class FileRepositoryUploadRequestFileInfo implements Parcelable {

    @SerializedName("directory")
    private String directory;

    @SerializedName("objectName")
    private String objectName;

    public String getDirectory() {
        return directory;
    }

    public String getObjectName() {
        return objectName;
    }

    public void setDirectory(String directory) {
        this.directory = directory;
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
        // Swapping these two writes without changing createFromParcel would put the object name
        // into directory and the directory into objectName.
        dest.writeString(getDirectory());
        dest.writeString(getObjectName());
    }

    public static final Creator<FileRepositoryUploadRequestFileInfo> CREATOR = new Creator<FileRepositoryUploadRequestFileInfo>() {

        @Override
        public FileRepositoryUploadRequestFileInfo createFromParcel(Parcel source) {
            FileRepositoryUploadRequestFileInfo fileUploadRequestFileInfo = new FileRepositoryUploadRequestFileInfo();
            fileUploadRequestFileInfo.setDirectory(source.readString());
            fileUploadRequestFileInfo.setObjectName(source.readString());

            return fileUploadRequestFileInfo;
        }

        @Override
        public FileRepositoryUploadRequestFileInfo[] newArray(int size) {
            return new FileRepositoryUploadRequestFileInfo[size];
        }
    };
}
