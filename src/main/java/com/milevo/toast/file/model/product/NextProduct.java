/*
 * Holds a product id, a product name kept by the AbstractProduct parent, and a usage start
 * timestamp, mapped from JSON by Gson and sent between Android components as a Parcelable.
 */
package com.milevo.toast.file.model.product;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class NextProduct extends AbstractProduct implements Parcelable{
    @SerializedName("productId")
    private String productId;

    @SerializedName("usageStartTimestamp")
    private long usageStartTimestamp = -1;

    public static Creator<NextProduct> getCreator() {
        return CREATOR;
    }

    public String getProductId() {
        return productId;
    }

    public long getUsageStartTimestamp() {
        return usageStartTimestamp;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setUsageStartTimestamp(long usageStartTimestamp) {
        this.usageStartTimestamp = usageStartTimestamp;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(getProductId());
        parcel.writeString(getProductName());
        parcel.writeLong(getUsageStartTimestamp());
    }

    /**
     * Builds the object through its setters, reading id, name and start time in the same order
     * writeToParcel wrote them; the name goes through the parent's setter because the field is not
     * declared here.
     */
    public static final Creator<NextProduct> CREATOR = new Creator<NextProduct>() {
        @Override
        public NextProduct createFromParcel(Parcel in) {
            NextProduct product = new NextProduct();
            product.setProductId(in.readString());
            product.setProductName(in.readString());
            product.setUsageStartTimestamp(in.readLong());
            return product;
        }

        @Override
        public NextProduct[] newArray(int size) {
            return new NextProduct[size];
        }
    };
}
