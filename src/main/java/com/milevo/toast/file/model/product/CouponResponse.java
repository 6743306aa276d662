/*
 * Holds a coupon reply: a total count and a list of Coupon items, filled by Gson from the
 * "totalCount" and "list" keys and passed between Android components as a Parcelable.
 * writeToParcel and the Parcel constructor must keep the same order, the int first and then the
 * list.
 */
package com.milevo.toast.file.model.product;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class CouponResponse implements Parcelable {

    /**
     * Taken from the reply as given; nothing here checks it against the size of coupons.
     */
    @SerializedName("totalCount")
    private int totalCount;

    @SerializedName("list")
    private List<Coupon> coupons;

    public static final Creator<CouponResponse> CREATOR = new Creator<CouponResponse>() {
        @Override
        public CouponResponse createFromParcel(Parcel in) {
            return new CouponResponse(in);
        }

        @Override
        public CouponResponse[] newArray(int size) {
            return new CouponResponse[size];
        }
    };

    public CouponResponse() {
    }

    public List<Coupon> getCoupons() {
        return coupons;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setCoupons(List<Coupon> coupons) {
        this.coupons = coupons;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(totalCount);
        parcel.writeList(coupons);
    }

    /**
     * Reads in the order writeToParcel wrote, the count and then the list; the Coupon class loader
     * lets readList rebuild each type-tagged entry, and it appends them to the fresh list.
     */
    protected CouponResponse(Parcel in) {
        totalCount = in.readInt();

        coupons = new ArrayList();
        in.readList(coupons, Coupon.class.getClassLoader());
    }
}
