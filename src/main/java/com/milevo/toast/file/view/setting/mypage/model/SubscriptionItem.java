/*
 * Holds one subscription row, assembled through the nested Builder, which copies every field into
 * a new item in build(). Items sort by the declaration order of their group, so Collections.sort
 * lists rows group by group in enum order.
 */
package com.milevo.toast.file.view.setting.mypage.model;

import com.milevo.toast.file.billing.domain.entity.SubscriptionGroup;

public class SubscriptionItem implements Comparable<SubscriptionItem> {
    private SubscriptionGroup group;

    private String contractId;
    private String productId;
    private String productName;
    private long usageStart;
    private long usageEnd;

    private UsingStatus status;

    public static Builder builder() {
        return Builder.create();
    }

    /**
     * Orders by the difference of group ordinals, which are small non-negative ints and cannot
     * overflow; for example ordinals 2 and 0 give 2, placing this item after the other. When
     * either side has no group the pair is treated as equal.
     */
    @Override
    public int compareTo(SubscriptionItem o) {
        if (group == null || o.getGroup() == null) {
            return 0;
        }

        return group.ordinal() - o.getGroup().ordinal();
    }

    public SubscriptionGroup getGroup() {
        return group;
    }

    public String getProductName() {
        return productName;
    }

    public long getUsageEnd() {
        return usageEnd;
    }

    public long getUsageStart() {
        return usageStart;
    }

    public UsingStatus getStatus() {
        return status;
    }

    /**
     * Builder fields mirror the item's fields; unset strings and status stay null and unset longs
     * stay 0. build() can be called more than once, and each call returns a separate item holding
     * the values set so far.
     */
    public static final class Builder {
        private SubscriptionGroup group;

        private String contractId;
        private String productId;
        private String productName;
        private long usageStart;
        private long usageEnd;

        private UsingStatus status;

        /**
         * Private, so builders come only from create() or SubscriptionItem.builder().
         */
        private Builder() {
        }

        public static Builder create() {
            return new Builder();
        }

        public SubscriptionItem build() {
            SubscriptionItem subscriptionItem = new SubscriptionItem();
            subscriptionItem.productName = productName;
            subscriptionItem.status = status;
            subscriptionItem.group = group;
            subscriptionItem.contractId = contractId;
            subscriptionItem.productId = productId;
            subscriptionItem.usageStart = usageStart;
            subscriptionItem.usageEnd = usageEnd;
            return subscriptionItem;
        }

        public Builder contractId(String contractId) {
            this.contractId = contractId;
            return this;
        }

        public Builder group(SubscriptionGroup group) {
            this.group = group;
            return this;
        }

        public Builder productId(String productId) {
            this.productId = productId;
            return this;
        }

        public Builder productName(String productName) {
            this.productName = productName;
            return this;
        }

        public Builder usageEnd(long usageEnd) {
            this.usageEnd = usageEnd;
            return this;
        }

        public Builder usageStart(long usageStart) {
            this.usageStart = usageStart;
            return this;
        }

        public Builder status(UsingStatus status) {
            this.status = status;
            return this;
        }
    }
}
