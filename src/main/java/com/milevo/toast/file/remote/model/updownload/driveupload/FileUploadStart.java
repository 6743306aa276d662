/*
 * Carries a list of FileUploadStartFileInfo entries under the JSON key "list". hasRequiredData is
 * true for a list that is present and either empty or has a first entry that passes its own check.
 * The Parcel form is that list alone.
 */
package com.milevo.toast.file.remote.model.updownload.driveupload;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class FileUploadStart implements Parcelable {

    @SerializedName("list")
    private List<FileUploadStartFileInfo> fileList;

    public List<FileUploadStartFileInfo> getFileList() {
        return fileList;
    }

    /**
     * Only the first entry is validated, so with two entries a missing chunkSize in the second
     * does not change the result. A null list gives false.
     */
    public boolean hasRequiredData() {
        return (this.fileList != null && (this.fileList.size() == 0 || this.fileList.get(0).hasRequiredData()));
    }

    public void setFileList(List<FileUploadStartFileInfo> fileList) {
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

    public static final Creator<FileUploadStart> CREATOR = new Creator<FileUploadStart>() {
        @Override
        public FileUploadStart createFromParcel(Parcel source) {
            FileUploadStart fileUploadStart = new FileUploadStart();
            // Entries are rebuilt through FileUploadStartFileInfo.CREATOR, which is found through
            // that class's loader.
            ArrayList<FileUploadStartFileInfo> fileList = new ArrayList<FileUploadStartFileInfo>();
            source.readList(fileList, FileUploadStartFileInfo.class.getClassLoader());
            fileUploadStart.setFileList(fileList);
            return fileUploadStart;
        }

        @Override
        public FileUploadStart[] newArray(int size) {
            return new FileUploadStart[size];
        }
    };
}
