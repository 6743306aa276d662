/*
 * Describes a payment method by name, number and a change timestamp, mapped from JSON by Gson and
 * sent between Android components as a Parcelable. toString renders the object through
 * JsonUtil.toJson. The parcel holds two strings and then a tagged value, and the CREATOR rebuilds
 * the object through its setters in that same order.
 */
package com.milevo.toast.file.model.product;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.milevo.toast.file.network.JsonUtil;

public class PaymentMethod implements Parcelable {

    @SerializedName("methodName")
    private String methodName;

    @SerializedName("methodNumber")
    private String methodNumber;

    @SerializedName("changeMethodTimestamp")
    private Long changeMethodTimestamp = 0L;

    public static Creator<PaymentMethod> getCreator() {
        return CREATOR;
    }

    public Long getChangeMethodTimestamp() {
        return changeMethodTimestamp;
    }

    public String getMethodName() {
        return methodName;
    }

    public String getMethodNumber() {
        return methodNumber;
    }

    public void setChangeMethodTimestamp(Long changeMethodTimestamp) {
        this.changeMethodTimestamp = changeMethodTimestamp;
    }

    public void setMethodName(String methodName) {
        this.methodName = methodName;
    }

    public void setMethodNumber(String methodNumber) {
        this.methodNumber = methodNumber;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(getMethodName());
        parcel.writeString(getMethodNumber());
        // writeValue is used because the field is a Long that may be null; writeLong would unbox
        // it and throw NullPointerException on null.
        parcel.writeValue(getChangeMethodTimestamp());
    }

    @Override
    public String toString() {
        return JsonUtil.toJson(this);
    }

    public static final Creator<PaymentMethod> CREATOR = new Creator<PaymentMethod>() {
        @Override
        public PaymentMethod createFromParcel(Parcel in) {
            PaymentMethod method = new PaymentMethod();
            method.setMethodName(in.readString());
            method.setMethodNumber(in.readString());
            // written with writeValue, so read back as a value
            method.setChangeMethodTimestamp((Long) in.readValue(Long.class.getClassLoader()));
            return method;
        }

        @Override
        public PaymentMethod[] newArray(int size) {
            return new PaymentMethod[size];
        }
    };
}
