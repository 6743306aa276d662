/*
 * Status report for this flow, made of a message id and a list of per-file status entries from the
 * JSON key "list", also passed as a Parcelable. hasRequiredData validates the report against the
 * message type it arrived with.
 */
package com.milevo.toast.file.remote.model.updownload.deviceuploadrepositorydownload;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.milevo.toast.file.updownload.remotemessage.RemoteMessageUpDownloadConfig;

import java.util.ArrayList;
import java.util.List;

public class FileDeviceUploadRepositoryDownloadStatus implements Parcelable {

    @SerializedName("messageId")
    private String messageId;

    @SerializedName("list")
    private List<FileDeviceUploadRepositoryDownloadStatusFileInfo> fileList;

    public List<FileDeviceUploadRepositoryDownloadStatusFileInfo> getFileList() {
        return fileList;
    }

    public String getMessageId() {
        return messageId;
    }


    /**
     * messageType must be non-null, because equals is called on it. A finish message of type
     * FILE_DEVICE_DOWNLOAD_REPOSITORY_FINISH may omit messageId, while any other type needs one.
     * The list must be non-null; an empty list passes, and otherwise only the first entry is
     * checked. Example: the finish type with a null messageId and an empty list gives true; any
     * other type with a null messageId gives false.
     */
    public boolean hasRequiredData(String messageType) {
        return ((messageType.equals(RemoteMessageUpDownloadConfig.TYPE.FILE_DEVICE_DOWNLOAD_REPOSITORY_FINISH.name())) || (messageId != null))
                && (fileList != null)
                && ((fileList.size() == 0) || (fileList.get(0).hasRequiredData()));
    }

    public void setFileList(List<FileDeviceUploadRepositoryDownloadStatusFileInfo> fileList) {
        this.fileList = fileList;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(getMessageId());
        // writeList writes each status entry with its class name followed by that entry's own
        // writeToParcel output.
        dest.writeList(getFileList());
    }

    public static final Creator<FileDeviceUploadRepositoryDownloadStatus> CREATOR = new Creator<FileDeviceUploadRepositoryDownloadStatus>() {
        @Override
        public FileDeviceUploadRepositoryDownloadStatus createFromParcel(Parcel in) {
            FileDeviceUploadRepositoryDownloadStatus fileDeviceUploadRepositoryDownloadStatus = new FileDeviceUploadRepositoryDownloadStatus();
            // read in the same order as writeToParcel
            fileDeviceUploadRepositoryDownloadStatus.setMessageId(in.readString());
            List<FileDeviceUploadRepositoryDownloadStatusFileInfo> fileList
                    = new ArrayList<FileDeviceUploadRepositoryDownloadStatusFileInfo>();
            // The status entry class loader is needed to resolve the class name stored with each
            // element.
            in.readList(fileList, FileDeviceUploadRepositoryDownloadStatusFileInfo.class.getClassLoader());
            fileDeviceUploadRepositoryDownloadStatus.setFileList(fileList);
            return fileDeviceUploadRepositoryDownloadStatus;

        }
        @Override
        public FileDeviceUploadRepositoryDownloadStatus[] newArray(int size) {
            return new FileDeviceUploadRepositoryDownloadStatus[size];
        }
    };
}
