/*
 * Describes one quota entry, made of a supply type code with its usage and limit, read from JSON
 * by Gson and carried through Android Parcels. The numeric fields are boxed so an absent value
 * stays null, and the getters turn null into 0. The nested SupplyType enum lets callers compare
 * the raw code string against the known types.
 */
package com.milevo.toast.file.model.service;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.milevo.toast.file.network.JsonUtil;

public class Usage implements Parcelable {
    public static final Parcelable.Creator<Usage> CREATOR = new Parcelable.Creator<Usage>() {
        @Override public Usage createFromParcel(Parcel source) {
            Usage m = new Usage();
            m.setSupplyTypeCode(source.readString());
            m.setUsage(source.readLong());
            m.setLimit(source.readLong());
            return m;
        }

        @Override public Usage[] newArray(int size) {
            return new Usage[size];
        }
    };
    /**
     * Boxed Long, null until set or filled from JSON; getLimit reports null as 0.
     */
    @SerializedName("limit")
    private Long limit;
    @SerializedName("supplyTypeCode")
    private String supplyTypeCode;
    @SerializedName("usage")
    private Long usage;

    /**
     * gets CREATOR.
     *
     * @return CREATOR
     */
    public static Parcelable.Creator<Usage> getCreator() {
        return CREATOR;
    }

    /**
     * gets limit data.
     *
     * @return limit
     */
    public long getLimit() {
        // Example: a JSON object without limit leaves the field null, and this returns 0.
        return limit == null ? 0L : limit;
    }

    /**
     * gets supply Type.
     *
     * @return supplyTypeCode
     */
    public String getSupplyTypeCode() {
        return supplyTypeCode;
    }

    /**
     * gets usage data.
     *
     * @return usage
     */
    public long getUsage() {
        return usage == null ? 0L : usage;
    }

    /**
     * sets limit data.
     *
     * @param limit limit
     */
    public void setLimit(long limit) {
        this.limit = limit;
    }

    /**
     * sets supplyType.
     *
     * @param supplyTypeCode supplyTypeCode
     */
    public void setSupplyTypeCode(String supplyTypeCode) {
        this.supplyTypeCode = supplyTypeCode;
    }

    /**
     * sets usage data.
     *
     * @param usage usage
     */
    public void setUsage(long usage) {
        this.usage = usage;
    }

    @Override public String toString() {
        return JsonUtil.toJson(this);
    }

    @Override public int describeContents() {
        return 0;
    }

    /**
     * Goes through the getters, so a null usage or limit is written as 0 and comes back as 0 after
     * createFromParcel; the difference between null and zero does not survive the Parcel. The
     * order is code, usage, limit, matching the reads in CREATOR.
     */
    @Override public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(getSupplyTypeCode());
        dest.writeLong(getUsage());
        dest.writeLong(getLimit());
    }

    public enum SupplyType {
        STORAGE, SHARE_TYPE_USER_CREATE_COUNT, SHARE_TYPE_USER_INV_COUNT, META_DRIVE_CONNECTION_COUNT, SHARE_TYPE_LINK_ACCESS_LIMIT, DEVICE_ACCESSIBLE_COUNT;

        // ==================================================
        // Public Methods
        // ==================================================
        public boolean equalTo(String supplyType) {
            // A null code matches no constant.
            if (supplyType == null) {
                return false;
            }

            SupplyType targetType = null;
            // valueOf needs the exact constant name, case included, so STORAGE.equalTo("STORAGE")
            // is true. For "storage" or an unknown code, valueOf throws and the method reports
            // false.
            try {
                targetType = SupplyType.valueOf(supplyType);
            } catch (Exception e) {
                return false;
            }

            return this.equals(targetType);
        }
    }
}
