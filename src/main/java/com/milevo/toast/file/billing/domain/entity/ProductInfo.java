/*
 * Immutable holder for a product's sku, display title and price, all kept as the strings passed
 * in.
 */
package com.milevo.toast.file.billing.domain.entity;

public class ProductInfo {
	private final String sku;
	private final String title;
	private final String price;

	public ProductInfo(final String sku, final String title, final String price) {
		this.sku = sku;
		this.title = title;
		this.price = price;
	}

	public String getPrice() {
		return price;
	}

	public String getTitle() {
		return title;
	}

	public String getSku() {
		return sku;
	}
}
