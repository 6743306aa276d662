/*
 * Exception that carries a Play Billing response code; the no-argument form uses the generic ERROR
 * code.
 */
package com.milevo.toast.file.billing.domain.entity;

import com.android.billingclient.api.BillingClient;

public class InAppBillingError extends Exception {
	/**
	 * One of the BillingClient.BillingResponseCode values.
	 */
	private final int responseCode;

	public InAppBillingError() {
		this(BillingClient.BillingResponseCode.ERROR);
	}

	public int getResponseCode() {
		return this.responseCode;
	}

	public InAppBillingError(@BillingClient.BillingResponseCode final int responseCode) {
		this.responseCode = responseCode;
	}
}
