/*
 * Stores one in-app purchase as a Room entity row keyed by its order id, with the token, product
 * id, receipt and signature strings kept as given. Room can build it through the empty constructor
 * and setters, and code can use the five-argument constructor instead; equality and hashing both
 * cover all five fields, so they stay consistent.
 */
package com.milevo.toast.file.billing.data.datasource.local.d;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import java.util.Objects;

@Entity
public class PurchaseRecord {
	@NonNull
	@PrimaryKey
	private String orderId;
	private String token;
	private String productId;
	private String receipt;
	private String signature;

	public PurchaseRecord() {
	}

	public String getReceipt() {
		return this.receipt;
	}

	public String getSignature() {
		return this.signature;
	}

	public String getToken() {
		return this.token;
	}

	@NonNull
	public String getOrderId() {
		return this.orderId;
	}

	public String getProductId() {
		return this.productId;
	}

	@Override
	public boolean equals(final Object object) {
		boolean result = false;

		if (this == object) {
			result = true;
		} else if ((object != null) && (PurchaseRecord.class == object.getClass())) {
			final PurchaseRecord that = (PurchaseRecord) object;

			// Value equality over every field, for example two rows with the same order id but a
			// different token are unequal.
			result = this.orderId.equals(that.orderId)
					&& Objects.equals(this.token, that.token)
					&& Objects.equals(this.productId, that.productId)
					&& Objects.equals(this.receipt, that.receipt)
					&& Objects.equals(this.signature, that.signature);
		}

		return result;
	}

	public void setReceipt(final String receipt) {
		this.receipt = receipt;
	}

	public void setSignature(final String signature) {
		this.signature = signature;
	}

	public void setToken(final String token) {
		this.token = token;
	}

	@Override
	public int hashCode() {
		return Objects.hash(this.orderId, this.token, this.productId, this.receipt, this.signature);
	}

	public void setOrderId(@NonNull final String orderId) {
		this.orderId = orderId;
	}

	public void setProductId(final String productId) {
		this.productId = productId;
	}

	public PurchaseRecord(@NonNull final String orderId, final String token, final String productId,
						  final String receipt, final String signature) {
		this.orderId = orderId;
		this.token = token;
		this.productId = productId;
		this.receipt = receipt;
		this.signature = signature;
	}
}
