/*
 * Reports progress while a copy or move runs: the directory being worked on, an object name and
 * the FileInfo currently being processed. Gson fills it from the directory, objectName and
 * fileInfo keys, and hasRequiredData accepts it only when all three are present. For Parcel
 * transfer the two strings are written before the nested FileInfo, and CREATOR reads them back in
 * that exact order, so reordering one side corrupts every field after it.
 */
package com.milevo.toast.file.remote.model.file;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.milevo.toast.file.remote.model.FileInfo;

/**
 * 파일 이동/복사 작업이 수행될 때 반환되는 응답.
 */
public class CopyOrMoveFileRunningResponse implements Parcelable {

    /**
     * 파일 이동/복사 작업 대상 디렉토리
     */
    @SerializedName("directory")
    private String directory;

    /**
     * 작업 이름
     */
    @SerializedName("objectName")
    private String objectName;

    /**
     * 현재 처리 중인 파일 정보
     */
    @SerializedName("fileInfo")
    private FileInfo fileInfo;

    public String getDirectory() {
        return this.directory;
    }

    public FileInfo getFileInfo() {
        return this.fileInfo;
    }

    public String getObjectName() {
        return this.objectName;
    }

    /**
     * Checks that the response contains required data.
     *
     * @return true if the response contains required data. Otherwise, false.
     */
    public boolean hasRequiredData() {
        // There is no list here, so a single null field is enough to reject the update.
        return !(this.directory == null || this.objectName == null || this.fileInfo == null);
    }

    public void setDirectory(String directory) {
        this.directory = directory;
    }

    public void setFileInfo(FileInfo fileInfo) {
        this.fileInfo = fileInfo;
    }

    public void setObjectName(String objectName) {
        this.objectName = objectName;
    }

    public static final Creator<CopyOrMoveFileRunningResponse> CREATOR = new Creator<CopyOrMoveFileRunningResponse>() {
        @Override
        public CopyOrMoveFileRunningResponse createFromParcel(Parcel in) {
            CopyOrMoveFileRunningResponse copyOrMoveFileRunningResponse = new CopyOrMoveFileRunningResponse();
            copyOrMoveFileRunningResponse.setDirectory(in.readString());
            copyOrMoveFileRunningResponse.setObjectName(in.readString());
            // readParcelable returns null when a null FileInfo was written, so a missing item
            // survives the round trip as null.
            copyOrMoveFileRunningResponse.setFileInfo((FileInfo) in.readParcelable(FileInfo.class.getClassLoader()));
            return copyOrMoveFileRunningResponse;
        }

        @Override
        public CopyOrMoveFileRunningResponse[] newArray(int size) {
            return new CopyOrMoveFileRunningResponse[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(getDirectory());
        out.writeString(getObjectName());
        // flags are passed through so the nested FileInfo is written with the same context as this
        // object.
        out.writeParcelable(getFileInfo(), flags);
    }
}
