/*
 * Holds one gather view type together with its count, filled by Gson through the serialized names
 * and carried between Android components as a Parcelable. writeToParcel and CREATOR must keep the
 * same field order, string then int, or the values read back shift into the wrong fields.
 */
package com.milevo.toast.file.model.object.gather;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class DriveGatherCount implements Parcelable {
    @SerializedName("gatherViewType")
    private String gatherViewType;

    @SerializedName("count")
    private int count;

    @Override
    public int describeContents() {
        // Zero means the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(getGatherViewType());
        dest.writeInt(getCount());
    }

    /**
     * Reads back in the order writeToParcel wrote: gather view type first, then count.
     */
    public static final Creator<DriveGatherCount> CREATOR = new Creator<DriveGatherCount>() {
        @Override
        public DriveGatherCount createFromParcel(Parcel source) {
            DriveGatherCount result = new DriveGatherCount();
            result.setGatherViewType(source.readString());
            result.setCount(source.readInt());
            return result;
        }

        @Override
        public DriveGatherCount[] newArray(int size) {
            return new DriveGatherCount[size];
        }
    };
    /**
     * Returns the one shared static CREATOR instance.
     */
    public static Creator<DriveGatherCount> getCreator() {
        return CREATOR;
    }

    public int getCount() {
        return count;
    }

    public String getGatherViewType() {
        return gatherViewType;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setGatherViewType(String gatherViewType) {
        this.gatherViewType = gatherViewType;
    }
}
