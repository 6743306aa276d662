/*
 * Holds a repositoryId and a list of per-file entries that describe each file's chunk layout. The
 * parcel holds repositoryId and then the list, which CREATOR reads back in that order into a new
 * ArrayList using the entry class's loader. hasRequiredData combines its own checks with the first
 * entry's check.
 */
package com.milevo.toast.file.remote.model.updownload.deviceuploadrepositoryupload;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class FileDeviceUploadRepositoryUploadStart implements Parcelable {
    @SerializedName("repositoryId")
    private String repositoryId;

    /**
     * Maps the JSON key "list". writeList parcels each element through
     * FileDeviceUploadRepositoryUploadStartFileInfo's own writeToParcel.
     */
    @SerializedName("list")
    private List<FileDeviceUploadRepositoryUploadStartFileInfo> fileList;

    public static final Creator<FileDeviceUploadRepositoryUploadStart> CREATOR = new Creator<FileDeviceUploadRepositoryUploadStart>() {
        @Override
        public FileDeviceUploadRepositoryUploadStart createFromParcel(Parcel parcel) {
            FileDeviceUploadRepositoryUploadStart model = new FileDeviceUploadRepositoryUploadStart();
            model.setRepositoryId(parcel.readString());
            List<FileDeviceUploadRepositoryUploadStartFileInfo> fileList = new ArrayList<>();
            parcel.readList(fileList, FileDeviceUploadRepositoryUploadStartFileInfo.class.getClassLoader());
            model.setFileList(fileList);
            return model;
        }

        @Override
        public FileDeviceUploadRepositoryUploadStart[] newArray(int size) {
            return new FileDeviceUploadRepositoryUploadStart[size];
        }
    };

    public List<FileDeviceUploadRepositoryUploadStartFileInfo> getFileList() {
        return fileList;
    }

    public String getRepositoryId() {
        return repositoryId;
    }

    /**
     * Requires repositoryId and a non-null, non-empty list, then checks only the first entry; the other
     * entries are not validated.
     */
    public boolean hasRequiredData() {
        // An empty list fails here, unlike in FileDeviceUploadRepositoryUpload, where it passes.
        // Evaluation stops at the first false term, so get(0) runs only once the list is known to
        // be non-null and non-empty.
        return repositoryId != null && fileList != null && !fileList.isEmpty() &&
                fileList.get(0).hasRequiredData();
    }

    public void setFileList(List<FileDeviceUploadRepositoryUploadStartFileInfo> fileList) {
        this.fileList = fileList;
    }

    public void setRepositoryId(String repositoryId) {
        this.repositoryId = repositoryId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(getRepositoryId());
        parcel.writeList(getFileList());
    }

}
