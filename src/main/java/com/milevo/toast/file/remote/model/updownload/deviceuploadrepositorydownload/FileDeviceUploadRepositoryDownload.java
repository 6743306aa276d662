/*
 * Wraps a list of FileDeviceUploadRepositoryDownloadFileInfo chunk entries, mapped from the JSON
 * key "list" and parceled as a single list. hasRequiredData gives a quick check of parsed input by
 * delegating to the first entry.
 */
package com.milevo.toast.file.remote.model.updownload.deviceuploadrepositorydownload;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class FileDeviceUploadRepositoryDownload implements Parcelable {

    @SerializedName("list")
    private List<FileDeviceUploadRepositoryDownloadFileInfo> chunkList;

    public List<FileDeviceUploadRepositoryDownloadFileInfo> getChunkList() {
        return chunkList;
    }

    /**
     * A null list fails and an empty list passes; otherwise only the first entry is checked.
     * Example: [valid, invalid] returns true, while [invalid, valid] returns false.
     */
    public boolean hasRequiredData() {
        return (chunkList != null)
                && ((chunkList.size() == 0) || (chunkList.get(0).hasRequiredData()));
    }

    public void setChunkList(List<FileDeviceUploadRepositoryDownloadFileInfo> chunkList) {
        this.chunkList = chunkList;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the list is written, and the Creator reads it back into a new ArrayList.
        dest.writeList(getChunkList());
    }

    public static final Creator<FileDeviceUploadRepositoryDownload> CREATOR = new Creator<FileDeviceUploadRepositoryDownload>() {
        @Override
        public FileDeviceUploadRepositoryDownload createFromParcel(Parcel in) {
            FileDeviceUploadRepositoryDownload fileDeviceUploadRepositoryDownload = new FileDeviceUploadRepositoryDownload();
            List<FileDeviceUploadRepositoryDownloadFileInfo> chunkList
                    = new ArrayList<FileDeviceUploadRepositoryDownloadFileInfo>();
            in.readList(chunkList, FileDeviceUploadRepositoryDownloadFileInfo.class.getClassLoader());
            // The freshly filled list replaces the field, so the rebuilt object shares no list
            // with the one that was parceled.
            fileDeviceUploadRepositoryDownload.setChunkList(chunkList);
            return fileDeviceUploadRepositoryDownload;
        }
        @Override
        public FileDeviceUploadRepositoryDownload[] newArray(int size) {
            return new FileDeviceUploadRepositoryDownload[size];
        }
    };
}
