/*
 * Describes a pending contract change: its identifiers, two timestamps and the product the
 * contract changes to, loaded from JSON and passed between components as a Parcelable.
 * writeToParcel and CREATOR walk the fields in the same order. They use writeValue/readValue for
 * the boxed timestamps so that null survives, and writeParcelable for the nested product. toString
 * renders the object through JsonUtil.
 */
package com.milevo.toast.file.model.product;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.milevo.toast.file.network.JsonUtil;

@SuppressWarnings("unused")
public class Apply implements Parcelable {

  @SerializedName("applyId")
  private String applyId;

  @SerializedName("applyType")
  private String applyType;

  /**
   * 변경신청을 진행중인 계약 ID
   */
  @SerializedName("contractId")
  private String contractId;

  /**
   * 해당 계약의 사용시작날짜
   */
  @SerializedName("usageStartTimestamp")
  private Long usageStartTimestamp;

  /**
   * 계약 변경이 신청된 일시
   */
  @SerializedName("changeApplyTimestamp")
  private Long changeApplyTimestamp;

  /**
   * 변경신청을 진행한 계약에 대한 '변경 후' 상품정보
   */
  @SerializedName("changeProduct")
  private Product changeProduct;

  /**
   * Returns the same CREATOR instance as the public static field.
   */
  public static Parcelable.Creator<Apply> getCreator() {
    return CREATOR;
  }

  public String getApplyId() {
    return applyId;
  }

  public String getApplyType() {
    return applyType;
  }

  public Long getChangeApplyTimestamp() {
    return changeApplyTimestamp;
  }

  public Product getChangeProduct() {
    return changeProduct;
  }

  public String getContractId() {
    return contractId;
  }

  public Long getUsageStartTimestamp() {
    return usageStartTimestamp;
  }

  public void setApplyId(String applyId) {
    this.applyId = applyId;
  }

  public void setApplyType(String applyType) {
    this.applyType = applyType;
  }

  public void setChangeApplyTimestamp(Long changeApplyTimestamp) {
    this.changeApplyTimestamp = changeApplyTimestamp;
  }

  public void setChangeProduct(Product changeProduct) {
    this.changeProduct = changeProduct;
  }

  public void setContractId(String contractId) {
    this.contractId = contractId;
  }

  public void setUsageStartTimestamp(Long usageStartTimestamp) {
    this.usageStartTimestamp = usageStartTimestamp;
  }

  @Override
  public String toString() {
    return JsonUtil.toJson(this);
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(this.getApplyId());
    dest.writeString(this.getApplyType());
    dest.writeString(this.getContractId());
    // writeValue is used instead of writeLong because the timestamps are boxed and may be null;
    // readValue returns them as null again.
    dest.writeValue(this.getUsageStartTimestamp());
    dest.writeValue(this.getChangeApplyTimestamp());
    // A null product is written as a null marker and read back as null.
    dest.writeParcelable(this.getChangeProduct(), flags);
  }

  public static final Creator<Apply> CREATOR = new Creator<Apply>() {
    @Override
    public Apply createFromParcel(Parcel in) {
      // Uses the implicit no-arg constructor and the setters; each read below must stay at the
      // same position as its write above, or every later field shifts.
      Apply apply = new Apply();

      apply.setApplyId(in.readString());
      apply.setApplyType(in.readString());
      apply.setContractId(in.readString());
      apply.setUsageStartTimestamp((Long) in.readValue(Long.class.getClassLoader()));
      apply.setChangeApplyTimestamp((Long) in.readValue(Long.class.getClassLoader()));
      // Product's class loader is passed so that the nested Parcelable can be rebuilt.
      apply.setChangeProduct((Product) in.readParcelable(Product.class.getClassLoader()));

      return apply;
    }

    @Override
    public Apply[] newArray(int size) {
      return new Apply[size];
    }
  };
}
