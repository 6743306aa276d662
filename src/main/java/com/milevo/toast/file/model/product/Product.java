/*
 * Models a product with an id, a group code, a price and a list of ProductInstance entries, plus a
 * name held by the AbstractProduct parent, mapped from JSON by Gson and sent between Android
 * components as a Parcelable. It also defines string constants for category ids and group codes.
 * The parcel layout is id, name, group code, the price as a tagged value, then the instance list,
 * and the CREATOR reads them back in that order through the setters.
 */
package com.milevo.toast.file.model.product;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.milevo.toast.file.network.JsonUtil;

import java.util.ArrayList;
import java.util.List;

public class Product extends AbstractProduct implements Parcelable {
    public static final Creator<Product> CREATOR = new Creator<Product>() {
        @Override
        public Product createFromParcel(Parcel in) {
            Product product = new Product();
            product.setProductId(in.readString());
            product.setProductName(in.readString());
            product.setProductGroupCode(in.readString());
            // written with writeValue, so read back as a value
            product.setProductPrice((Long) in.readValue(Long.class.getClassLoader()));

            // readList adds entries to the list it is given, and the ProductInstance class loader
            // lets it rebuild each entry that writeList tagged with its class.
            List<ProductInstance> productInstances = new ArrayList<>();
            in.readList(productInstances, ProductInstance.class.getClassLoader());

            product.setProductInstances(productInstances);

            return product;
        }

        @Override
        public Product[] newArray(int size) {
            return new Product[size];
        }
    };
    public static final String CATEGORY_ID_STORAGE = "C-WS";
    public static final String CATEGORY_ID_DRIVE = "C-CW";
    /**
     * Begins with the storage category id C-WS, followed by 000.
     */
    public static final String STORAGE_BASIC_ID = "C-WS000";
    public static final String CATEGORY_ID_DEVICE = "C-CD";

    public static final String GROUP_STORAGE = "STORAGE";
    public static final String GROUP_DRIVE = "DRIVE";
    public static final String GROUP_FILE = "FILE";
    public static final String GROUP_DEVICE = "DEVICE";

    @SerializedName("productGroupCode")
    private String productGroupCode;

    @SerializedName("productId")
    private String productId;

    @SerializedName("productPrice")
    private Long productPrice = 0L;

    @SerializedName("productFormationList")
    private List<ProductInstance> productInstances = new ArrayList<>();

    public static Creator<Product> getCreator() {
        return CREATOR;
    }

    public String getProductGroupCode() {
        return productGroupCode;
    }

    public String getProductId() {
        return productId;
    }

    public List<ProductInstance> getProductInstances() {
        return productInstances;
    }

    public Long getProductPrice() {
        return productPrice;
    }

    public void setProductGroupCode(String productGroupCode) {
        this.productGroupCode = productGroupCode;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setProductInstances(List<ProductInstance> productInstances) {
        this.productInstances = productInstances;
    }

    public void setProductPrice(Long productPrice) {
        this.productPrice = productPrice;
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
        parcel.writeString(getProductId());
        parcel.writeString(getProductName());
        parcel.writeString(getProductGroupCode());
        // The price is a Long that may be null, so it goes through writeValue; writeLong would
        // unbox it and throw.
        parcel.writeValue(getProductPrice());
        parcel.writeList(getProductInstances());
    }
}
