/*
 * Holds one coupon's identifiers, type and status codes, apply values and timestamps, filled from
 * JSON through the Gson names and passed between components as a Parcelable. Most timestamps are
 * primitive longs that default to 0 when absent, while couponUseTimestamp is a boxed Long that can
 * be null. The protected parcel constructor reads every value in the exact order writeToParcel
 * writes them, so adding or reordering a field means changing both.
 */
package com.milevo.toast.file.model.product;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

@SuppressWarnings("unused")
public class Coupon implements Parcelable {

  @SerializedName("couponId")
  private String couponId;
  @SerializedName("couponName")
  private String couponName;
  @SerializedName("couponType")
  private String couponType;
  @SerializedName("couponStatusType")
  private String couponStatusType;
  @SerializedName("couponApplyValue")
  private int couponApplyValue;
  @SerializedName("couponApplyMonthValue")
  private int couponApplyMonthValue;
  @SerializedName("couponIssueTimestamp")
  private long couponIssueTimestamp;
  /**
   * Boxed, unlike the other timestamps, so it can hold null; the parcel code uses
   * writeValue/readValue for this field alone.
   */
  @SerializedName("couponUseTimestamp")
  private Long couponUseTimestamp;
  @SerializedName("availableStartTimestamp")
  private long availableStartTimestamp;
  @SerializedName("availableEndTimestamp")
  private long availableEndTimestamp;

  /**
   * Empty, so the fields start at null or 0 until Gson or the setters fill them.
   */
  public Coupon() {

  }

  public long getAvailableEndTimestamp() {
    return availableEndTimestamp;
  }

  public long getAvailableStartTimestamp() {
    return availableStartTimestamp;
  }

  public int getCouponApplyMonthValue() {
    return couponApplyMonthValue;
  }

  public int getCouponApplyValue() {
    return couponApplyValue;
  }

  public String getCouponId() {
    return couponId;
  }

  public long getCouponIssueTimestamp() {
    return couponIssueTimestamp;
  }

  public String getCouponName() {
    return couponName;
  }

  public String getCouponStatusType() {
    return couponStatusType;
  }

  public String getCouponType() {
    return couponType;
  }

  public Long getCouponUseTimestamp() {
    return couponUseTimestamp;
  }

  public void setAvailableEndTimestamp(long availableEndTimestamp) {
    this.availableEndTimestamp = availableEndTimestamp;
  }

  public void setAvailableStartTimestamp(long availableStartTimestamp) {
    this.availableStartTimestamp = availableStartTimestamp;
  }

  public void setCouponApplyMonthValue(int couponApplyMonthValue) {
    this.couponApplyMonthValue = couponApplyMonthValue;
  }

  public void setCouponApplyValue(int couponApplyValue) {
    this.couponApplyValue = couponApplyValue;
  }

  public void setCouponId(String couponId) {
    this.couponId = couponId;
  }

  public void setCouponIssueTimestamp(long couponIssueTimestamp) {
    this.couponIssueTimestamp = couponIssueTimestamp;
  }

  public void setCouponName(String couponName) {
    this.couponName = couponName;
  }

  public void setCouponStatusType(String couponStatusType) {
    this.couponStatusType = couponStatusType;
  }

  public void setCouponType(String couponType) {
    this.couponType = couponType;
  }

  public void setCouponUseTimestamp(Long couponUseTimestamp) {
    this.couponUseTimestamp = couponUseTimestamp;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(this.couponId);
    dest.writeString(this.couponName);
    dest.writeString(this.couponType);
    dest.writeString(this.couponStatusType);
    // Primitive ints and longs use writeInt/writeLong, which cannot carry null; the matching reads
    // below use readInt/readLong at the same positions.
    dest.writeInt(this.couponApplyValue);
    dest.writeInt(this.couponApplyMonthValue);
    dest.writeLong(this.couponIssueTimestamp);
    // writeValue records the type with the value, so a null use timestamp comes back as null.
    dest.writeValue(this.couponUseTimestamp);
    dest.writeLong(this.availableStartTimestamp);
    dest.writeLong(this.availableEndTimestamp);
  }

  /**
   * Reads the fields in writeToParcel order; swapping the two int reads, for example, would give
   * couponApplyValue the month value.
   */
  protected Coupon(Parcel in) {
    this.couponId = in.readString();
    this.couponName = in.readString();
    this.couponType = in.readString();
    this.couponStatusType = in.readString();
    this.couponApplyValue = in.readInt();
    this.couponApplyMonthValue = in.readInt();
    this.couponIssueTimestamp = in.readLong();
    // The cast is needed because readValue returns Object; Long's class loader is passed for the
    // boxed type.
    this.couponUseTimestamp = (Long) in.readValue(Long.class.getClassLoader());
    this.availableStartTimestamp = in.readLong();
    this.availableEndTimestamp = in.readLong();
  }

  /**
   * Rebuilds each Coupon through the protected parcel constructor; newArray lets the framework
   * size typed arrays.
   */
  public static final Creator<Coupon> CREATOR = new Creator<Coupon>() {
    @Override
    public Coupon createFromParcel(Parcel source) {
      return new Coupon(source);
    }

    @Override
    public Coupon[] newArray(int size) {
      return new Coupon[size];
    }
  };
}
