/*
 * Describes one refund: its status and method, when it was applied for and completed, the amount,
 * the account it is paid to, and the product and the paid and cancelled transactions involved.
 * Gson fills it from JSON by the @SerializedName keys, and it crosses Android components as a
 * Parcelable. Its CREATOR builds an empty instance and sets each field through a setter, reading
 * in the order that writeToParcel writes through the getters. The nested Product and Transaction
 * objects are parcelled whole with writeParcelable and readParcelable.
 */
package com.milevo.toast.file.model.product;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.milevo.toast.file.network.JsonUtil;

public class Refundment implements Parcelable {

    @SerializedName("refundmentId") private String refundmentId;
    @SerializedName("refundmentStatus") private String refundmentStatus;
    /**
     * The timestamps and the amount start at 0L and read 0 until set. The account strings and
     * nested objects start null.
     */
    @SerializedName("applyRefundTimestamp") private Long applyRefundTimestamp = 0L;
    @SerializedName("completeRefundmentTimestamp") private Long completeRefundmentTimestamp = 0L;
    @SerializedName("refundmentMethodType") private String refundmentMethodType;
    @SerializedName("refundmentAmount") private Long refundmentAmount = 0L;
    @SerializedName("refundmentAccount") private String refundmentAccount;
    @SerializedName("refundmentBankCode") private String refundmentBankCode;
    @SerializedName("refundmentBankName") private String refundmentBankName;
    @SerializedName("refundmentAccountOwnerName") private String refundmentAccountOwnerName;
    /**
     * Gson builds these nested objects from the JSON objects under these keys. They are parcelled
     * as Parcelables, so Product and Transaction must keep their own write and read orders in
     * step.
     */
    @SerializedName("refundmentProduct") private Product refundmentProduct;
    @SerializedName("paidTransaction") private Transaction paidTransaction;
    @SerializedName("canceledTransaction") private Transaction canceledTransaction;

    /**
     * Named values for refundmentStatus. Nothing here checks the field against them, and the
     * setter accepts any string.
     */
    public static final String STATUS_ACCEPT = "ACCEPT";
    public static final String STATUS_COMPLETE = "COMPLETE";

    /**
     * Named values for refundmentMethodType, unchecked in the same way as the status values.
     */
    public static final String METHOD_PAY_METHOD = "PAY_METHOD";
    public static final String METHOD_TRANSFER = "TRANSFER";


    /**
     * Parcelable interface must also have a static field called CREATOR, which is an object implementing the Parcelable.Creator interface.
     */
    public static final Creator<Refundment> CREATOR
            = new Creator<Refundment>() {
        // Starts from the implicit no-arg constructor, then reads every field in writeToParcel's
        // order. A field added to writeToParcel but not read here would leave the stream
        // misaligned for everything after it.
        public Refundment createFromParcel(Parcel in) {

            Refundment refundment = new Refundment();

            refundment.setRefundmentId(in.readString());
            refundment.setRefundmentStatus(in.readString());
            // readValue returns the boxed Long that writeValue stored, or null if null was
            // written. A null timestamp therefore survives the trip instead of turning into 0.
            refundment.setApplyRefundTimestamp((Long) in.readValue(Long.class.getClassLoader()));
            refundment.setCompleteRefundmentTimestamp((Long) in.readValue(Long.class.getClassLoader()));
            refundment.setRefundmentMethodType(in.readString());
            refundment.setRefundmentAmount((Long) in.readValue(Long.class.getClassLoader()));
            refundment.setRefundmentAccount(in.readString());
            refundment.setRefundmentBankCode(in.readString());
            refundment.setRefundmentBankName(in.readString());
            refundment.setRefundmentAccountOwnerName(in.readString());
            // readParcelable is given the class loader of the expected class so the framework can
            // find that class's CREATOR. A null written by writeParcelable comes back as null.
            refundment.setRefundmentProduct((Product) in.readParcelable(Product.class.getClassLoader()));
            refundment.setPaidTransaction((Transaction) in.readParcelable(Transaction.class.getClassLoader()));
            refundment.setCanceledTransaction((Transaction) in.readParcelable(Transaction.class.getClassLoader()));

            return refundment;
        }

        // Returns an array of the requested size with every slot null.
        public Refundment[] newArray(int size) {
            return new Refundment[size];
        }
    };

    /**
     * Returns the same CREATOR instance as the static field.
     */
    public static Creator<Refundment> getCreator() {
        return CREATOR;
    }

    /**
     * Returns 0 because no field, including the nested objects, is reported as holding a file
     * descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public Long getApplyRefundTimestamp() {
        return applyRefundTimestamp;
    }

    public Transaction getCanceledTransaction() {
        return canceledTransaction;
    }

    public Long getCompleteRefundmentTimestamp() {
        return completeRefundmentTimestamp;
    }

    public Transaction getPaidTransaction() {
        return paidTransaction;
    }

    public String getRefundmentAccount() {
        return refundmentAccount;
    }

    public String getRefundmentAccountOwnerName() {
        return refundmentAccountOwnerName;
    }

    public Long getRefundmentAmount() {
        return refundmentAmount;
    }

    public String getRefundmentBankCode() {
        return refundmentBankCode;
    }

    public String getRefundmentBankName() {
        return refundmentBankName;
    }

    public String getRefundmentId() {
        return refundmentId;
    }

    public String getRefundmentMethodType() {
        return refundmentMethodType;
    }

    public Product getRefundmentProduct() {
        return refundmentProduct;
    }

    public String getRefundmentStatus() {
        return refundmentStatus;
    }

    public void setApplyRefundTimestamp(Long applyRefundTimestamp) {
        this.applyRefundTimestamp = applyRefundTimestamp;
    }

    public void setCanceledTransaction(Transaction canceledTransaction) {
        this.canceledTransaction = canceledTransaction;
    }

    public void setCompleteRefundmentTimestamp(Long completeRefundmentTimestamp) {
        this.completeRefundmentTimestamp = completeRefundmentTimestamp;
    }

    public void setPaidTransaction(Transaction paidTransaction) {
        this.paidTransaction = paidTransaction;
    }

    public void setRefundmentAccount(String refundmentAccount) {
        this.refundmentAccount = refundmentAccount;
    }

    public void setRefundmentAccountOwnerName(String refundmentAccountOwnerName) {
        this.refundmentAccountOwnerName = refundmentAccountOwnerName;
    }

    public void setRefundmentAmount(Long refundmentAmount) {
        this.refundmentAmount = refundmentAmount;
    }

    public void setRefundmentBankCode(String refundmentBankCode) {
        this.refundmentBankCode = refundmentBankCode;
    }

    public void setRefundmentBankName(String refundmentBankName) {
        this.refundmentBankName = refundmentBankName;
    }

    public void setRefundmentId(String refundmentId) {
        this.refundmentId = refundmentId;
    }

    public void setRefundmentMethodType(String refundmentMethodType) {
        this.refundmentMethodType = refundmentMethodType;
    }

    public void setRefundmentProduct(Product refundmentProduct) {
        this.refundmentProduct = refundmentProduct;
    }

    public void setRefundmentStatus(String refundmentStatus) {
        this.refundmentStatus = refundmentStatus;
    }

    /**
     * The text is whatever JsonUtil.toJson makes of this object, nested objects included as it
     * handles them.
     */
    @Override
    public String toString() {
        return JsonUtil.toJson(this);
    }

    /**
     * Writes through the getters, in the exact order CREATOR reads. Longs use writeValue so nulls
     * are kept, and strings use writeString.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(getRefundmentId());
        dest.writeString(getRefundmentStatus());
        dest.writeValue(getApplyRefundTimestamp());
        dest.writeValue(getCompleteRefundmentTimestamp());
        dest.writeString(getRefundmentMethodType());
        dest.writeValue(getRefundmentAmount());
        dest.writeString(getRefundmentAccount());
        dest.writeString(getRefundmentBankCode());
        dest.writeString(getRefundmentBankName());
        dest.writeString(getRefundmentAccountOwnerName());
        // flags is passed on to each nested writeParcelable, so the nested Product and Transaction
        // objects are written with the same flags as this object.
        dest.writeParcelable(getRefundmentProduct(), flags);
        dest.writeParcelable(getPaidTransaction(), flags);
        dest.writeParcelable(getCanceledTransaction(), flags);
    }

}
