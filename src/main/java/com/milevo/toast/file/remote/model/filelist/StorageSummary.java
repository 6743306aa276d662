/*
 * Describes one storage entry inside a device summary: its object name, directory, storage name,
 * icon type, and total and used sizes, filled by Gson through the @SerializedName keys or rebuilt
 * from a Parcel. DeviceSummaryResponse groups these entries by icon type and adds up their sizes.
 * Equality depends only on object name and directory.
 */
package com.milevo.toast.file.remote.model.filelist;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.milevo.toast.file.network.JsonUtil;

public class StorageSummary implements Parcelable {
    @SerializedName("objectName")
    private String objectName;

    @SerializedName("totalSize")
    private Long totalSize;

    @SerializedName("usageSize")
    private Long usageSize;

    @SerializedName("iconType")
    private String iconType;

    @SerializedName("directory")
    private String directory;

    @SerializedName("storageName")
    private String storageName;


    /**
     * Two summaries are equal when both objectName and directory match by String.equals, whatever
     * their sizes, icon type or storage name. For example, the same object and directory with
     * different usage sizes compare equal. Anything that is not a StorageSummary, including null,
     * goes to Object.equals and so compares unequal.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof StorageSummary) {
            StorageSummary other = (StorageSummary) obj;
            return this.objectName.equals(other.getObjectName()) && this.directory.equals(other.getDirectory());
        } else {
            return super.equals(obj);
        }
    }

    public String getDirectory() {
        return directory;
    }

    public String getIconType() {
        return iconType;
    }

    public String getObjectName() {
        return objectName;
    }

    public String getStorageName() {
        return storageName;
    }

    public Long getTotalSize() {
        return totalSize;
    }

    public Long getUsageSize() {
        return usageSize;
    }

    public void setDirectory(String directory) {
        this.directory = directory;
    }

    public void setIconType(String iconType) {
        this.iconType = iconType;
    }

    public void setObjectName(String objectName) {
        this.objectName = objectName;
    }

    public void setStorageName(String storageName) {
        this.storageName = storageName;
    }

    public void setTotalSize(Long totalSize) {
        this.totalSize = totalSize;
    }

    public void setUsageSize(Long usageSize) {
        this.usageSize = usageSize;
    }

    @Override
    public String toString() {
        return JsonUtil.toJson(this);
    }

    @Override
    public int describeContents() {
        return 0;
    }
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The order is objectName, totalSize, usageSize, iconType, directory, then storageName.
        // createFromParcel must read the same sequence, because a Parcel carries no field names.
        parcel.writeString(getObjectName());
        parcel.writeLong(getTotalSize());
        parcel.writeLong(getUsageSize());
        parcel.writeString(getIconType());
        parcel.writeString(getDirectory());
        parcel.writeString(getStorageName());
    }
    public static final Parcelable.Creator<StorageSummary> CREATOR = new Parcelable.Creator<StorageSummary>() {

        @Override
        public StorageSummary createFromParcel(Parcel parcel) {

            StorageSummary info = new StorageSummary();
            info.setObjectName(parcel.readString());
            // The sizes come back as primitive longs and are boxed into the Long fields.
            info.setTotalSize(parcel.readLong());
            info.setUsageSize(parcel.readLong());
            info.setIconType(parcel.readString());
            info.setDirectory(parcel.readString());
            info.setStorageName(parcel.readString());

            return info;
        }

        @Override
        public StorageSummary[] newArray(int i) {
            return new StorageSummary[i];
        }
    };
}
