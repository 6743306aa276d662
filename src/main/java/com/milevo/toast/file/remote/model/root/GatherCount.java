/*
 * Pairs a type string with a count, parsed from the JSON keys type and count and passed between
 * components as a Parcel. The parcel layout is type followed by count, and CREATOR reads them in
 * that order.
 */
package com.milevo.toast.file.remote.model.root;

import android.os.Parcel;

import com.google.gson.annotations.SerializedName;
import com.milevo.toast.file.network.JsonUtil;
import com.milevo.toast.file.remote.model.IPayload;

public class GatherCount implements IPayload {

    public static final Creator<GatherCount> CREATOR = new Creator<GatherCount>() {
        @Override
        public GatherCount createFromParcel(Parcel in) {
            GatherCount gatherCount = new GatherCount();
            gatherCount.setType(in.readString());
            gatherCount.setCount(in.readInt());
            return gatherCount;
        }

        @Override
        public GatherCount[] newArray(int size) {
            return new GatherCount[size];
        }
    };

    @SerializedName("type")
    private String type;

    /**
     * Boxed so an absent JSON key stays null; writeToParcel unboxes it, so a null count throws
     * NullPointerException when parceled.
     */
    @SerializedName("count")
    private Integer count;

    public GatherCount() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeString(getType());
        dest.writeInt(getCount());
    }

    public Integer getCount() {
        return count;
    }

    public String getType() {
        return type;
    }

    public void setCount(final Integer count) {
        this.count = count;
    }

    public void setType(final String type) {
        this.type = type;
    }

    /**
     * Returns the JSON form via JsonUtil.
     */
    @Override
    public String toString() {
        return JsonUtil.toJson(this);
    }

}
