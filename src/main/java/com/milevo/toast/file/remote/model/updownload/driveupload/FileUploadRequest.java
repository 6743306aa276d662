/*
 * Names a drive, a destination and a list of FileUploadRequestFileInfo entries, under the JSON
 * keys "driveId", "destinationId" and "list". hasRequiredData needs all three to be present but
 * does not look inside the list. The Parcel form writes the two ids and then the list, and CREATOR
 * reads them back in that order.
 */
package com.milevo.toast.file.remote.model.updownload.driveupload;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class FileUploadRequest implements Parcelable {

    @SerializedName("driveId")
    private String driveId;

    @SerializedName("destinationId")
    private String destinationId;

    @SerializedName("list")
    private List<FileUploadRequestFileInfo> fileList;

    public String getDestinationId() {
        return destinationId;
    }

    public String getDriveId() {
        return driveId;
    }

    public List<FileUploadRequestFileInfo> getFileList() {
        return fileList;
    }

    /**
     * Unlike FileUpload and FileUploadStart, this only tests the list for null; an empty list, or
     * entries with null names, still pass.
     */
    public boolean hasRequiredData() {
        return (driveId != null && destinationId != null && fileList != null);
    }

    public void setDestinationId(String destinationId) {
        this.destinationId = destinationId;
    }

    public void setDriveId(String driveId) {
        this.driveId = driveId;
    }

    public void setFileList(List<FileUploadRequestFileInfo> fileList) {
        this.fileList = fileList;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order is driveId, destinationId, list, and createFromParcel must read in this order.
        // Two adjacent strings read in swapped order would give wrong values without any error.
        dest.writeString(getDriveId());
        dest.writeString(getDestinationId());
        dest.writeList(getFileList());
    }

    public static final Parcelable.Creator<FileUploadRequest> CREATOR = new Parcelable.Creator<FileUploadRequest>() {
        @Override
        public FileUploadRequest createFromParcel(Parcel source) {
            FileUploadRequest fileUploadRequest = new FileUploadRequest();
            fileUploadRequest.setDriveId(source.readString());
            fileUploadRequest.setDestinationId(source.readString());
            // A new ArrayList is filled and set, so the list is never null on an object built by
            // createFromParcel.
            ArrayList<FileUploadRequestFileInfo> fileList = new ArrayList<>();
            source.readList(fileList, FileUploadRequestFileInfo.class.getClassLoader());
            fileUploadRequest.setFileList(fileList);
            return fileUploadRequest;
        }

        @Override
        public FileUploadRequest[] newArray(int size) {
            return new FileUploadRequest[size];
        }
    };
}
