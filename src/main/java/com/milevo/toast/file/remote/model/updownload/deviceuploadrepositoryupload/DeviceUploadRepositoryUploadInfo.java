/*
 * Describes one repository's entry inside a DeviceUploadRepositoryUploadBatch: a message id, a
 * repository id and per-file statuses, under the JSON keys "messageId", "repositoryId" and "list".
 * The file entries use FileDeviceUploadRepositoryUploadStatusFileInfo, the same element type that
 * FileDeviceUploadRepositoryUploadStatus holds, so a list of that type fits here unchanged. Like
 * the batch, it has setters only. It is copied through a Parcel by writeToParcel and CREATOR in a
 * fixed field order.
 */
package com.milevo.toast.file.remote.model.updownload.deviceuploadrepositoryupload;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class DeviceUploadRepositoryUploadInfo implements Parcelable {

    @SerializedName("messageId")
    private String messageId;

    @SerializedName("repositoryId")
    private String repositoryId;

    @SerializedName("list")
    private List<FileDeviceUploadRepositoryUploadStatusFileInfo> fileList;

    public void setFileList(List<FileDeviceUploadRepositoryUploadStatusFileInfo> fileList) {
        this.fileList = fileList;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public void setRepositoryId(String repositoryId) {
        this.repositoryId = repositoryId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order is messageId, repositoryId, then the list, and createFromParcel reads in that
        // order. A new field must go in at the same position on both sides.
        dest.writeString(messageId);
        dest.writeString(repositoryId);
        dest.writeList(fileList);
    }

    public static final Parcelable.Creator<DeviceUploadRepositoryUploadInfo> CREATOR = new Parcelable.Creator<DeviceUploadRepositoryUploadInfo>() {
        @Override
        public DeviceUploadRepositoryUploadInfo createFromParcel(Parcel source) {
            DeviceUploadRepositoryUploadInfo deviceUploadRepositoryUploadInfo = new DeviceUploadRepositoryUploadInfo();
            deviceUploadRepositoryUploadInfo.setMessageId(source.readString());
            deviceUploadRepositoryUploadInfo.setRepositoryId(source.readString());

            // A new ArrayList is always created, so the restored object holds an ArrayList
            // whatever list type was written.
            ArrayList<FileDeviceUploadRepositoryUploadStatusFileInfo> fileList = new ArrayList<>();
            source.readList(fileList, FileDeviceUploadRepositoryUploadStatusFileInfo.class.getClassLoader());
            deviceUploadRepositoryUploadInfo.setFileList(fileList);
            return deviceUploadRepositoryUploadInfo;
        }

        @Override
        public DeviceUploadRepositoryUploadInfo[] newArray(int size) {
            return new DeviceUploadRepositoryUploadInfo[size];
        }
    };
}
