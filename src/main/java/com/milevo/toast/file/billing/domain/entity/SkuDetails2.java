package com.milevo.toast.file.billing.domain.entity;

public class SkuDetails2 {
	/**
	 * Shared placeholder with a null skuId, null state, zero prices and false flags. isPurchased
	 * is always false for it.
	 */
	public static final SkuDetails2 EMPTY = SkuDetails2.builder().setSkuId(null).build();

	private String skuId;
	private String title;
	private String description;

	private String billingPeriod;
    /**
     * Micros are millionths of the currency unit, so 1990000 means 1.99.
     */
    private long introductoryPriceMicros;
    private long freeTrialMillis;
	private boolean autoRenewing;

	private long priceMicros;

	/**
	 * pending is stored apart from state. isPending only reads this flag, so it can disagree with
	 * the state.
	 */
	private boolean pending;
	private SkuState state;

	public SkuDetails2() {
	}

	public static SkuDetails2.SkuDetailsBuilder builder() {
		return SkuDetails2.SkuDetailsBuilder.create();
	}

	public String getSkuId() {
		return this.skuId;
	}

    public long getFreeTrialMillis() {
        return this.freeTrialMillis;
    }

	public String getBillingPeriod() {
		return this.billingPeriod;
	}

	public String getDescription() {
		return this.description;
	}

	public String getTitle() {
		return this.title;
	}

	public long getIntroductoryPriceMicros() {
		return introductoryPriceMicros;
	}

	public long getPriceMicros() {
		return this.priceMicros;
	}

	public boolean isAutoRenewing() {
		return this.autoRenewing;
	}

	public boolean isPending() {
		return this.pending;
	}

	/**
	 * Same rule as SkuState.isPurchased, but a null state returns false instead of throwing.
	 */
	public boolean isPurchased() {
		return this.state == SkuState.PURCHASED_AND_ACKNOWLEDGED;
	}

	public static final class SkuDetailsBuilder {
		private String skuId;
		private String title;
		private String description;

		private String billingPeriod;
		private long introductoryPriceMicros;
		private long freeTrialMillis;

		private boolean autoRenewing;

		private long priceMicros;

		private boolean pending;
		private SkuState state;

		private SkuDetailsBuilder() {
		}

		public static SkuDetails2.SkuDetailsBuilder create() {
			return new SkuDetails2.SkuDetailsBuilder();
		}

		public SkuDetails2.SkuDetailsBuilder setAutoRenewing(final boolean autoRenewing) {
			this.autoRenewing = autoRenewing;
			return this;
		}

		/**
		 * Every field must be copied here. A field added to the class but left out here keeps its
		 * default value in built objects.
		 */
		public SkuDetails2 build() {
			final SkuDetails2 skuDetails = new SkuDetails2();
			skuDetails.description = this.description;
			skuDetails.billingPeriod = this.billingPeriod;
			skuDetails.introductoryPriceMicros = this.introductoryPriceMicros;
			skuDetails.freeTrialMillis = this.freeTrialMillis;
			skuDetails.state = this.state;
			skuDetails.priceMicros = this.priceMicros;
			skuDetails.autoRenewing = this.autoRenewing;
			skuDetails.title = this.title;
			skuDetails.pending = this.pending;
			skuDetails.skuId = this.skuId;

			return skuDetails;
		}

		public SkuDetails2.SkuDetailsBuilder setSkuId(final String skuId) {
			this.skuId = skuId;
			return this;
		}

		public SkuDetails2.SkuDetailsBuilder setPending(final boolean pending) {
			this.pending = pending;
			return this;
		}

        public SkuDetails2.SkuDetailsBuilder setFreeTrialMillis(final long freeTrialMillis) {
			this.freeTrialMillis = freeTrialMillis;
			return this;
		}

		public SkuDetails2.SkuDetailsBuilder setBillingPeriod(final String billingPeriod) {
			this.billingPeriod = billingPeriod;
			return this;
		}

		public SkuDetails2.SkuDetailsBuilder setDescription(final String description) {
			this.description = description;
			return this;
		}

		public SkuDetails2.SkuDetailsBuilder setTitle(final String title) {
			this.title = title;
			return this;
		}

		public SkuDetails2.SkuDetailsBuilder setState(final SkuState state) {
			this.state = state;
			return this;
		}

		public SkuDetails2.SkuDetailsBuilder setIntroductoryPriceMicros(final long introductionPriceMicros) {
			this.introductoryPriceMicros = introductionPriceMicros;
			return this;
		}

		public SkuDetails2.SkuDetailsBuilder setPriceMicros(final long priceMicros) {
			this.priceMicros = priceMicros;
			return this;
		}
	}
}
