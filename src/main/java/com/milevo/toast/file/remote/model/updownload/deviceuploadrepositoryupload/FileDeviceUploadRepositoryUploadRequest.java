/*
 * Holds a destination, an isLast flag and a list of file entries; hasRequiredData checks only that
 * the destination and the list are present. The parcel layout puts isLast first as a one-element
 * boolean array, then destination, then the list, and CREATOR reads that same sequence.
 */
package com.milevo.toast.file.remote.model.updownload.deviceuploadrepositoryupload;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class FileDeviceUploadRepositoryUploadRequest implements Parcelable {
    @SerializedName("destination")
    private String destination;

    /**
     * Defaults to true. A request built without setIsLast, or parsed by Gson from JSON without
     * this key, counts as the last one.
     */
    @SerializedName("isLast")
    private boolean isLast = true;

    @SerializedName("list")
    private List<FileDeviceUploadRepositoryUploadRequestFileInfo> fileList;

    public static final Creator<FileDeviceUploadRepositoryUploadRequest> CREATOR = new Creator<FileDeviceUploadRepositoryUploadRequest>() {
        @Override
        public FileDeviceUploadRepositoryUploadRequest createFromParcel(Parcel parcel) {
            FileDeviceUploadRepositoryUploadRequest model = new FileDeviceUploadRepositoryUploadRequest();
            // The array length must be one on both sides, matching the single flag that
            // writeToParcel stores.
            boolean[] booleans = new boolean[1];
            parcel.readBooleanArray(booleans);
            model.setIsLast(booleans[0]);
            model.setDestination(parcel.readString());
            List<FileDeviceUploadRepositoryUploadRequestFileInfo> fileList = new ArrayList<>();
            parcel.readList(fileList, FileDeviceUploadRepositoryUploadRequestFileInfo.class.getClassLoader());
            model.setFileList(fileList);
            return model;
        }

        @Override
        public FileDeviceUploadRepositoryUploadRequest[] newArray(int size) {
            return new FileDeviceUploadRepositoryUploadRequest[size];
        }
    };

    public String getDestination() {
        return destination;
    }

    public List<FileDeviceUploadRepositoryUploadRequestFileInfo> getFileList() {
        return fileList;
    }

    public Boolean getIsLast() {
        return isLast;
    }

    /**
     * An empty list still passes; only a null destination or a null list fails. The entries
     * themselves are not validated here.
     */
    public boolean hasRequiredData() {
        return destination != null && fileList != null;
    }

    public void setDestination(String destination) {
        this.destination = destination;
    }

    public void setFileList(List<FileDeviceUploadRepositoryUploadRequestFileInfo> fileList) {
        this.fileList = fileList;
    }

    public void setIsLast(boolean isLast) {
        this.isLast = isLast;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeBooleanArray(new boolean[] { getIsLast() });
        parcel.writeString(getDestination());
        parcel.writeList(getFileList());
    }

}
