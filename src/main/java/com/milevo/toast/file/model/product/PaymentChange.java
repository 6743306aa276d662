/*
 * Holds a single popup URL, filled by Gson from the "popupUrl" key and passed between Android
 * components as a Parcelable whose parcel form is just that one string.
 */
package com.milevo.toast.file.model.product;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class PaymentChange implements Parcelable {

    @SerializedName("popupUrl")
    private String popupUrl;

    public PaymentChange() {
    }

    public static final Creator<PaymentChange> CREATOR = new Creator<PaymentChange>() {
        @Override
        public PaymentChange createFromParcel(Parcel in) {
            return new PaymentChange(in);
        }

        @Override
        public PaymentChange[] newArray(int size) {
            return new PaymentChange[size];
        }
    };

    public String getPopupUrl() {
        return popupUrl;
    }

    public void setPopupUrl(String popupUrl) {
        this.popupUrl = popupUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(popupUrl);
    }

    /**
     * Reads the only value writeToParcel writes; readString gives back null if a null was written.
     */
    protected PaymentChange(Parcel in) {
        popupUrl = in.readString();
    }
}
