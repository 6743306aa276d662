/*
 * Holds the server's answer to a delete request: one FileInfoForAction per target plus the echoed
 * onlyFile flag, filled by Gson from the list and onlyFile keys. It is parcelled with the same
 * layout as FileDeleteRequest, but the list is rebuilt through FileInfoForAction.CREATOR.
 */
package com.milevo.toast.file.remote.model.file;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class FileDeleteResponse implements Parcelable {

    /**
     * 삭제 작업 결과 리스트
     */
    @SerializedName("list")
    private List<FileInfoForAction> fileList;

    /**
     * 리스트에 들어 있는 object 가 디렉토리인 경우에도 object 자체만 삭제할지 여부
     */
    @SerializedName("onlyFile")
    private Boolean onlyFile;

    public FileDeleteResponse() {
    }

    public List<FileInfoForAction> getFileList() {
        return this.fileList;
    }

    public Boolean getOnlyFile() {
        return this.onlyFile;
    }

    /**
     * Checks that the response contains required data.
     *
     * @return true if the response contains required data. Otherwise, false.
     */
    public boolean hasRequiredData() {
        // Only a null list fails; an empty result list and a null onlyFile both pass.
        return !(this.fileList == null);
    }

    public void setFileList(List<FileInfoForAction> fileList) {
        this.fileList = fileList;
    }

    public void setOnlyFile(Boolean onlyFile) {
        this.onlyFile = onlyFile;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order is list then flag; the protected constructor must read them in the same order.
        dest.writeTypedList(this.fileList);
        dest.writeValue(this.onlyFile);
    }

    protected FileDeleteResponse(Parcel in) {
        // A list written as null comes back null here, unlike the readList based models.
        this.fileList = in.createTypedArrayList(FileInfoForAction.CREATOR);
        this.onlyFile = (Boolean) in.readValue(Boolean.class.getClassLoader());
    }

    public static final Parcelable.Creator<FileDeleteResponse> CREATOR = new Parcelable.Creator<FileDeleteResponse>() {
        @Override
        public FileDeleteResponse createFromParcel(Parcel source) {
            return new FileDeleteResponse(source);
        }

        @Override
        public FileDeleteResponse[] newArray(int size) {
            return new FileDeleteResponse[size];
        }
    };
}
