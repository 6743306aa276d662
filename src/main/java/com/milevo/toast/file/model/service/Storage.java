/*
 * Carries storage quota figures (limit, usage, trash usage and a preformatted percentage string)
 * for Gson by the serialized names and for Android Parcel transfer. CREATOR rebuilds an instance
 * through the setters in the same order writeToParcel writes the getters, so the two sequences
 * must stay aligned.
 */
package com.milevo.toast.file.model.service;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.milevo.toast.file.network.JsonUtil;

public class Storage implements Parcelable {
    public static final Parcelable.Creator<Storage> CREATOR = new Parcelable.Creator<Storage>() {
        @Override public Storage createFromParcel(Parcel source) {
            // Starts from the defaults and overwrites each field with the next Parcel value: three
            // longs, then the percentage string.
            Storage S = new Storage();
            S.setLimit(source.readLong());
            S.setUsage(source.readLong());
            S.setTrashUsage(source.readLong());
            S.setUsagePercentage(source.readString());
            return S;
        }

        @Override public Storage[] newArray(int size) {
            return new Storage[size];
        }
    };

    @SerializedName("limit")
    private long limit = 0;

    @SerializedName("usage")
    private long usage = 0;

    @SerializedName("trashUsage")
    private long trashUsage = 0;

    /**
     * Held as display text rather than a number; it defaults to "0%", and nothing in this class
     * derives it from usage and limit.
     */
    @SerializedName("usagePercentage")
    private String usagePercentage = "0%";

    /**
     * gets CREATOR
     *
     * @return CREATOR
     */
    public static Parcelable.Creator<Storage> getCreator() {
        return CREATOR;
    }

    /**
     * gets limit
     *
     * @return limit
     */
    public long getLimit() {
        return limit;
    }

    /**
     * gets trashUsage
     *
     * @return trashUsage
     */
    public long getTrashUsage() {
        return trashUsage;
    }

    /**
     * gets usage
     *
     * @return usage
     */
    public long getUsage() {
        return usage;
    }

    /**
     * gets usagePercentage
     *
     * @return usagePercentage
     */
    public String getUsagePercentage() {
        return usagePercentage;
    }

    /**
     * sets limit
     *
     * @param limit limit
     */
    public void setLimit(long limit) {
        this.limit = limit;
    }

    /**
     * sets trashUsage
     *
     * @param trashUsage trashUsage
     */
    public void setTrashUsage(long trashUsage) {
        this.trashUsage = trashUsage;
    }

    /**
     * sets usage
     *
     * @param usage usage
     */
    public void setUsage(long usage) {
        this.usage = usage;
    }

    /**
     * sets usagePercentage
     *
     * @param usagePercentage usagePercentage
     */
    public void setUsagePercentage(String usagePercentage) {
        this.usagePercentage = usagePercentage;
    }

    /**
     * Delegates to JsonUtil, so the output follows that helper's JSON form.
     */
    @Override public String toString() {
        return JsonUtil.toJson(this);
    }

    @Override public int describeContents() {
        return 0;
    }

    /**
     * Writes the three longs before the string; createFromParcel depends on this exact order.
     */
    @Override public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(getLimit());
        dest.writeLong(getUsage());
        dest.writeLong(getTrashUsage());
        dest.writeString(getUsagePercentage());
    }
}
