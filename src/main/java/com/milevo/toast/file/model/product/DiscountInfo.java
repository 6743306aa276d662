/*
 * Describes one discount by id, coupon name and start and end timestamps, mapped by Gson from JSON
 * keys of the same names and passed between Android components as a Parcelable. The fields are
 * public and are also reachable through getters and setters. writeToParcel and the Parcel
 * constructor must stay in step: two strings, then two longs, in the same order.
 */
package com.milevo.toast.file.model.product;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class DiscountInfo implements Parcelable {
    @SerializedName("usageDiscountId")
    public String usageDiscountId;

    @SerializedName("couponName")
    public String couponName;

    /**
     * Primitive long, so it reads 0 until it is set or filled from JSON; the same holds for the
     * end timestamp.
     */
    @SerializedName("discountStartTimestamp")
    public long discountStartTimestamp;

    @SerializedName("discountEndTimestamp")
    public long discountEndTimestamp;

    public DiscountInfo() {
    }

    public String getCouponName() {
        return couponName;
    }

    public long getDiscountEndTimestamp() {
        return discountEndTimestamp;
    }

    public long getDiscountStartTimestamp() {
        return discountStartTimestamp;
    }

    public String getUsageDiscountId() {
        return usageDiscountId;
    }

    public void setCouponName(String couponName) {
        this.couponName = couponName;
    }

    public void setDiscountEndTimestamp(long discountEndTimestamp) {
        this.discountEndTimestamp = discountEndTimestamp;
    }

    public void setDiscountStartTimestamp(long discountStartTimestamp) {
        this.discountStartTimestamp = discountStartTimestamp;
    }

    public void setUsageDiscountId(String usageDiscountId) {
        this.usageDiscountId = usageDiscountId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(usageDiscountId);
        parcel.writeString(couponName);
        parcel.writeLong(discountStartTimestamp);
        parcel.writeLong(discountEndTimestamp);
    }

    public static final Creator<DiscountInfo> CREATOR = new Creator<DiscountInfo>() {
        @Override
        public DiscountInfo createFromParcel(Parcel in) {
            return new DiscountInfo(in);
        }

        @Override
        public DiscountInfo[] newArray(int size) {
            return new DiscountInfo[size];
        }
    };

    /**
     * Reads back exactly what writeToParcel wrote, in the same order; swapping any two reads would
     * put the coupon name into the id or mix up start and end.
     */
    protected DiscountInfo(Parcel in) {
        usageDiscountId = in.readString();
        couponName = in.readString();
        discountStartTimestamp = in.readLong();
        discountEndTimestamp = in.readLong();
    }
}
