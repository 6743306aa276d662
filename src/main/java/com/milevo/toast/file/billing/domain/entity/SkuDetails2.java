package com.milevo.toast.file.billing.domain.entity;

/**
 * A store subscription as PurchaseResultMapper reads it from a purchase and its stored SKU record.
 * Times are epoch milliseconds, -1 when unknown.
 */
public class SkuDetails2 {
	/**
	 * Shared placeholder with a null skuId, null state, zero times and false flags. isPurchased
	 * is always false for it.
	 */
	public static final SkuDetails2 EMPTY = SkuDetails2.builder().productId(null).build();

	private String productId;
	private String purchaseToken;
	private String skuName;

	private String token;
	private long purchaseTime;
	private long nextRenewalTime;
	private long expirationTime;
	private boolean autoRenewing;

	/**
	 * freeTrial is stored apart from state. isPending only reads this flag, so it can disagree
	 * with the state.
	 */
	private boolean freeTrial;
	private SkuState skuState;

	public SkuDetails2() {
	}

	public static SkuDetails2.SkuDetailsBuilder builder() {
		return SkuDetails2.SkuDetailsBuilder.create();
	}

	/**
	 * The purchased SKU.
	 */
	public String getSkuId() {
		return this.productId;
	}

	/**
	 * Start of the period the next renewal ends (the next payment date).
	 */
	public long getFreeTrialMillis() {
		return this.nextRenewalTime;
	}

	/**
	 * The stored SKU price without its first character (the currency sign); "0" in a free trial.
	 */
	public String getBillingPeriod() {
		return this.token;
	}

	/**
	 * The SKU's display name without the app name in brackets.
	 */
	public String getDescription() {
		return this.skuName;
	}

	/**
	 * The store's purchase token.
	 */
	public String getTitle() {
		return this.purchaseToken;
	}

	/**
	 * End of the current period.
	 */
	public long getIntroductoryPriceMicros() {
		return this.expirationTime;
	}

	/**
	 * Start of the current period.
	 */
	public long getPriceMicros() {
		return this.purchaseTime;
	}

	public boolean isAutoRenewing() {
		return this.autoRenewing;
	}

	/**
	 * True while the subscription is in its free trial.
	 */
	public boolean isPending() {
		return this.freeTrial;
	}

	/**
	 * Same rule as SkuState.isPurchased, but a null state returns false instead of throwing.
	 */
	public boolean isPurchased() {
		return this.skuState == SkuState.PURCHASED_AND_ACKNOWLEDGED;
	}

	public static final class SkuDetailsBuilder {
		private String productId;
		private String purchaseToken;
		private String skuName;

		private String token;
		private long purchaseTime;
		private long nextRenewalTime;
		private long expirationTime;
		private boolean autoRenewing;

		private boolean freeTrial;
		private SkuState skuState;

		private SkuDetailsBuilder() {
		}

		public static SkuDetails2.SkuDetailsBuilder create() {
			return new SkuDetails2.SkuDetailsBuilder();
		}

		/**
		 * Every field must be copied here. A field added to the class but left out here keeps its
		 * default value in built objects.
		 */
		public SkuDetails2 build() {
			final SkuDetails2 skuDetails = new SkuDetails2();
			skuDetails.productId = this.productId;
			skuDetails.purchaseToken = this.purchaseToken;
			skuDetails.skuName = this.skuName;
			skuDetails.token = this.token;
			skuDetails.purchaseTime = this.purchaseTime;
			skuDetails.nextRenewalTime = this.nextRenewalTime;
			skuDetails.expirationTime = this.expirationTime;
			skuDetails.autoRenewing = this.autoRenewing;
			skuDetails.freeTrial = this.freeTrial;
			skuDetails.skuState = this.skuState;

			return skuDetails;
		}

		public SkuDetails2.SkuDetailsBuilder productId(final String productId) {
			this.productId = productId;
			return this;
		}

		public SkuDetails2.SkuDetailsBuilder purchaseToken(final String purchaseToken) {
			this.purchaseToken = purchaseToken;
			return this;
		}

		public SkuDetails2.SkuDetailsBuilder skuName(final String skuName) {
			this.skuName = skuName;
			return this;
		}

		public SkuDetails2.SkuDetailsBuilder token(final String token) {
			this.token = token;
			return this;
		}

		public SkuDetails2.SkuDetailsBuilder purchaseTime(final long purchaseTime) {
			this.purchaseTime = purchaseTime;
			return this;
		}

		public SkuDetails2.SkuDetailsBuilder nextRenewalTime(final long nextRenewalTime) {
			this.nextRenewalTime = nextRenewalTime;
			return this;
		}

		public SkuDetails2.SkuDetailsBuilder expirationTime(final long expirationTime) {
			this.expirationTime = expirationTime;
			return this;
		}

		public SkuDetails2.SkuDetailsBuilder autoRenewing(final boolean autoRenewing) {
			this.autoRenewing = autoRenewing;
			return this;
		}

		public SkuDetails2.SkuDetailsBuilder freeTrial(final boolean freeTrial) {
			this.freeTrial = freeTrial;
			return this;
		}

		public SkuDetails2.SkuDetailsBuilder skuState(final SkuState skuState) {
			this.skuState = skuState;
			return this;
		}
	}
}
