/*
 * Records one payment: when it happened, the amount, and the payment method's name and number.
 * Refundment uses it for its paid and cancelled transactions. Gson fills it from JSON, and it is
 * parcelled by writeToParcel and a CREATOR that reads the same four fields back, in the same
 * order, through the setters.
 */
package com.milevo.toast.file.model.product;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.milevo.toast.file.network.JsonUtil;

public class Transaction implements Parcelable {

    /**
     * Both Long fields start at 0L, so a missing JSON key reads as 0. A null set later is kept as
     * null through the parcel by writeValue and readValue.
     */
    @SerializedName("transactionTimestamp") private Long transactionTimestamp = 0L;
    @SerializedName("transactionAmount") private Long transactionAmount = 0L;
    @SerializedName("paymentMethodName") private String paymentMethodName;
    @SerializedName("paymentMethodNumber") private String paymentMethodNumber;

    /**
     * Parcelable interface must also have a static field called CREATOR, which is an object implementing the Parcelable.Creator interface.
     */
    public static final Creator<Transaction> CREATOR
            = new Creator<Transaction>() {
        // Builds through the implicit no-arg constructor and the setters. The read order, two
        // Longs then two strings, must match writeToParcel.
        public Transaction createFromParcel(Parcel in) {

            Transaction transaction = new Transaction();

            transaction.setTransactionTimestamp((Long) in.readValue(Long.class.getClassLoader()));
            transaction.setTransactionAmount((Long) in.readValue(Long.class.getClassLoader()));
            transaction.setPaymentMethodName(in.readString());
            transaction.setPaymentMethodNumber(in.readString());

            return transaction;
        }

        // Returns an array of the requested size with every slot null.
        public Transaction[] newArray(int size) {
            return new Transaction[size];
        }
    };

    public static Creator<Transaction> getCreator() {
        return CREATOR;
    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }


    public String getPaymentMethodName() {
        return paymentMethodName;
    }

    public String getPaymentMethodNumber() {
        return paymentMethodNumber;
    }

    public Long getTransactionAmount() {
        return transactionAmount;
    }

    public Long getTransactionTimestamp() {
        return transactionTimestamp;
    }

    public void setPaymentMethodName(String paymentMethodName) {
        this.paymentMethodName = paymentMethodName;
    }

    public void setPaymentMethodNumber(String paymentMethodNumber) {
        this.paymentMethodNumber = paymentMethodNumber;
    }

    public void setTransactionAmount(Long transactionAmount) {
        this.transactionAmount = transactionAmount;
    }

    public void setTransactionTimestamp(Long transactionTimestamp) {
        this.transactionTimestamp = transactionTimestamp;
    }

    /**
     * The text is whatever JsonUtil.toJson makes of this object.
     */
    @Override
    public String toString() {
        return JsonUtil.toJson(this);
    }


    /**
     * Writes the two Longs with writeValue, so nulls survive, and then the two strings, matching
     * the order CREATOR reads.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(getTransactionTimestamp());
        dest.writeValue(getTransactionAmount());
        dest.writeString(getPaymentMethodName());
        dest.writeString(getPaymentMethodNumber());
    }
}
