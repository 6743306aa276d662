/*
 * Carries a list of FileUploadFileInfo chunk descriptors under the JSON key "list".
 * hasRequiredData accepts a list that is present and either empty or has a first chunk that passes
 * FileUploadFileInfo.hasRequiredData. The Parcel form is that list alone.
 */
package com.milevo.toast.file.remote.model.updownload.driveupload;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class FileUpload implements Parcelable {
    @SerializedName("list")
    private List<FileUploadFileInfo> chunkList;

    public List<FileUploadFileInfo> getChunkList() {
        return chunkList;
    }

    /**
     * Only element 0 is checked. With three chunks where only the second lacks an objectName, this
     * still returns true. A null list returns false.
     */
    public boolean hasRequiredData() {
        return (chunkList != null && (chunkList.size() == 0 || chunkList.get(0).hasRequiredData()));
    }

    public void setChunkList(List<FileUploadFileInfo> chunkList) {
        this.chunkList = chunkList;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeList(getChunkList());
    }

    public static final Creator<FileUpload> CREATOR = new Creator<FileUpload>() {
        @Override
        public FileUpload createFromParcel(Parcel source) {
            FileUpload fileUpload = new FileUpload();
            ArrayList<FileUploadFileInfo> chunkList = new ArrayList<>();
            // Elements are created through FileUploadFileInfo.CREATOR, which is found through that
            // class's loader.
            source.readList(chunkList, FileUploadFileInfo.class.getClassLoader());
            fileUpload.setChunkList(chunkList);
            return fileUpload;
        }

        @Override
        public FileUpload[] newArray(int size) {
            return new FileUpload[size];
        }
    };
}
