/*
 * Describes a download target for this flow: a target type, a message type and a list of entries,
 * set only through setters. CREATOR rebuilds one from a Parcel by reading two strings and then a
 * list. The Parcel must have been written in that same order.
 */
package com.milevo.toast.file.remote.model.updownload.deviceuploadrepositorydownload;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Target sent as JSON: a target type, a message type, and FileDeviceUploadRepositoryDownloadTargetEntry
 * entries under "list". It has setters only, so Gson reads the values from the fields.
 */
public class DeviceUploadRepositoryDownloadTarget {

    @SerializedName("targetType")
    private String targetType;

    @SerializedName("messageType")
    private String messageType;

    @SerializedName("list")
    private List<FileDeviceUploadRepositoryDownloadTargetEntry> fileList;

    public void setFileList(List<FileDeviceUploadRepositoryDownloadTargetEntry> fileList) {
        this.fileList = fileList;
    }

    public void setMessageType(String messageType) {
        this.messageType = messageType;
    }

    public void setTargetType(String targetType) {
        this.targetType = targetType;
    }

    public static final Parcelable.Creator<DeviceUploadRepositoryDownloadTarget> CREATOR = new Parcelable.Creator<DeviceUploadRepositoryDownloadTarget>() {
        @Override
        public DeviceUploadRepositoryDownloadTarget createFromParcel(Parcel in) {
            DeviceUploadRepositoryDownloadTarget deviceUploadRepositoryDownloadTarget = new DeviceUploadRepositoryDownloadTarget();
            // targetType is read first and messageType second, so the writer must put them in that
            // order ahead of the list.
            deviceUploadRepositoryDownloadTarget.setTargetType(in.readString());
            deviceUploadRepositoryDownloadTarget.setMessageType(in.readString());

            // A new ArrayList is created because readList only appends into an existing list.
            List<FileDeviceUploadRepositoryDownloadTargetEntry> fileList
                    = new ArrayList<FileDeviceUploadRepositoryDownloadTargetEntry>();
            // The entry class loader lets readList resolve the class stored with each element;
            // elements end up in the list in the order they were written.
            in.readList(fileList, FileDeviceUploadRepositoryDownloadTargetEntry.class.getClassLoader());
            deviceUploadRepositoryDownloadTarget.setFileList(fileList);

            return deviceUploadRepositoryDownloadTarget;
        }
        @Override
        public DeviceUploadRepositoryDownloadTarget[] newArray(int size) {
            return new DeviceUploadRepositoryDownloadTarget[size];
        }
    };
}
