/*
 * Groups one app's cache files as a FileInfo list, together with package, app name, total size,
 * file count, an SD-card flag and a selection flag. Gson maps the JSON names to the fields, and
 * the whole object round-trips through a Parcel. isSelected starts false and is serialized like
 * the other fields.
 */
package com.milevo.toast.file.model.local.report.cachefolder;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.milevo.toast.file.remote.model.FileInfo;

import java.util.ArrayList;

public class CacheFolder implements Parcelable
{
    @SerializedName("list")
    private ArrayList<FileInfo> fileInfos;
    @SerializedName("packageName")
    private String packageName;
    @SerializedName("appName")
    private String appName;
    /**
     * totalSize and count are boxed, so they may be null when absent from the JSON.
     */
    @SerializedName("totalSize")
    private Long totalSize;
    @SerializedName("count")
    private Long count;
    @SerializedName("hasSDCard")
    private boolean hasSDCard;
    @SerializedName("isSelected")
    private boolean isSelected = false;

    public CacheFolder() {}

    public String getAppName()
    {
        return appName;
    }

    public Long getCount()
    {
        return count;
    }

    /**
     * Returns the stored list itself, so changes made by the caller change this folder.
     */
    public ArrayList<FileInfo> getFileInfos()
    {
        return fileInfos;
    }

    public String getPackageName()
    {
        return packageName;
    }

    public Long getTotalSize()
    {
        return totalSize;
    }

    public boolean hasSDCard() {
        return hasSDCard;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setAppName(String appName)
    {
        this.appName = appName;
    }

    public void setCount(Long count)
    {
        this.count = count;
    }

    public void setFileInfos(ArrayList<FileInfo> fileInfos)
    {
        this.fileInfos = fileInfos;
    }

    public void setHasSDCard(boolean hasSDCard) {
        this.hasSDCard = hasSDCard;
    }

    public void setPackageName(String packageName)
    {
        this.packageName = packageName;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public void setTotalSize(Long totalSize)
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
        // A null list is written as a marker, and createTypedArrayList reads it back as null.
        dest.writeTypedList(fileInfos);
        dest.writeString(packageName);
        dest.writeString(appName);
        // writeValue tags each value's type, so a null totalSize or count survives the round trip.
        dest.writeValue(totalSize);
        dest.writeValue(count);
        // Booleans go out as bytes 1 or 0 and come back as true for any non-zero byte.
        dest.writeByte(this.hasSDCard ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isSelected ? (byte) 1 : (byte) 0);
    }

    protected CacheFolder(Parcel in)
    {
        // Reads must follow writeToParcel's order field by field. Any mismatch shifts every later
        // field.
        fileInfos = in.createTypedArrayList(FileInfo.CREATOR);
        packageName = in.readString();
        appName = in.readString();
        totalSize = (Long)in.readValue(Long.class.getClassLoader());
        count = (Long)in.readValue(Long.class.getClassLoader());
        hasSDCard = in.readByte() != 0;
        isSelected = in.readByte() != 0;
    }

    /**
     * Lets Android rebuild instances from a Parcel through the protected constructor.
     */
    public static final Creator<CacheFolder> CREATOR = new Creator<CacheFolder>()
    {
        @Override
        public CacheFolder createFromParcel(Parcel source)
        {
            return new CacheFolder(source);
        }

        @Override
        public CacheFolder[] newArray(int size)
        {
            return new CacheFolder[size];
        }
    };
}
