/*
 * Holds one usage record of a product under a contract. Gson fills it from JSON by the
 * @SerializedName keys, and it passes between Android components as a Parcelable. writeToParcel
 * writes the fields one by one, and the protected Parcel constructor, reached through CREATOR,
 * reads them back in the same order. A Parcel carries no field names, so those two lists must stay
 * in step. equals and hashCode cover the same sixteen declared fields, so instances compare by
 * value, and toString hands the object to JsonUtil for a JSON rendering.
 */
package com.milevo.toast.file.model.product;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.milevo.toast.file.network.JsonUtil;

import java.util.Objects;

/**
 * productName is not declared here, so it comes from AbstractProduct. It is written to and read
 * from the parcel like the fields below.
 */
public class ProductUsage extends AbstractProduct implements Parcelable {

    @SerializedName("usageId") private String usageId;
    @SerializedName("contractId") private String contractId;
    @SerializedName("productId") private String productId;

    /**
     * The timestamp and amount fields start at 0L. An instance built by the no-arg constructor, or
     * by Gson from JSON that leaves a key out, therefore reports 0 instead of null. They are boxed
     * Long, so a setter can still store null.
     */
    @SerializedName("transactionTimestamp") private Long transactionTimestamp = 0L;
    @SerializedName("transactionAmount") private Long transactionAmount = 0L;
    @SerializedName("usageStartTimestamp") private Long usageStartTimestamp = 0L;
    @SerializedName("usageEndTimestamp") private Long usageEndTimestamp = 0L;

    @SerializedName("usageStatus") private String usageStatus;
    /**
     * Named values for usageStatus. The field itself is a plain string and nothing in this class
     * checks it against these values, so the setter and Gson keep any string as given.
     */
    public static final String STATE_USING = "USING";
    public static final String STATE_USE_END = "USE_END";

    @SerializedName("cancelRequestTimestamp") private Long cancelRequestTimestamp = 0L;
    @SerializedName("refundAmount") private Long refundAmount = 0L;
    @SerializedName("finalProductChangeApplyId") private String finalProductChangeApplyId;
    @SerializedName("finalPaymentMethodChangeId") private String finalPaymentMethodChangeId;
    @SerializedName("refundApplyId") private String refundApplyId;
    @SerializedName("refundmentId") private String refundmentId;

    /**
     * Unlike the other amounts, discountPrice has no default. It stays null until JSON or
     * setDiscountPrice supplies a value.
     */
    @SerializedName("discountPrice") private Long discountPrice;
    @SerializedName("contractPaymentPlatformType") private String contractPaymentPlatformType;

    /**
     * No-arg constructor, used when building an instance in code and by Gson, which then sets the
     * fields by reflection.
     */
    public ProductUsage() {
    }

    /**
     * Parcelable interface must also have a static field called CREATOR, which is an object implementing the Parcelable.Creator interface.
     */
    public static final Creator<ProductUsage> CREATOR
            = new Creator<ProductUsage>() {
        // Delegates to the protected Parcel constructor, which reads the fields in the order
        // writeToParcel wrote them.
        public ProductUsage createFromParcel(Parcel in) {
            return new ProductUsage(in);
        }

        // Returns an array of the requested size with every slot null.
        public ProductUsage[] newArray(int size) {
            return new ProductUsage[size];
        }
    };

    /**
     * Returns the same CREATOR instance, for code that reaches it through a method instead of the
     * field.
     */
    public static Creator<ProductUsage> getCreator() {
        return CREATOR;
    }

    /**
     * Two usages are equal only when they have the same runtime class and all sixteen declared
     * fields match under Objects.equals, where two nulls count as equal. Because of the getClass
     * check, an instance of a subclass never equals a plain ProductUsage.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ProductUsage that = (ProductUsage) o;
        return Objects.equals(usageId, that.usageId) &&
                Objects.equals(contractId, that.contractId) &&
                Objects.equals(productId, that.productId) &&
                Objects.equals(transactionTimestamp, that.transactionTimestamp) &&
                Objects.equals(transactionAmount, that.transactionAmount) &&
                Objects.equals(usageStartTimestamp, that.usageStartTimestamp) &&
                Objects.equals(usageEndTimestamp, that.usageEndTimestamp) &&
                Objects.equals(usageStatus, that.usageStatus) &&
                Objects.equals(cancelRequestTimestamp, that.cancelRequestTimestamp) &&
                Objects.equals(refundAmount, that.refundAmount) &&
                Objects.equals(finalProductChangeApplyId, that.finalProductChangeApplyId) &&
                Objects.equals(finalPaymentMethodChangeId, that.finalPaymentMethodChangeId) &&
                Objects.equals(refundApplyId, that.refundApplyId) &&
                Objects.equals(refundmentId, that.refundmentId) &&
                Objects.equals(discountPrice, that.discountPrice) &&
                Objects.equals(contractPaymentPlatformType, that.contractPaymentPlatformType);
    }

    public Long getCancelRequestTimestamp() {
        return cancelRequestTimestamp;
    }

    public String getContractId() {
        return contractId;
    }

    public String getContractPaymentPlatformType() {
        return contractPaymentPlatformType;
    }

    public Long getDiscountPrice() {
        return discountPrice;
    }

    public String getFinalPaymentMethodChangeId() {
        return finalPaymentMethodChangeId;
    }

    public String getFinalProductChangeApplyId() {
        return finalProductChangeApplyId;
    }

    public String getProductId() {
        return productId;
    }

    public Long getRefundAmount() {
        return refundAmount;
    }

    public String getRefundApplyId() {
        return refundApplyId;
    }

    public String getRefundmentId() {
        return refundmentId;
    }

    public Long getTransactionAmount() {
        return transactionAmount;
    }

    public Long getTransactionTimestamp() {
        return transactionTimestamp;
    }

    public Long getUsageEndTimestamp() {
        return usageEndTimestamp;
    }

    public String getUsageId() {
        return usageId;
    }

    public Long getUsageStartTimestamp() {
        return usageStartTimestamp;
    }

    public String getUsageStatus() {
        return usageStatus;
    }

    /**
     * Hashes exactly the fields that equals compares, so equal objects get equal hashes. Changing
     * any of these fields after the object is used as a HashMap key or HashSet entry changes its
     * hash, and the collection will no longer find it.
     */
    @Override
    public int hashCode() {
        return Objects.hash(usageId, contractId, productId, transactionTimestamp, transactionAmount,
                usageStartTimestamp, usageEndTimestamp, usageStatus, cancelRequestTimestamp, refundAmount,
                finalProductChangeApplyId, finalPaymentMethodChangeId, refundApplyId, refundmentId,
                discountPrice, contractPaymentPlatformType);
    }

    public void setCancelRequestTimestamp(Long cancelRequestTimestamp) {
        this.cancelRequestTimestamp = cancelRequestTimestamp;
    }

    public void setContractId(String contractId) {
        this.contractId = contractId;
    }

    public void setContractPaymentPlatformType(String contractPaymentPlatformType) {
        this.contractPaymentPlatformType = contractPaymentPlatformType;
    }

    public void setDiscountPrice(Long discountPrice) {
        this.discountPrice = discountPrice;
    }

    public void setFinalPaymentMethodChangeId(String finalPaymentMethodChangeId) {
        this.finalPaymentMethodChangeId = finalPaymentMethodChangeId;
    }

    public void setFinalProductChangeApplyId(String finalProductChangeApplyId) {
        this.finalProductChangeApplyId = finalProductChangeApplyId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setRefundAmount(Long refundAmount) {
        this.refundAmount = refundAmount;
    }

    public void setRefundApplyId(String refundApplyId) {
        this.refundApplyId = refundApplyId;
    }

    public void setRefundmentId(String refundmentId) {
        this.refundmentId = refundmentId;
    }

    public void setTransactionAmount(Long transactionAmount) {
        this.transactionAmount = transactionAmount;
    }

    public void setTransactionTimestamp(Long transactionTimestamp) {
        this.transactionTimestamp = transactionTimestamp;
    }

    public void setUsageEndTimestamp(Long usageEndTimestamp) {
        this.usageEndTimestamp = usageEndTimestamp;
    }

    public void setUsageId(String usageId) {
        this.usageId = usageId;
    }

    public void setUsageStartTimestamp(Long usageStartTimestamp) {
        this.usageStartTimestamp = usageStartTimestamp;
    }

    public void setUsageStatus(String usageStatus) {
        this.usageStatus = usageStatus;
    }

    /**
     * The text is whatever JsonUtil.toJson makes of this object, not a hand-built list of fields.
     */
    @Override
    public String toString() {
        return JsonUtil.toJson(this);
    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }


    /**
     * Strings go through writeString and the Long fields through writeValue. writeValue records a
     * type tag before the value, so a null Long is written as null and read back as null, whereas
     * unboxing a null for writeLong would throw. A field added here must be added at the same
     * position in the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(usageId);
        dest.writeString(contractId);
        dest.writeString(productId);
        // productName sits fourth in the stream, between productId and transactionTimestamp. The
        // constructor reads it at the same position.
        dest.writeString(productName);
        dest.writeValue(transactionTimestamp);
        dest.writeValue(transactionAmount);
        dest.writeValue(usageStartTimestamp);
        dest.writeValue(usageEndTimestamp);
        dest.writeString(usageStatus);
        dest.writeValue(cancelRequestTimestamp);
        dest.writeValue(refundAmount);
        dest.writeString(finalProductChangeApplyId);
        dest.writeString(finalPaymentMethodChangeId);
        dest.writeString(refundApplyId);
        dest.writeString(refundmentId);
        dest.writeValue(discountPrice);
    }


    /**
     * Reads the fields in exactly the order writeToParcel wrote them. readValue with Long's class
     * loader returns the boxed Long or null that writeValue stored. If the two orders drift apart,
     * a cast meets a value of another type and throws ClassCastException.
     */
    protected ProductUsage(Parcel in) {
        usageId = in.readString();
        contractId = in.readString();
        productId = in.readString();
        productName = in.readString();
        transactionTimestamp = (Long) in.readValue(Long.class.getClassLoader());
        transactionAmount = (Long) in.readValue(Long.class.getClassLoader());
        usageStartTimestamp = (Long) in.readValue(Long.class.getClassLoader());
        usageEndTimestamp = (Long) in.readValue(Long.class.getClassLoader());
        usageStatus = in.readString();
        cancelRequestTimestamp = (Long) in.readValue(Long.class.getClassLoader());
        refundAmount = (Long) in.readValue(Long.class.getClassLoader());
        finalProductChangeApplyId = in.readString();
        finalPaymentMethodChangeId = in.readString();
        refundApplyId = in.readString();
        refundmentId = in.readString();
        discountPrice = (Long) in.readValue(Long.class.getClassLoader());
    }
}
