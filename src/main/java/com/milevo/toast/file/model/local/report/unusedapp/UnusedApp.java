/*
 * Holds one app entry with its package, label, size, last-use time and a selection flag. Gson maps
 * the fields by the listed keys, and writeToParcel and the Parcel constructor move it between
 * Android components, writing and reading the five values in the same order.
 */
package com.milevo.toast.file.model.local.report.unusedapp;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class UnusedApp implements Parcelable {
    @SerializedName("totalSize")
    private long totalSize;
    @SerializedName("packageName")
    private String packageName;
    @SerializedName("appName")
    private String appName;
    /**
     * The JSON key starts with a capital L like the field itself; the boxed Long can hold null,
     * unlike totalSize.
     */
    @SerializedName("LastTimeUsed")
    private Long LastTimeUsed;
    /**
     * Starts false and is both serialized and parcelled, so a selection survives the transfer.
     */
    @SerializedName("isSelected")
    private boolean isSelected = false;

    public UnusedApp() {
    }

    public String getAppName() {
        return appName;
    }

    public Long getLastTimeUsed() {
        return LastTimeUsed;
    }

    public String getPackageName() {
        return packageName;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setLastTimeUsed(Long lastTimeUsed) {
        LastTimeUsed = lastTimeUsed;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.packageName);
        dest.writeString(this.appName);
        dest.writeLong(this.totalSize);
        // writeValue tags the value before writing it, so a null LastTimeUsed round-trips as null
        // instead of failing on unboxing.
        dest.writeValue(this.LastTimeUsed);
        // The flag travels as byte 1 or 0 and is read back as true for any non-zero byte.
        dest.writeByte(this.isSelected ? (byte) 1 : (byte) 0);
    }

    protected UnusedApp(Parcel in) {
        this.packageName = in.readString();
        this.appName = in.readString();
        this.totalSize = in.readLong();
        this.LastTimeUsed = (Long) in.readValue(Long.class.getClassLoader());
        this.isSelected = in.readByte() != 0;
    }

    public static final Parcelable.Creator<UnusedApp> CREATOR = new Parcelable.Creator<UnusedApp>() {
        @Override
        public UnusedApp createFromParcel(Parcel source) {
            return new UnusedApp(source);
        }

        @Override
        public UnusedApp[] newArray(int size) {
            return new UnusedApp[size];
        }
    };
}
