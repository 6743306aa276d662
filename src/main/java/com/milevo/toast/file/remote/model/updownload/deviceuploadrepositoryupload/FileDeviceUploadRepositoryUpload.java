/*
 * Wraps a list of chunk entries as a Gson model and a Parcelable, and validates it through
 * hasRequiredData, which relies on the first entry's own check. The parcel holds only the list:
 * writeList writes it, and readList reads it back into a new ArrayList.
 */
package com.milevo.toast.file.remote.model.updownload.deviceuploadrepositoryupload;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class FileDeviceUploadRepositoryUpload implements Parcelable {
    @SerializedName("list")
    private List<FileDeviceUploadRepositoryUploadFileInfo> chunkList;

    public static final Creator<FileDeviceUploadRepositoryUpload> CREATOR = new Creator<FileDeviceUploadRepositoryUpload>() {
        @Override
        public FileDeviceUploadRepositoryUpload createFromParcel(Parcel parcel) {
            FileDeviceUploadRepositoryUpload model = new FileDeviceUploadRepositoryUpload();
            List<FileDeviceUploadRepositoryUploadFileInfo> chunkList = new ArrayList<>();
            parcel.readList(chunkList, FileDeviceUploadRepositoryUploadFileInfo.class.getClassLoader());
            model.setChunkList(chunkList);
            return model;
        }

        @Override
        public FileDeviceUploadRepositoryUpload[] newArray(int size) {
            return new FileDeviceUploadRepositoryUpload[size];
        }
    };

    public List<FileDeviceUploadRepositoryUploadFileInfo> getChunkList() {
        return chunkList;
    }

    /**
     * A null list fails and an empty list passes. Otherwise only index 0 is checked: entries
     * [valid, invalid] give true, while [invalid, valid] give false.
     */
    public boolean hasRequiredData() {
        return chunkList != null && (chunkList.size() == 0 || chunkList.get(0).hasRequiredData());
    }

    public void setChunkList(List<FileDeviceUploadRepositoryUploadFileInfo> chunkList) {
        this.chunkList = chunkList;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeList(getChunkList());
    }

}
