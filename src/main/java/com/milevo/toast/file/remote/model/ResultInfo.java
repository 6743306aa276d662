/*
 * Holds a success flag and an optional ErrorDetail, mapped by Gson and passed as a Parcelable.
 */
package com.milevo.toast.file.remote.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class ResultInfo implements Parcelable {

    @SerializedName("isSuccessful")
    private Boolean isSuccessful;
    @SerializedName("errorDetail")
    private ErrorDetail errorDetail;

    // Getters
    public Boolean getIsSuccessful() { return isSuccessful; }
    public ErrorDetail getErrorDetail() { return errorDetail; }

    // Setters
    public void setIsSuccessful(Boolean isSuccessful) { this.isSuccessful = isSuccessful; }
    public void setErrorDetail(ErrorDetail errorDetail) { this.errorDetail = errorDetail; }

    // Parcel
    public static final Parcelable.Creator<ResultInfo> CREATOR = new Parcelable.Creator<ResultInfo>() {
        @Override
        public ResultInfo createFromParcel(Parcel in) {
            final ResultInfo info = new ResultInfo();

            // The success flag arrives as a one-element boolean array, matching writeToParcel, so
            // the reader allocates length 1.
            boolean[] checked = new boolean[1];
            in.readBooleanArray(checked);
            info.setIsSuccessful(checked[0]);

            info.setErrorDetail((ErrorDetail) in.readParcelable(ErrorDetail.class.getClassLoader()));
            return info;
        }

        @Override
        public ResultInfo[] newArray(int size) {
            return new ResultInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // getIsSuccessful is unboxed into the array, so isSuccessful must be set before parceling.
        // errorDetail is written with writeParcelable using the caller's flags and read back with
        // ErrorDetail's class loader.
        out.writeBooleanArray(new boolean[]{ this.getIsSuccessful() });
        out.writeParcelable(this.getErrorDetail(), flags);
    }
}
