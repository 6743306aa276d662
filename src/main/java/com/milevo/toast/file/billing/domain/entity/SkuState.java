/*
 * Purchase states of a SKU.
 */
package com.milevo.toast.file.billing.domain.entity;

public enum SkuState {
	NOT_PURCHASED,
	PENDING,
	PURCHASED,
	PURCHASED_AND_ACKNOWLEDGED;

	/**
	 * PURCHASED alone gives false; only an acknowledged purchase counts.
	 */
	public boolean isPurchased() {
		return this == PURCHASED_AND_ACKNOWLEDGED;
	}
}
