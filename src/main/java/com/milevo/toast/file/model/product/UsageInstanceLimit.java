/*
 * Carries a usage limit for one supply type: whether it is exceeded, the limit value, and a
 * deletion timestamp. Gson maps the JSON keys onto the fields. Note that the key
 * dateTimeToBeDeletedTimestamp lands in the field dateTimeToBeDeleted. writeToParcel and the
 * protected Parcel constructor, called from CREATOR, move the four fields in one fixed order.
 */
package com.milevo.toast.file.model.product;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class UsageInstanceLimit implements Parcelable {

    @SerializedName("supplyTypeCode") private String supplyTypeCode;
    /**
     * These two fields are primitives, so JSON without these keys leaves them at false and 0, and
     * they can never be null. The setter for isOverLimit is named setOverLimit.
     */
    @SerializedName("isOverLimit") private boolean isOverLimit;
    @SerializedName("limit") private long limit;
    /**
     * Boxed, with no default, so it stays null when the JSON omits dateTimeToBeDeletedTimestamp.
     */
    @SerializedName("dateTimeToBeDeletedTimestamp") private Long dateTimeToBeDeleted;

    /**
     * 기본 생성자
     */
    public UsageInstanceLimit() {
        super();
    }

    public Long getDateTimeToBeDeleted() {
        return dateTimeToBeDeleted;
    }

    public long getLimit() {
        return limit;
    }

    public String getSupplyTypeCode() {
        return supplyTypeCode;
    }

    public boolean isOverLimit() {
        return isOverLimit;
    }

    public void setDateTimeToBeDeleted(Long dateTimeToBeDeleted) {
        this.dateTimeToBeDeleted = dateTimeToBeDeleted;
    }

    public void setLimit(long limit) {
        this.limit = limit;
    }

    public void setOverLimit(boolean isOverLimit) {
        this.isOverLimit = isOverLimit;
    }

    public void setSupplyTypeCode(String supplyTypeCode) {
        this.supplyTypeCode = supplyTypeCode;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The boolean goes out as a single byte, 1 for true and 0 for false, and the reader counts any
     * nonzero byte as true. limit is a primitive and uses writeLong, while the nullable timestamp
     * uses writeValue.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.supplyTypeCode);
        dest.writeByte(this.isOverLimit ? (byte) 1 : (byte) 0);
        dest.writeLong(this.limit);
        dest.writeValue(this.dateTimeToBeDeleted);
    }

    /**
     * Reads in the same order writeToParcel writes. dateTimeToBeDeleted is read with readValue, so
     * a null value stays null after unparcelling.
     */
    protected UsageInstanceLimit(Parcel in) {
        this.supplyTypeCode = in.readString();
        this.isOverLimit = in.readByte() != 0;
        this.limit = in.readLong();
        this.dateTimeToBeDeleted = (Long) in.readValue(Long.class.getClassLoader());
    }

    /**
     * The framework looks this field up by name to rebuild instances, so it must stay public,
     * static and named CREATOR. It delegates to the protected Parcel constructor.
     */
    public static final Creator<UsageInstanceLimit> CREATOR = new Creator<UsageInstanceLimit>() {
        @Override
        public UsageInstanceLimit createFromParcel(Parcel source) {
            return new UsageInstanceLimit(source);
        }

        @Override
        public UsageInstanceLimit[] newArray(int size) {
            // Returns an array of the requested size with every slot null.
            return new UsageInstanceLimit[size];
        }
    };
}
