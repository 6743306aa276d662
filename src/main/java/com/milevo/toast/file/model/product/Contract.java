/*
 * Models one contract from the contract list, loaded from JSON through the Gson field names, with
 * the product name resolved by the inherited AbstractProduct lookup. It travels between components
 * as a Parcelable: writeToParcel writes a fixed sequence of values, and CREATOR reads them back in
 * that same sequence through the setters, so the two must change together. Contracts sort by
 * product group through compareTo, which puts STORAGE first, then DRIVE, then DEVICE, then every
 * other code.
 */
package com.milevo.toast.file.model.product;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;
import com.milevo.toast.file.network.JsonUtil;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unused")
/**
 * 계약 목록 응답 (ContractResponse 의 list) 의 Object 모델
 */
public class Contract extends AbstractProduct implements Parcelable, Comparable<Contract> {

  public static final String PLATFORM_WEB = "NE";
  public static final String PLATFORM_IN_APP = "GOOGLE";

  /**
   * 계약 ID
   */
  @SerializedName("contractId")
  private String contractId;
  /**
   * 계약한 상품 ID
   */
  @SerializedName("productId")
  private String productId;
  /**
   * 제품군 코드 (STORAGE, DRIVE, DEVICE 등)
   */
  @SerializedName("productGroupCode")
  private String productGroupCode;
  /**
   * 해당 계약의 상품구매가능여부
   */
  @SerializedName("isPurchasable")
  private boolean isPurchasable = false;
  /**
   * 해당 계약의 상품변경가능여부
   */
  @SerializedName("isChangeable")
  private boolean isChangeable = false;

  /**
   * 한도 초과 예정 여부
   */
  @SerializedName("willBeOverLimit")
  private boolean willBeOverLimit = false;

  /**
   * 상품 구매 유형
   */
  @SerializedName("purchaseType")
  private String purchaseType;

  /**
   * 자동 결제 주기
   */
  @SerializedName("automaticPaymentCycle")
  private String automaticPaymentCycle;

  /**
   * 자동 결제 주기값
   */
  @SerializedName("automaticPaymentCycleValue")
  private String automaticPaymentCycleValue;

  /**
   * 사용 시작일시
   */
  @SerializedName("usageStartTimestamp")
  private Long usageStartTimestamp = 0L;

  /**
   * 사용 종료일시
   */
  @SerializedName("usageEndTimestamp")
  private Long usageEndTimestamp = 0L;

  /**
   * 알림 이메일
   */
  @SerializedName("notifyEmail")
  private String notifyEmail;

  /**
   * 알림 휴대폰 번호
   */
  @SerializedName("notifyMobile")
  private String notifyMobile;

  /**
   * 다음 결제일시
   */
  @SerializedName("nextTransactionTimestamp")
  private Long nextTransactionTimestamp = 0L;

  /**
   * 계약 해지가 진행될 일시
   */
  @SerializedName("applyContractCancelTimestamp")
  private Long applyContractCancelTimestamp = 0L;

  /**
   * 상품 과금 단위
   */
  @SerializedName("productPriceUnit")
  private Long productPriceUnit = 0L;

  /**
   * 계약 상품에 대한 상세사항 list
   */
  @SerializedName("productInstanceList")
  private List<ProductInstance> productInstanceList = new ArrayList<>();

  /**
   * 결제 수단 정보
   */
  @SerializedName("currentPaymentMethod")
  private PaymentMethod currentPaymentMethod;

  /**
   * 마지막 결제내역
   */
  @SerializedName("lastTransaction")
  private Transaction lastTransaction;

  /**
   * 다음 결제 상품 정보
   */
  @SerializedName("nextProduct")
  private NextProduct nextProduct;

  /**
   * Read from JSON only; writeToParcel does not include it, so a Contract rebuilt by CREATOR has
   * it null.
   */
  @SerializedName("contractPaymentPlatformType")
  private String contractPaymentPlatformType;

  /**
   * Keeps the field initializers in effect: booleans false, timestamps and price unit 0L, and an
   * empty instance list, which remain for any key the JSON lacks.
   */
  public Contract() {

  }

  /**
   * Returns the same object as the public CREATOR field.
   */
  public static Creator<Contract> getCreator() {
    return CREATOR;
  }

  public Long getApplyContractCancelTimestamp() {
    return this.applyContractCancelTimestamp;
  }

  public String getAutomaticPaymentCycle() {
    return this.automaticPaymentCycle;
  }

  public String getAutomaticPaymentCycleValue() {
    return this.automaticPaymentCycleValue;
  }

  public Long getUsageStartTimestamp() {
    return this.usageStartTimestamp;
  }

  public Long getUsageEndTimestamp() {
    return this.usageEndTimestamp;
  }

  public String getContractId() {
    return this.contractId;
  }

  public String getContractPaymentPlatformType() {
    return this.contractPaymentPlatformType;
  }

  public PaymentMethod getCurrentPaymentMethod() {
    return this.currentPaymentMethod;
  }

  public Transaction getLastTransaction() {
    return this.lastTransaction;
  }

  public NextProduct getNextProduct() {
    return this.nextProduct;
  }

  public Long getNextTransactionTimestamp() {
    return this.nextTransactionTimestamp;
  }

  public String getNotifyEmail() {
    return this.notifyEmail;
  }

  public String getNotifyMobile() {
    return this.notifyMobile;
  }

  public String getProductGroupCode() {
    return this.productGroupCode;
  }

  public String getProductId() {
    return this.productId;
  }

  /**
   * Returns the held list itself, so a caller's changes to it show in this Contract.
   */
  public List<ProductInstance> getProductInstanceList() {
    return this.productInstanceList;
  }

  public Long getProductPriceUnit() {
    return this.productPriceUnit;
  }

  public String getPurchaseType() {
    return this.purchaseType;
  }

  public boolean isChangeable() {
    return this.isChangeable;
  }

  public boolean isPurchasable() {
    return this.isPurchasable;
  }

  public boolean isWillBeOverLimit() {
    return this.willBeOverLimit;
  }

  public void setApplyContractCancelTimestamp(Long applyContractCancelTimestamp) {
    this.applyContractCancelTimestamp = applyContractCancelTimestamp;
  }

  public void setAutomaticPaymentCycle(String automaticPaymentCycle) {
    this.automaticPaymentCycle = automaticPaymentCycle;
  }

  public void setAutomaticPaymentCycleValue(String automaticPaymentCycleValue) {
    this.automaticPaymentCycleValue = automaticPaymentCycleValue;
  }

  public void setChangeable(boolean changeable) {
    this.isChangeable = changeable;
  }

  public void setContractId(String contractId) {
    this.contractId = contractId;
  }

  public void setContractPaymentPlatformType(String contractPaymentPlatformType) {
    this.contractPaymentPlatformType = contractPaymentPlatformType;
  }

  public void setCurrentPaymentMethod(PaymentMethod currentPaymentMethod) {
    this.currentPaymentMethod = currentPaymentMethod;
  }

  public void setLastTransaction(Transaction lastTransaction) {
    this.lastTransaction = lastTransaction;
  }

  public void setNextProduct(NextProduct nextProduct) {
    this.nextProduct = nextProduct;
  }

  public void setNextTransactionTimestamp(Long nextTransactionTimestamp) {
    this.nextTransactionTimestamp = nextTransactionTimestamp;
  }

  public void setNotifyEmail(String notifyEmail) {
    this.notifyEmail = notifyEmail;
  }

  public void setNotifyMobile(String notifyMobile) {
    this.notifyMobile = notifyMobile;
  }

  public void setProductGroupCode(String productGroupCode) {
    this.productGroupCode = productGroupCode;
  }

  public void setProductId(String productId) {
    this.productId = productId;
  }

  /**
   * Stores the given reference as is; passing null replaces the empty default list.
   */
  public void setProductInstanceList(List<ProductInstance> productInstanceList) {
    this.productInstanceList = productInstanceList;
  }

  public void setProductPriceUnit(Long productPriceUnit) {
    this.productPriceUnit = productPriceUnit;
  }

  public void setPurchasable(boolean purchasable) {
    this.isPurchasable = purchasable;
  }

  public void setPurchaseType(String purchaseType) {
    this.purchaseType = purchaseType;
  }

  public void setUsageEndTimestamp(Long usageEndTimestamp) {
    this.usageEndTimestamp = usageEndTimestamp;
  }

  public void setUsageStartTimestamp(Long usageStartTimestamp) {
    this.usageStartTimestamp = usageStartTimestamp;
  }

  public void setWillBeOverLimit(boolean willBeOverLimit) {
    this.willBeOverLimit = willBeOverLimit;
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
    dest.writeString(this.getContractId());
    dest.writeString(this.getProductId());
    // Goes through getProductName, so the value written is the localized name when languageCode
    // matches a local resource and the server name otherwise; languageCode itself is not written.
    dest.writeString(this.getProductName());
    dest.writeString(this.getProductGroupCode());
    // The three flags travel as one boolean array of length 3; the reader must pass an array of
    // the same length, or readBooleanArray fails.
    dest.writeBooleanArray(new boolean[]{this.isPurchasable(), this.isChangeable(),
        this.isWillBeOverLimit()});
    dest.writeString(this.getPurchaseType());
    dest.writeString(this.getAutomaticPaymentCycle());
    dest.writeString(this.getAutomaticPaymentCycleValue());
    // Boxed Long fields use writeValue so that a null timestamp stays null after the round trip,
    // which writeLong could not do.
    dest.writeValue(this.getUsageStartTimestamp());
    dest.writeValue(this.getUsageEndTimestamp());
    dest.writeString(this.getNotifyEmail());
    dest.writeString(this.getNotifyMobile());
    dest.writeValue(this.getNextTransactionTimestamp());
    dest.writeValue(this.getApplyContractCancelTimestamp());
    dest.writeValue(this.getProductPriceUnit());
    // writeList writes a count and then each element; a null list is written with a negative count
    // and read back below as an empty list.
    dest.writeList(this.getProductInstanceList());
    // writeParcelable writes a null marker for a missing object, and readParcelable returns null
    // for it.
    dest.writeParcelable(this.getCurrentPaymentMethod(), flags);
    dest.writeParcelable(this.getLastTransaction(), flags);
    dest.writeParcelable(this.getNextProduct(), flags);
  }

  public static final Creator<Contract> CREATOR = new Creator<Contract>() {
    @Override
    public Contract createFromParcel(Parcel in) {
      // Built with the no-arg constructor, so the field defaults apply until each setter below
      // overwrites them.
      Contract productList = new Contract();
      boolean[] b;

      productList.setContractId(in.readString());
      productList.setProductId(in.readString());
      // On the rebuilt object languageCode is null, so getProductName finds no resource match and
      // returns this already resolved name.
      productList.setProductName(in.readString());
      productList.setProductGroupCode(in.readString());
      // The read order must mirror writeToParcel exactly; reading the flags before
      // productGroupCode, for example, would shift every later value.
      b = new boolean[3];
      in.readBooleanArray(b);
      productList.setPurchasable(b[0]);
      productList.setChangeable(b[1]);
      productList.setWillBeOverLimit(b[2]);
      productList.setPurchaseType(in.readString());
      productList.setAutomaticPaymentCycle(in.readString());
      productList.setAutomaticPaymentCycleValue(in.readString());
      productList.setUsageStartTimestamp((Long) in.readValue(Long.class.getClassLoader()));
      productList.setUsageEndTimestamp((Long) in.readValue(Long.class.getClassLoader()));
      productList.setNotifyEmail(in.readString());
      productList.setNotifyMobile(in.readString());
      productList.setNextTransactionTimestamp((Long) in.readValue(Long.class.getClassLoader()));
      productList.setApplyContractCancelTimestamp((Long) in.readValue(Long.class.getClassLoader()));
      productList.setProductPriceUnit((Long) in.readValue(Long.class.getClassLoader()));

      // A fresh list is filled by readList, so it holds the parcelled elements, or stays empty
      // when none were written.
      List<ProductInstance> list = new ArrayList<>();
      in.readList(list, ProductInstance.class.getClassLoader());
      productList.setProductInstanceList(list);
      productList.setCurrentPaymentMethod((PaymentMethod) in.readParcelable(PaymentMethod.class.getClassLoader()));
      productList.setLastTransaction((Transaction) in.readParcelable(Transaction.class.getClassLoader()));
      productList.setNextProduct((NextProduct) in.readParcelable(Product.class.getClassLoader()));

      return productList;
    }

    @Override
    public Contract[] newArray(int size) {
      return new Contract[size];
    }
  };

  /**
   * 각 상품 그룹에 대한 우선순위 (리턴값이 낮을수록 우선순위 높음)
   *
   * @return 상품 그룹에 대한 우선순위
   */
  private int getPriorityByGroup(String productGroup) {
    // Matching with "STORAGE".equals lets a null group fall through to 3 without an exception;
    // unknown codes also get 3.
    if ("STORAGE".equals(productGroup)) {
      return 0;
    }
    if ("DRIVE".equals(productGroup)) {
      return 1;
    }
    if ("DEVICE".equals(productGroup)) {
      return 2;
    }
    return 3;
  }

  /**
   * Compares by group priority only, and the difference ranges from -3 to 3, so the subtraction
   * cannot overflow. For example, this STORAGE (0) against o DEVICE (2) gives -2, so this sorts
   * first. Two contracts with unknown groups both get 3 and compare equal, and contracts in the
   * same group get no further ordering here.
   */
  @Override
  public int compareTo(@NonNull Contract o) {
    // getPriorityByGroup reads no instance state, so calling it on this for both values still
    // yields o's own priority.
    int productPriority = this.getPriorityByGroup(this.getProductGroupCode());
    int oProductPriority = this.getPriorityByGroup(o.getProductGroupCode());

    return productPriority - oProductPriority;
  }
}
