/*
 * Wraps a list of DiscountInfo entries with a total count, filled by Gson from the "totalCount"
 * and "list" keys and sent between Android components as a Parcelable. It follows the same parcel
 * layout as CouponResponse: the count is written first, then the list.
 */
package com.milevo.toast.file.model.product;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class DiscountInfoResponse implements Parcelable {

    @SerializedName("totalCount")
    private int totalCount;

    @SerializedName("list")
    private List<DiscountInfo> discountInfos;

    public static final Creator<DiscountInfoResponse> CREATOR = new Creator<DiscountInfoResponse>() {
        @Override
        public DiscountInfoResponse createFromParcel(Parcel in) {
            return new DiscountInfoResponse(in);
        }

        @Override
        public DiscountInfoResponse[] newArray(int size) {
            return new DiscountInfoResponse[size];
        }
    };

    public DiscountInfoResponse() {
    }

    public List<DiscountInfo> getDiscountInfos() {
        return discountInfos;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setDiscountInfos(List<DiscountInfo> discountInfos) {
        this.discountInfos = discountInfos;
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
        // writeList tags each entry with its class, so the reader has to supply a class loader
        // that can find DiscountInfo.
        parcel.writeList(discountInfos);
    }

    protected DiscountInfoResponse(Parcel in) {
        totalCount = in.readInt();

        // Starts from a new empty list because readList adds the read entries to the list it is
        // given.
        discountInfos = new ArrayList();
        in.readList(discountInfos, DiscountInfo.class.getClassLoader());
    }
}
