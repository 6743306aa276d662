package com.milevo.toast.file.billing.domain.entity;

/**
 * The purchase a billing flow was launched for. Fields are only filled through the builder. The
 * public no-arg constructor leaves all of them null.
 */
public class PurchaseDetail {
	private String categoryName;
	private String previousTitle;

	private String title;
	private String packageName;

	public PurchaseDetail() {
	}

	public static PurchaseDetailBuilder builder() {
		return PurchaseDetail.PurchaseDetailBuilder.create();
	}

	/**
	 * The title of the bought SKU.
	 */
	public String getProductId() {
		return this.title;
	}

	/**
	 * The bought SKU.
	 */
	public String getPackageName() {
		return this.packageName;
	}

	/**
	 * The title of the SKU this purchase replaces; null for a first purchase.
	 */
	public String getPurchaseToken() {
		return this.previousTitle;
	}

	/**
	 * The SKU's category: FILE, STORAGE, DRIVE or DEVICE.
	 */
	public String getOrderId() {
		return this.categoryName;
	}

	/**
	 * Each setter returns the builder for chaining. Fields never set stay null in the built
	 * object.
	 */
	public static final class PurchaseDetailBuilder {
		private String categoryName;
		private String previousTitle;

		private String title;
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
			purchaseDetail.categoryName = this.categoryName;
			purchaseDetail.title = this.title;
			purchaseDetail.previousTitle = this.previousTitle;
			purchaseDetail.packageName = this.packageName;

			return purchaseDetail;
		}

		public PurchaseDetailBuilder title(final String title) {
			this.title = title;
			return this;
		}

		public PurchaseDetailBuilder packageName(final String packageName) {
			this.packageName = packageName;
			return this;
		}

		public PurchaseDetailBuilder previousTitle(final String previousTitle) {
			this.previousTitle = previousTitle;
			return this;
		}

		public PurchaseDetailBuilder categoryName(final String categoryName) {
			this.categoryName = categoryName;
			return this;
		}
	}
}
