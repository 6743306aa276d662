package com.milevo.toast.file.billing.domain.entity;

/**
 * Fields are only filled through the builder. The public no-arg constructor leaves all of them
 * null.
 */
public class PurchaseDetail {
	private String orderId;
	private String purchaseToken;

	private String productId;
	private String packageName;

	public PurchaseDetail() {
	}

	public static PurchaseDetailBuilder builder() {
		return PurchaseDetail.PurchaseDetailBuilder.create();
	}

	public String getProductId() {
		return this.productId;
	}

	public String getPackageName() {
		return this.packageName;
	}

	public String getPurchaseToken() {
		return this.purchaseToken;
	}

	public String getOrderId() {
		return this.orderId;
	}

	/**
	 * Each setter returns the builder for chaining. Fields never set stay null in the built
	 * object.
	 */
	public static final class PurchaseDetailBuilder {
		private String orderId;
		private String purchaseToken;

		private String productId;
		private String packageName;

		private PurchaseDetailBuilder() {
		}

		public static PurchaseDetailBuilder create() {
			return new PurchaseDetailBuilder();
		}

		/**
		 * Copies the current values into a new object, so later setter calls on the builder do not
		 * change objects already built.
		 */
		public PurchaseDetail build() {
			final PurchaseDetail purchaseDetail = new PurchaseDetail();
			purchaseDetail.orderId = this.orderId;
			purchaseDetail.productId = this.productId;
			purchaseDetail.purchaseToken = this.purchaseToken;
			purchaseDetail.packageName = this.packageName;

			return purchaseDetail;
		}

		public PurchaseDetailBuilder setProductId(final String productId) {
			this.productId = productId;
			return this;
		}

		public PurchaseDetailBuilder setPackageName(final String packageName) {
			this.packageName = packageName;
			return this;
		}

		public PurchaseDetailBuilder setPurchaseToken(final String purchaseToken) {
			this.purchaseToken = purchaseToken;
			return this;
		}

		public PurchaseDetailBuilder setOrderId(final String orderId) {
			this.orderId = orderId;
			return this;
		}
	}
}
