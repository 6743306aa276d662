/*
 * Carries a list of UsageInstanceLimit entries read by Gson from the "usageInstanceLimits" key and
 * passed between Android components as a Parcelable.
 */
package com.milevo.toast.file.model.product;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class OverLimit implements Parcelable {

    @SerializedName("usageInstanceLimits")
    private List<UsageInstanceLimit> usageInstanceLimits = new ArrayList<UsageInstanceLimit>();

    public OverLimit() {
    }

    public List<UsageInstanceLimit> getUsageInstanceLimits() {
        return usageInstanceLimits;
    }

    public void setUsageInstanceLimits(List<UsageInstanceLimit> usageInstanceLimits) {
        this.usageInstanceLimits = usageInstanceLimits;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // writeTypedList stores the entries without class names, so the reader must use the
        // matching CREATOR instead of a class loader.
        parcel.writeTypedList(usageInstanceLimits);
    }

    public static final Parcelable.Creator<OverLimit> CREATOR
            = new Parcelable.Creator<OverLimit>() {
        public OverLimit createFromParcel(Parcel parcel) {
            return new OverLimit(parcel);
        }

        public OverLimit[] newArray(int size) {
            return new OverLimit[size];
        }
    };

    protected OverLimit(Parcel in) {
        usageInstanceLimits = in.createTypedArrayList(UsageInstanceLimit.CREATOR);
    }
}
