/*
 * Models a delete request carrying the FileInfo entries to remove and an optional onlyFile flag,
 * which Gson maps from the list and onlyFile keys. Unlike the copy and move models, it round-trips
 * through a Parcel with typed lists and a protected constructor that CREATOR calls, and this keeps
 * nulls on both fields.
 */
package com.milevo.toast.file.remote.model.file;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.milevo.toast.file.remote.model.FileInfo;

import java.util.List;

public class FileDeleteRequest implements Parcelable {

    /**
     * 삭제할 대상 파일 리스트
     */
    @SerializedName("list")
    private List<FileInfo> fileList;

    /**
     * 리스트에 들어 있는 object 가 디렉토리인 경우에도 object 자체만 삭제할지 여부
     */
    @SerializedName("onlyFile")
    private Boolean onlyFile;

    public FileDeleteRequest() {
    }

    public List<FileInfo> getFileList() {
        return this.fileList;
    }

    public Boolean getOnlyFile() {
        return this.onlyFile;
    }

    /**
     * Checks that the request contains required data.
     *
     * @return true if the request contains required data. Otherwise, false.
     */
    public boolean hasRequiredData() {
        // onlyFile is not checked, so a request with a null flag still counts as complete.
        return !(this.fileList == null);
    }

    public void setFileList(List<FileInfo> fileList) {
        this.fileList = fileList;
    }

    public void setOnlyFile(Boolean onlyFile) {
        this.onlyFile = onlyFile;
    }

    @Override
    public String toString() {
        // Builds a JSON-like string from the list's own toString only; onlyFile is left out.
        StringBuilder sb = new StringBuilder();

        sb.append("{");

        sb.append("\"fileList\":");
        sb.append(this.fileList);
        sb.append(",");

        sb.append("}");

        return sb.toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeTypedList records a null list as such and createTypedArrayList then returns null,
        // so a missing list stays missing after transfer; writeValue likewise keeps a null
        // onlyFile.
        dest.writeTypedList(this.fileList);
        dest.writeValue(this.onlyFile);
    }

    protected FileDeleteRequest(Parcel in) {
        this.fileList = in.createTypedArrayList(FileInfo.CREATOR);
        this.onlyFile = (Boolean) in.readValue(Boolean.class.getClassLoader());
    }

    public static final Parcelable.Creator<FileDeleteRequest> CREATOR = new Parcelable.Creator<FileDeleteRequest>() {
        @Override
        public FileDeleteRequest createFromParcel(Parcel source) {
            return new FileDeleteRequest(source);
        }

        @Override
        public FileDeleteRequest[] newArray(int size) {
            return new FileDeleteRequest[size];
        }
    };
}
