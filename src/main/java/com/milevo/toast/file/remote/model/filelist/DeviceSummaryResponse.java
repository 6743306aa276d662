/*
 * Holds a device storage summary: overall total and used sizes, per-storage StorageSummary entries
 * and GatherCount entries, filled by Gson through the @SerializedName keys or rebuilt from a
 * Parcel. The two per-type helpers scan the storage list and add up the sizes of entries whose
 * icon type matches, so they give meaningful results only after setStorageSummarys or
 * deserialization has filled that list. Writing to a Parcel and reading back through CREATOR
 * follow one fixed field order.
 */
package com.milevo.toast.file.remote.model.filelist;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;
import com.milevo.toast.file.network.JsonUtil;
import com.milevo.toast.file.remote.model.IPayload;
import com.milevo.toast.file.remote.model.root.GatherCount;

import java.util.ArrayList;

public class DeviceSummaryResponse implements IPayload {
    @SerializedName("totalSize")
    private Long totalSize;

    @SerializedName("usageSize")
    private Long usageSize;

    @SerializedName("storageSummaryList")
    private ArrayList<StorageSummary> storageSummarys;

    @SerializedName("gatherCountList")
    private ArrayList<GatherCount> gatherCounts;

    public ArrayList<GatherCount> getGatherCounts() {
        return gatherCounts;
    }

    public ArrayList<StorageSummary> getStorageSummarys() {
        return storageSummarys;
    }

    public Long getTotalSize() {
        return totalSize;
    }

    /**
     * Sums totalSize over storage entries whose icon type equals type exactly, using
     * case-sensitive String.equals. For example, with entries typed "a" of 10 and 20 and one typed
     * "b" of 5, asking for "a" gives 30. A null list or no match yields 0, boxed as a Long, unlike
     * the primitive long of getUsageSizeInTargetType.
     */
    public Long getTotalSizeInTargetType(@NonNull String type) {
        Long value = Long.valueOf(0);
        if (storageSummarys == null) return value;
        for (StorageSummary summary : storageSummarys) {
            if (summary.getIconType().equals(type)) {
                value += summary.getTotalSize();
            }
        }
        return value;
    }

    public Long getUsageSize() {
        return usageSize;
    }

    /**
     * Uses the same matching and summing as getTotalSizeInTargetType, but over usageSize, and
     * returns a primitive long that starts at 0.
     */
    public long getUsageSizeInTargetType(@NonNull String type) {
        long value = 0L;
        if (storageSummarys == null) return value;
        for (StorageSummary summary : storageSummarys) {
            if (summary.getIconType().equals(type)) {
                value += summary.getUsageSize();
            }
        }
        return value;
    }

    /**
     * Only the two overall sizes are checked, so either list may still be null when this returns
     * true.
     */
    public boolean hasRequiredData() {
        return (totalSize != null && usageSize != null);
    }

    public void setGatherCounts(ArrayList<GatherCount> gatherCounts) {
        this.gatherCounts = gatherCounts;
    }

    public void setStorageSummarys(ArrayList<StorageSummary> summaryInfos) {
        this.storageSummarys = summaryInfos;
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
        // The order is totalSize, usageSize, storage list, then gather list. createFromParcel
        // reads in the same order, so a new field must go into both at the same position.
        parcel.writeLong(getTotalSize());
        parcel.writeLong(getUsageSize());
        parcel.writeList(getStorageSummarys());
        parcel.writeList(getGatherCounts());
    }
    public static final Parcelable.Creator<DeviceSummaryResponse> CREATOR = new Parcelable.Creator<DeviceSummaryResponse>() {

        @Override
        public DeviceSummaryResponse createFromParcel(Parcel parcel) {

            DeviceSummaryResponse info = new DeviceSummaryResponse();
            info.setTotalSize(parcel.readLong());
            info.setUsageSize(parcel.readLong());
            // Each list is read into a fresh ArrayList, so a restored object always holds non-null
            // lists.
            ArrayList<StorageSummary> summaryInfos = new ArrayList<>();
            parcel.readList(summaryInfos, StorageSummary.class.getClassLoader());
            info.setStorageSummarys(summaryInfos);

            ArrayList<GatherCount> gatherCounts = new ArrayList<>();
            parcel.readList(gatherCounts, GatherCount.class.getClassLoader());
            info.setGatherCounts(gatherCounts);

            return info;
        }

        @Override
        public DeviceSummaryResponse[] newArray(int i) {
            return new DeviceSummaryResponse[i];
        }
    };
}
