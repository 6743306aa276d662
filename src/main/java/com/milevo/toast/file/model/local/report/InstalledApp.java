/*
 * Describes one installed app for a report list: its label, package name, last-used time and total
 * size. Gson maps the JSON names to the fields, the package name is the list key, and the values
 * can be passed through a Parcel.
 */
package com.milevo.toast.file.model.local.report;

import android.os.Parcel;
import android.os.Parcelable;

import app.list.item.KeyedListItem;

import com.google.gson.annotations.SerializedName;

public class InstalledApp extends KeyedListItem implements Parcelable
{
    @SerializedName("appName")
    private String appName;
    @SerializedName("packageName")
    private String packageName;
    @SerializedName("lastTimeUsed")
    private long lastTimeUsed;
    @SerializedName("totalSize")
    private long totalSize;

    public InstalledApp() {}

    public String getAppName()
    {
        return appName;
    }

    @Override
    public String getKey()
    {
        // Items are keyed by package name, so two entries with the same package share a key.
        return getPackageName();
    }

    public long getLastTimeUsed()
    {
        return lastTimeUsed;
    }

    public String getPackageName()
    {
        return packageName;
    }

    public long getTotalSize()
    {
        return totalSize;
    }

    public void setAppName(String appName)
    {
        this.appName = appName;
    }

    /**
     * Takes a boxed Long and unboxes it on assignment, so passing null throws.
     */
    public void setLastTimeUsed(Long lastTimeUsed)
    {
        this.lastTimeUsed = lastTimeUsed;
    }

    public void setPackageName(String packageName)
    {
        this.packageName = packageName;
    }

    public void setTotalSize(long totalSize)
    {
        this.totalSize = totalSize;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // The write order is package, name, size, then last-used. The Parcel constructor must read
        // in exactly this order.
        dest.writeString(packageName);
        dest.writeString(appName);
        dest.writeLong(totalSize);
        dest.writeLong(lastTimeUsed);
    }

    protected InstalledApp(Parcel in)
    {
        packageName = in.readString();
        appName = in.readString();
        totalSize = in.readLong();
        lastTimeUsed = in.readLong();
    }

    /**
     * Lets Android rebuild instances from a Parcel through the protected constructor.
     */
    public static final Creator<InstalledApp> CREATOR = new Creator<InstalledApp>()
    {
        @Override
        public InstalledApp createFromParcel(Parcel source)
        {
            return new InstalledApp(source);
        }

        @Override
        public InstalledApp[] newArray(int size)
        {
            return new InstalledApp[size];
        }
    };
}
