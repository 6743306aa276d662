/*
 * Holds the list of files named in a start message for this flow. Each entry is a directory and
 * object name, read from the JSON key "list" and carried across Parcels as one list.
 */
package com.milevo.toast.file.remote.model.updownload.deviceuploadrepositorydownload;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class FileDeviceUploadRepositoryDownloadStart implements Parcelable {

    @SerializedName("list")
    private List<FileDeviceUploadRepositoryDownloadStartFileInfo> fileList;

    public List<FileDeviceUploadRepositoryDownloadStartFileInfo> getFileList() {
        return fileList;
    }

    /**
     * Unlike FileDeviceUploadRepositoryDownload, an empty list fails here, so at least one entry
     * is needed, and only the first one is checked. Example: [] gives false, and [entry with both
     * names] gives true even if later entries lack names.
     */
    public boolean hasRequiredData() {
        return (fileList != null) && !fileList.isEmpty()
                && (fileList.get(0).hasRequiredData());
    }

    public void setFileList(List<FileDeviceUploadRepositoryDownloadStartFileInfo> fileList) {
        this.fileList = fileList;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeList(getFileList());
    }

    public static final Creator<FileDeviceUploadRepositoryDownloadStart> CREATOR = new Creator<FileDeviceUploadRepositoryDownloadStart>() {
        @Override
        public FileDeviceUploadRepositoryDownloadStart createFromParcel(Parcel in) {
            FileDeviceUploadRepositoryDownloadStart fileDeviceUploadRepositoryDownloadStart = new FileDeviceUploadRepositoryDownloadStart();
            List<FileDeviceUploadRepositoryDownloadStartFileInfo> fileList
                    = new ArrayList<FileDeviceUploadRepositoryDownloadStartFileInfo>();
            // readList fills this new ArrayList, using the entry class loader to rebuild each
            // element.
            in.readList(fileList, FileDeviceUploadRepositoryDownloadStartFileInfo.class.getClassLoader());
            fileDeviceUploadRepositoryDownloadStart.setFileList(fileList);
            return fileDeviceUploadRepositoryDownloadStart;
        }
        @Override
        public FileDeviceUploadRepositoryDownloadStart[] newArray(int size) {
            return new FileDeviceUploadRepositoryDownloadStart[size];
        }
    };
}
