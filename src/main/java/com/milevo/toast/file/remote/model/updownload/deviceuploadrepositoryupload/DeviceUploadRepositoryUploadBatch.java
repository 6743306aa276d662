/*
 * Holds one outgoing message made of a type string and a list of DeviceUploadRepositoryUploadInfo
 * entries, which map to the JSON keys "messageType" and "list". Callers fill it through the
 * setters. It has no getters, so its fields are read only through that JSON mapping or through
 * writeToParcel, and CREATOR rebuilds an instance from a Parcel.
 */
package com.milevo.toast.file.remote.model.updownload.deviceuploadrepositoryupload;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class DeviceUploadRepositoryUploadBatch implements Parcelable {

    @SerializedName("messageType")
    private String messageType;
    @SerializedName("list")
    private List<DeviceUploadRepositoryUploadInfo> items;

    public void setItems(List<DeviceUploadRepositoryUploadInfo> items) {
        this.items = items;
    }

    public void setMessageType(String messageType) {
        this.messageType = messageType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The Parcel order is messageType and then the list, and the reads in createFromParcel
        // must follow the same order.
        dest.writeString(messageType);
        dest.writeList(items);
    }

    public static final Parcelable.Creator<DeviceUploadRepositoryUploadBatch> CREATOR = new Parcelable.Creator<DeviceUploadRepositoryUploadBatch>() {
        @Override
        public DeviceUploadRepositoryUploadBatch createFromParcel(Parcel source) {
            DeviceUploadRepositoryUploadBatch deviceUploadRepositoryUploadBatch = new DeviceUploadRepositoryUploadBatch();

            deviceUploadRepositoryUploadBatch.setMessageType(source.readString());
            ArrayList<DeviceUploadRepositoryUploadInfo> items = new ArrayList<>();
            // Each element is rebuilt with DeviceUploadRepositoryUploadInfo's class loader, which
            // lets readList find that type's CREATOR.
            source.readList(items, DeviceUploadRepositoryUploadInfo.class.getClassLoader());
            deviceUploadRepositoryUploadBatch.setItems(items);
            return deviceUploadRepositoryUploadBatch;
        }

        @Override
        public DeviceUploadRepositoryUploadBatch[] newArray(int size) {
            return new DeviceUploadRepositoryUploadBatch[size];
        }
    };
}
