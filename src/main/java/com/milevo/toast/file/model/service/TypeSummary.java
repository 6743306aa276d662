package com.milevo.toast.file.model.service;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.milevo.toast.file.common.util.StringUtils;

/**
 * Count and total size for one category of Summary. Both values travel through the parcel as
 * longs.
 */
public class TypeSummary implements Parcelable {
    public static final Parcelable.Creator<TypeSummary> CREATOR = new Parcelable.Creator<TypeSummary>() {
        // Reads totalCount before totalSize, the order writeToParcel writes them. Swapping either
        // side silently exchanges the two values.
        @Override public TypeSummary createFromParcel(Parcel source) {
            TypeSummary m = new TypeSummary();
            m.setTotalCount(source.readLong());
            m.setTotalSize(source.readLong());
            return m;
        }

        @Override public TypeSummary[] newArray(int size) {
            return new TypeSummary[size];
        }
    };

    @SerializedName("totalCount")
    private long totalCount = 0;

    @SerializedName("totalSize")
    private long totalSize = 0;

    /**
     * gets CREATOR.
     *
     * @return CREATOR
     */
    public static Parcelable.Creator<TypeSummary> getCreator() {
        return CREATOR;
    }

    /**
     * gets human size of total size.
     *
     * @return humanSize
     */
    public String getHumanSize() {
        // Formats totalSize for display through StringUtils, passing "0KB" as the default text.
        String humanSize = StringUtils.formatFileSizeOrDefault(totalSize, "0KB");
        return humanSize;
    }

    /**
     * gets total file count in type.
     *
     * @return totalCount
     */
    public long getTotalCount() {
        return totalCount;
    }

    /**
     * gets total file size in type.
     *
     * @return totalSize
     */
    public long getTotalSize() {
        return totalSize;
    }

    /**
     * sets totalCount.
     *
     * @param totalCount totalCount
     */
    public void setTotalCount(long totalCount) {
        this.totalCount = totalCount;
    }

    /**
     * sets totalSize.
     *
     * @param totalSize totalSize
     */
    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }

    @Override public int describeContents() {
        return 0;
    }

    @Override public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(getTotalCount());
        dest.writeLong(getTotalSize());
    }

}
