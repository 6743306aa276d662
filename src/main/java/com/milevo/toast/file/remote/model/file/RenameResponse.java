/*
 * Holds the server's reply to a rename: the directory and object name that were targeted, and a
 * FileInfo for the renamed item, under the directory, objectName and fileInfo keys.
 * hasRequiredData accepts it only when all three are present. Parcel transfer writes the two
 * strings and then the nested FileInfo through writeParcelable, and CREATOR reads them back in the
 * same order with FileInfo's class loader.
 */
package com.milevo.toast.file.remote.model.file;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.milevo.toast.file.network.JsonUtil;
import com.milevo.toast.file.remote.model.FileInfo;

public class RenameResponse implements Parcelable {

    /**
     * 이름이 바뀌는 대상 파일/폴더의 디렉토리 경로
     */
    @SerializedName("directory")
    private String directory;

    /**
     * 이름이 바뀌는 대상 파일/폴더의 이름
     */
    @SerializedName("objectName")
    private String objectName;

    /**
     * 변경 성공 된 파일/폴더의 정보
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
        // A reply without fileInfo is rejected even when both strings are present.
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

    @Override
    public String toString() {
        return JsonUtil.toJson(this);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(getDirectory());
        out.writeString(getObjectName());
        // Passing flags along writes the nested FileInfo with the same context as this object.
        out.writeParcelable(getFileInfo(), flags);
    }

    public static final Creator<RenameResponse> CREATOR = new Creator<RenameResponse>() {
        @Override
        public RenameResponse createFromParcel(Parcel in) {
            RenameResponse renameResponse = new RenameResponse();
            renameResponse.setDirectory(in.readString());
            renameResponse.setObjectName(in.readString());
            // A FileInfo written as null is read back as null, which hasRequiredData then rejects.
            renameResponse.setFileInfo((FileInfo) in.readParcelable(FileInfo.class.getClassLoader()));
            return renameResponse;
        }

        @Override
        public RenameResponse[] newArray(int size) {
            return new RenameResponse[size];
        }
    };
}
