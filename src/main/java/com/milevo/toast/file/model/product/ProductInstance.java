/*
 * Describes one entry of a product's formation list as a supply type code and a numeric value,
 * mapped from JSON by Gson, printed through JsonUtil.toJson and sent as a Parcelable. Product
 * writes its list of these with writeList, so each entry is tagged with its class and rebuilt by
 * this CREATOR.
 */
package com.milevo.toast.file.model.product;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.milevo.toast.file.network.JsonUtil;

public class ProductInstance implements Parcelable {

    @SerializedName("supplyTypeCode")
    private String supplyTypeCode;

    /**
     * A boxed Long that defaults to 0 but can still be set to null, which is why it is parceled
     * with writeValue.
     */
    @SerializedName("supplyTypeValue")
    private Long supplyTypeValue = 0L;

    /**
     * An instance method, unlike the static getCreator of Product and NextProduct, so calling it
     * needs an existing object.
     */
    public Creator<ProductInstance> getCreator() {
        return CREATOR;
    }

    public String getSupplyTypeCode() {
        return supplyTypeCode;
    }

    public Long getSupplyTypeValue() {
        return supplyTypeValue;
    }

    public void setSupplyTypeCode(String supplyTypeCode) {
        this.supplyTypeCode = supplyTypeCode;
    }

    public void setSupplyTypeValue(Long supplyTypeValue) {
        this.supplyTypeValue = supplyTypeValue;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return JsonUtil.toJson(this);
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(getSupplyTypeCode());
        parcel.writeValue(getSupplyTypeValue());
    }

    public static final Creator<ProductInstance> CREATOR = new Creator<ProductInstance>() {
        @Override
        public ProductInstance createFromParcel(Parcel in) {
            ProductInstance instance = new ProductInstance();
            instance.setSupplyTypeCode(in.readString());
            // written with writeValue, so read back as a value
            instance.setSupplyTypeValue((Long) in.readValue(Long.class.getClassLoader()));
            return instance;
        }

        @Override
        public ProductInstance[] newArray(int size) {
            return new ProductInstance[size];
        }
    };
}
