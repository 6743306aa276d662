/*
 * Turns billing data into SubscriptionItem rows. buildSubscriptionList filters and maps contracts,
 * pads the list with free placeholder rows for the DRIVE and DEVICE groups when they are absent,
 * then sorts by group; fromSubscription maps a single SkuDetails2 record. Group and status come
 * from the contract's group code, purchase type, cancel timestamp, next product and end time.
 */
package com.milevo.toast.file.view.setting.mypage.model;

import com.milevo.toast.file.R;
import com.milevo.toast.file.application.AppApplication;
import com.milevo.toast.file.billing.domain.entity.SkuDetails2;
import com.milevo.toast.file.billing.domain.entity.SubscriptionGroup;
import com.milevo.toast.file.common.util.StringUtils;
import com.milevo.toast.file.model.product.Contract;

import io.reactivex.Observable;

import java.util.Collections;
import java.util.List;

public class SubscriptionItemMapper {
    /**
     * Returns null when the record or its SKU id is missing. Auto-renewing records become
     * REGULAR_PAYMENT and all others WILL_BE_CANCELED; usageStart and usageEnd are filled from the
     * two price-micro fields.
     */
    public static SubscriptionItem fromSubscription(SkuDetails2 result, SubscriptionGroup group) {
        if (result == null || result.getSkuId() == null) {
            return null;
        }

        return SubscriptionItem.builder()
                .group(group)
                .productName(result.getDescription())
                .status(result.isAutoRenewing() ? UsingStatus.REGULAR_PAYMENT : UsingStatus.WILL_BE_CANCELED)
                .usageStart(result.getPriceMicros())
                .usageEnd(result.getIntroductoryPriceMicros())
                .build();
    }

    /**
     * Null or empty input yields the shared immutable empty list; any other input yields the list
     * built below, which is appended to and sorted in place.
     */
    public static List<SubscriptionItem> buildSubscriptionList(List<Contract> contracts) {
        if (contracts == null || contracts.isEmpty()) {
            return Collections.emptyList();
        }

        // The Observable runs over an in-memory list, so blockingGet returns the collected list at
        // once. Contracts whose group code is FILE, in any letter case, are dropped before
        // mapping.
        List<SubscriptionItem> itemList = Observable
                .fromIterable(contracts)
                .filter(it -> !"FILE".equalsIgnoreCase(it.getProductGroupCode()))
                .map(it -> SubscriptionItem.builder()
                        .contractId(it.getContractId())
                        .productId(it.getProductId())
                        .productName(it.getProductName())
                        .group(toSubscriptionGroup(it.getProductGroupCode()))
                        .usageStart(it.getUsageStartTimestamp())
                        .usageEnd(it.getUsageEndTimestamp())
                        .status(toUsingStatus(it))
                        .build())
                .toList()
                .blockingGet();

        // Padding runs before sorting so the placeholder rows land in their group's position.
        itemList = addMissingBasicProducts(itemList);

        Collections.sort(itemList);

        return itemList;
    }

    /**
     * With three or more items the list is returned untouched, even when DRIVE or DEVICE is
     * absent. Otherwise a free basic row is appended for each of DRIVE and DEVICE not yet present;
     * a list holding only a STORAGE item gains two rows and ends with three. Placeholders carry no
     * ids or times, so those stay null and 0.
     */
    private static List<SubscriptionItem> addMissingBasicProducts(List<SubscriptionItem> itemList) {
        if (itemList.size() >= 3) {
            return itemList;
        } else {
            boolean showDriveBasicProduct = true;
            boolean showDeviceBasicProduct = true;
            for (SubscriptionItem item : itemList) {
                SubscriptionGroup group = item.getGroup();
                if (group == SubscriptionGroup.DRIVE) {
                    showDriveBasicProduct = false;
                } else if (group == SubscriptionGroup.DEVICE) {
                    showDeviceBasicProduct = false;
                }
            }

            if (showDriveBasicProduct) {
                itemList.add(SubscriptionItem.builder()
                        .group(SubscriptionGroup.DRIVE)
                        .productName(AppApplication.appContext.getString(R.string.label_basic_product_name))
                        .status(UsingStatus.FREE)
                        .build());
            }

            if (showDeviceBasicProduct) {
                itemList.add(SubscriptionItem.builder()
                        .group(SubscriptionGroup.DEVICE)
                        .productName(AppApplication.appContext.getString(R.string.label_basic_product_name))
                        .status(UsingStatus.FREE)
                        .build());
            }
            return itemList;
        }
    }

    /**
     * Matches the three known codes ignoring case; any other code, null included, yields a null
     * group, and such an item then compares equal to every other item.
     */
    private static SubscriptionGroup toSubscriptionGroup(String usageGroupCode) {
        if ("STORAGE".equalsIgnoreCase(usageGroupCode)) {
            return SubscriptionGroup.STORAGE;
        } else if ("DRIVE".equalsIgnoreCase(usageGroupCode)) {
            return SubscriptionGroup.DRIVE;
        } else if ("DEVICE".equalsIgnoreCase(usageGroupCode)) {
            return SubscriptionGroup.DEVICE;
        }
        return null;
    }

    /**
     * Returns null for a null or already-ended contract. The checks run in priority order:
     * BASE_PRODUCT gives FREE, then EVENT, then a positive cancel timestamp gives
     * WILL_BE_CANCELED, then a pending next product gives WILL_BE_CHANGED, and anything else is
     * REGULAR_PAYMENT. So an event contract with a scheduled cancel still shows EVENT.
     */
    private static UsingStatus toUsingStatus(Contract contract) {
        if (contract == null || isContractEnded(contract)) {
            return null;
        }

        String purchaseType = contract.getPurchaseType();
        boolean isEvent = StringUtils.equalsNonNull(purchaseType, "EVENT");
        if (StringUtils.equalsNonNull(purchaseType, "BASE_PRODUCT")) {
            return UsingStatus.FREE;
        } else if (isEvent) {
            return UsingStatus.EVENT;
        } else if (contract.getApplyContractCancelTimestamp() > 0) {
            return UsingStatus.WILL_BE_CANCELED;
        } else if (contract.getNextProduct() != null) {
            return UsingStatus.WILL_BE_CHANGED;
        } else {
            return UsingStatus.REGULAR_PAYMENT;
        }
    }

    /**
     * An end timestamp of 0 or less counts as open-ended and never ends. Otherwise the contract
     * ends once the current millisecond time reaches it; with an end of 1000 and a current time of
     * 1000 it has ended.
     */
    private static boolean isContractEnded(Contract contract) {
        long usageEndTimestamp = contract.getUsageEndTimestamp();
        long currentTime = System.currentTimeMillis();

        return usageEndTimestamp > 0 && currentTime >= usageEndTimestamp;
    }
}
