/*
 * Holds the account's product data in static fields, answers queries about it, and drives the
 * notice and product-change dialogs built from that data. Callers fill the state through
 * setContracts, setUsages and setCouponGroup; until then each contract, usage and coupon lookup
 * returns null, 0 or false. checkProductChangeable finds the contract for a product type and
 * either returns true or shows one of three blocking dialogs, and tryChangeProduct opens the
 * product catalog only on true. The expiring and over-limit dialogs store the user's checkbox
 * choice under per-group SettingNotice keys on dismiss, and shouldShowExpiringNotice and
 * shouldShowOverLimitNotice read timestamps under those same key names from AppPreferences to
 * decide when to show them again.
 */
package com.milevo.toast.file.view.setting.mypage;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

import com.milevo.toast.file.R;
import com.milevo.toast.file.application.AppApplication;
import com.milevo.toast.file.application.ActivityNavigator;
import com.milevo.toast.file.application.preferences.AppPreferences;
import com.milevo.toast.file.common.announce.Announcer;
import com.milevo.toast.file.common.announce.SettingNotice;
import com.milevo.toast.file.common.util.DateTimeFormats;
import com.milevo.toast.file.common.util.StringUtils;
import com.milevo.toast.file.common.view.CommonDialogFragment;
import com.milevo.toast.file.common.view.dialog.NewCommonDialogFragment;
import com.milevo.toast.file.model.product.Contract;
import com.milevo.toast.file.model.product.Product;
import com.milevo.toast.file.model.product.UsageInstanceLimit;
import com.milevo.toast.file.model.service.Usage;
import com.milevo.toast.file.view.base.BaseAppCompatActivity;
import com.milevo.toast.file.view.base.dialog.DialogShower;
import com.milevo.toast.file.view.main.ConnectionInduceDialogFragment;
import com.milevo.toast.file.view.setting.product.catalog.ProductType;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ProductNoticeHelper {

    /**
     * Usage entries replaced as a whole by setUsages and scanned in order by findUsage; null until
     * first set.
     */
    private static List<Usage> usages;
    /**
     * Contracts replaced as a whole by setContracts and scanned in order by findContract; null
     * until first set.
     */
    private static List<Contract> contracts;
    private static List<Product> products;
    /**
     * Group codes currently flagged as coupon groups; created lazily by setCouponGroup, so null
     * means none are flagged.
     */
    private static Set<String> couponGroupCodes;

    /**
     * Returns true when no timestamp is stored for the group's expiring-event key or the stored
     * one is at least 7 days old, matching the AFTER_7DAYS_OPEN close type that
     * showExpiringEventDialog passes. A null code returns false, but any other unknown code leaves
     * timestamp null and so returns true. Example: a timestamp 6 days back gives daysAgo 6 and
     * false; 7 days back gives true.
     */
    public static boolean shouldShowExpiringNotice(final String groupCode) {
        if (groupCode == null) {
            return false;
        }
        final Map<String, Long> settingNotices = AppPreferences.getSettingNotices();
        Long timestamp = null;
        switch (groupCode) {
            case "STORAGE":
                timestamp = settingNotices.get(SettingNotice.KEY.EXPIRING_EVENT_PRODUCT_STORAGE.name());
                break;
            case "DRIVE":
                timestamp = settingNotices.get(SettingNotice.KEY.EXPIRING_EVENT_PRODUCT_DRIVE.name());
                break;
            case "DEVICE":
                timestamp = settingNotices.get(SettingNotice.KEY.EXPIRING_EVENT_PRODUCT_DEVICE.name());
                break;
            default:
                break;
        }
        return (timestamp == null || DateTimeFormats.daysAgo(timestamp) >= 7);
    }

    /**
     * 상품 그룹에 따라 용량 초과 알림 표시 여부를 조회합니다.
     *
     * @param groupCode 상품 그룹 코드: STORAGE, DRIVE, DEVICE
     * @return 용량 초과 공지를 표시해야 하면 {@code true}
     */
    public static boolean shouldShowOverLimitNotice(final String groupCode) {
        if (groupCode == null) {
            return false;
        }

        final Map<String, Long> settingNotices = AppPreferences.getSettingNotices();
        Long timestamp = null;
        switch (groupCode) {
            case "STORAGE":
                timestamp = settingNotices.get(SettingNotice.KEY.USAGE_OVER_LIMIT_STORAGE.name());
                break;
            case "DRIVE":
                timestamp = settingNotices.get(SettingNotice.KEY.USAGE_OVER_LIMIT_DRIVE.name());
                break;
            case "DEVICE":
                timestamp = settingNotices.get(SettingNotice.KEY.USAGE_OVER_LIMIT_DEVICE.name());
                break;
            default:
                break;
        }
        // Same rule as shouldShowExpiringNotice but with a 1-day gap, matching the AFTER_1DAY_OPEN
        // close type used by showExceedLimitDialog; an unknown non-null code also yields true.
        return (timestamp == null || DateTimeFormats.daysAgo(timestamp) >= 1);
    }

    /**
     * 상품변경이 가능한지 여부를 알아본다.
     *
     * @return 상품변경이 가능하면 {@code true}
     */
    @SuppressWarnings("ConstantConditions")
    public static boolean checkProductChangeable(final BaseAppCompatActivity activity, final ProductType productType) {
        if (productType == null) {
            return false;
        }

        // The contract is matched by the enum constant's name, not by getGroupCode(), so
        // ProductType names must equal the contracts' product group codes.
        final Contract contract = findContract(productType.name());

        // Decision order: EVENT contracts get the event warning and false; other non-base
        // contracts need a GOOGLE payment platform and then pass the purchasable test; base
        // contracts face only the purchasable test; with no contract the change is allowed. Every
        // dialog shown here is followed by a false result.
        if (contract != null && StringUtils.equalsNonNull(contract.getPurchaseType(), "EVENT")) {
            showEventProductDialog(activity, productType);

        } else if (contract != null && !StringUtils.equalsNonNull(contract.getPurchaseType(), "BASE_PRODUCT")) {
            // Non-base, non-event contracts whose payment platform is not GOOGLE cannot be changed
            // in the app; the comparison ignores case, and a null platform type counts as not
            // GOOGLE.
            if ("GOOGLE".equalsIgnoreCase(contract.getContractPaymentPlatformType()) == false) {
                showNotChangeableDialog(activity);
            } else {
                // Blocked only when the contract is not purchasable and isSwitchRestricted is
                // false. Example: purchasable false, changeable true, end time in the future and
                // no cancel request make isSwitchRestricted true, so the method returns true; the
                // same contract with changeable false shows the unavailable dialog.
                if (contract != null && !contract.isPurchasable() && !isSwitchRestricted(contract)) {
                    showUnavailableChangeDialog(activity, contract);
                } else {
                    return true;
                }
            }

        } else if (contract != null && !contract.isPurchasable() && !isSwitchRestricted(contract)) {
            // Base-product contracts take the same purchasable test, without the platform check.
            showUnavailableChangeDialog(activity, contract);
        } else {
            // Reached with no contract, or with a base contract that passes the purchasable test.
            return true;
        }
        return false;
    }

    /**
     * 해당 상품정책을 이용 중인 경우 등록된 계약 정보를 조회합니다.
     *
     * @return 해당 상품정책을 계약하고 있지 않은 경우, {@code null} 반환
     */
    public static Contract findContract(final String productGroupCode) {
        // Linear scan returning the first contract whose product group code equals the argument,
        // so with duplicate group codes the earliest entry wins; null when contracts was never set
        // or nothing matches.
        if (contracts == null) {
            return null;
        }

        for (Contract contract : contracts) {
            if (contract.getProductGroupCode().equals(productGroupCode)) {
                return contract;
            }
        }
        return null;
    }

    public static @StringRes
    int getGroupLabelRes(final String groupCode) {
        // 0 is returned for null or unknown codes and is not a valid string resource, so callers
        // must check it before resolving.
        if (groupCode == null) {
            return 0;
        }
        switch (groupCode) {
            case "STORAGE":
                return R.string.label_product_group_storage;
            case "DRIVE":
                return R.string.label_product_group_drive;
            case "DEVICE":
                return R.string.label_product_group_device;
            default:
                return 0;
        }
    }

    /**
     * 요금제 타입별 사용 현황을 조회합니다.
     *
     * @param supplyTypeCode 요금제 타입
     * @return 사용 현황 데이터가 없거나 해당 타입이 없으면 {@code null}
     */
    public static Usage findUsage(@NonNull final Usage.SupplyType supplyTypeCode) {
        if (usages == null) {
            return null;
        }

        // First match wins; matching goes through SupplyType.equalTo against each entry's
        // getSupplyTypeCode().
        for (Usage usage : usages) {
            if (supplyTypeCode.equalTo(usage.getSupplyTypeCode())) {
                return usage;
            }
        }
        return null;
    }

    /**
     * 요금제의 정책 한도를 조회합니다.
     *
     * @param supplyTypeCode 요금제 타입
     */
    public static long getLimit(@NonNull final Usage.SupplyType supplyTypeCode) {
        // A missing usage entry and a real limit of 0 both return 0, so the two cannot be told
        // apart here.
        Usage usage = findUsage(supplyTypeCode);
        return usage == null ? 0 : usage.getLimit();
    }

    /**
     * 현재 계약한 상품의 상태 텍스트를 반환합니다.
     *
     * @return 상태 라벨 문자열 리소스, 계약 정보가 없으면 0
     */
    public static @StringRes
    int getStateLabelRes(final Contract contract) {
        if (contract == null) {
            return 0;
        }

        // Checks run in a fixed order: base product, then event, then a cancel request (cancel
        // timestamp above 0), then a pending next product, else the paid in-use label. Example: a
        // paid contract with both a cancel timestamp and a next product shows the refund label
        // because the cancel check comes first, and once usage has ended it becomes refund
        // completed.
        final String purchaseType = contract.getPurchaseType();
        final boolean isEvent = StringUtils.equalsNonNull(purchaseType, "EVENT");
        final boolean isBaseProduct = StringUtils.equalsNonNull(purchaseType, "BASE_PRODUCT");
        final boolean isUsageEnded = isUsageEnded(contract);

        int resId = R.string.label_product_state_end;

        if (isBaseProduct) {
            resId = isUsageEnded ? R.string.label_product_state_end : R.string.label_product_state_using_free;

        } else if (isEvent) {
            if (isUsageEnded) {
                resId = R.string.label_product_state_end;
            } else {
                resId = R.string.label_product_state_using;
            }

        } else if (contract.getApplyContractCancelTimestamp() > 0) {
            if (isUsageEnded) {
                resId = R.string.label_product_state_refund_completed;
            } else {
                resId = R.string.label_product_state_refund;
            }
        } else if ((contract.getNextProduct() != null)) {
            resId = R.string.label_product_state_changed;
        } else {
            resId = R.string.label_product_state_using_charged;
        }
        return resId;
    }

    /**
     * 요금제의 사용량을 조회합니다.
     *
     * @param supplyTypeCode 요금제 타입
     */
    public static long getUsage(@NonNull final Usage.SupplyType supplyTypeCode) {
        // As with getLimit, a missing usage entry and a real usage of 0 both return 0.
        Usage usage = findUsage(supplyTypeCode);
        return usage == null ? 0 : usage.getUsage();
    }

    public static void tryChangeProduct(final BaseAppCompatActivity activity, final ProductType productType) {
        if (productType == null) {
            return;
        }

        // Any blocking dialog is already shown inside checkProductChangeable; for EVENT contracts
        // the catalog is opened later from that dialog's confirm button instead of here.
        final boolean changeable = checkProductChangeable(activity, productType);
        if (changeable) {
            ActivityNavigator.openProductCatalog(activity, 0, productType);
        }
    }

    /**
     * 쿠폰 상품 정책인지 확인합니다.
     *
     * @return true: 쿠폰 상품, false: 일반 상품
     */
    public static boolean isCouponGroup(final String groupCode) {
        // Lookup in the set built by setCouponGroup; false until any group has been flagged.
        return couponGroupCodes == null ? false : couponGroupCodes.contains(groupCode);
    }

    /**
     * 이용 종료 여부.
     *
     * @return 이용 종료 시각이 지났으면 {@code true}
     */
    public static boolean isUsageEnded(@NonNull final Contract contract) {
        final long usageEndTimestamp = contract.getUsageEndTimestamp();
        final long now = System.currentTimeMillis();
        // An end timestamp of 0 or less means no end is set. The end instant itself counts as
        // ended: with end 1000 and now 1000 this returns true.
        return usageEndTimestamp > 0 && now >= usageEndTimestamp;
    }

    /**
     * 계약 정보를 통해 상품 변경이 가능한지 여부를 구한다.
     *
     * @return 변경 가능하고 이용 중이며 해지 신청하지 않았으면 {@code true}
     */
    public static boolean isSwitchRestricted(@NonNull final Contract contract) {
        final long applyContractCancelTimestamp = contract.getApplyContractCancelTimestamp();
        // True only when all three hold: the contract is changeable, usage has not ended, and no
        // cancel request exists (cancel timestamp exactly 0). checkProductChangeable blocks a
        // non-purchasable contract only when this is false.
        return contract.isChangeable() && !isUsageEnded(contract) && applyContractCancelTimestamp == 0;
    }

    public static Contract createBaseContract(final String groupCode) {
        // Builds a free base-product contract that is purchasable but not changeable; it is only
        // returned and not added to the stored contracts, so findContract will not see it.
        Contract contract = new Contract();
        contract.setProductGroupCode(groupCode);
        contract.setPurchaseType("BASE_PRODUCT");
        contract.setPurchasable(true);
        contract.setChangeable(false);
        return contract;
    }

    public static void setContracts(final List<Contract> newContracts) {
        // Keeps the given list reference rather than a copy, so later changes to that list show up
        // in findContract; passing null makes every lookup return null.
        contracts = newContracts;
    }

    public static void setCouponGroup(final String groupCode, final boolean isActive) {
        // The set is created on first use; adding a code already present or removing an absent one
        // leaves it unchanged.
        if (couponGroupCodes == null) {
            couponGroupCodes = new HashSet<>();
        }
        if (isActive) {
            couponGroupCodes.add(groupCode);
        } else {
            couponGroupCodes.remove(groupCode);
        }
    }

    public static void setProducts(final List<Product> products) {
        ProductNoticeHelper.products = products;
    }

    public static void setUsages(final List<Usage> usages) {
        // Replaces the list behind findUsage, getLimit and getUsage; null makes them return null
        // or 0.
        ProductNoticeHelper.usages = usages;
    }

    /**
     * 이벤트 상품을 이용 중일 때 상품 변경 전 경고창을 표시한다.
     */
    private static void showEventProductDialog(final BaseAppCompatActivity activity, final ProductType productType) {
        // Strings come from the application context rather than the activity.
        final Context context = AppApplication.appContext;
        final boolean isCouponGroup = ProductNoticeHelper.isCouponGroup(productType.getGroupCode());
        // The message joins a common warning with a coupon or normal variant, chosen by whether
        // the product's group code is flagged through setCouponGroup.
        final String message = StringUtils.concat(context.getString(R.string.dialog_message_using_event_product),
                context.getString(isCouponGroup ? R.string.message_using_event_product_coupon
                        : R.string.message_using_event_product_normal));
        DialogShower.showConfirmDialog(activity.getSupportFragmentManager(),
                activity,
                context.getString(R.string.dialog_title_using_event_product),
                message,
                context.getString(R.string.btn_cancel),
                context.getString(R.string.btn_ok),
                false,
                new CommonDialogFragment.OnClickListener() {
                    @Override
                    public void onConfirm(final boolean isChecked) {
                        // Confirming continues into the catalog that checkProductChangeable
                        // withheld by returning false; dismissing does nothing.
                        ActivityNavigator.openProductCatalog(activity, 0, productType);
                    }

                    @Override
                    public void onDismiss(final boolean isChecked) {
                    }
                }
        );
    }

    /**
     * Shows nothing unless the contract is non-null with purchase type EVENT. showDiscount is
     * unboxed, so it must not be null. The contract's group code is switched on directly, so it
     * must be non-null, and it must be STORAGE, DRIVE or DEVICE for messageRes to be set before it
     * is resolved.
     */
    public static void showExpiringEventDialog(final BaseAppCompatActivity activity, final Contract contract, final Boolean showDiscount) {
        if (contract == null) {
            return;
        }

        final String purchaseType = contract.getPurchaseType();
        final boolean isEvent = StringUtils.equalsNonNull(purchaseType, "EVENT");
        if (!isEvent) {
            return;
        }

        final String productName = contract.getProductName();
        final long timestamp = contract.getUsageEndTimestamp();
        // The subtitle combines the product name with the usage end date formatted as yyyy.MM.dd.
        final String date = DateTimeFormats.formatDateWithPattern(timestamp, "yyyy.MM.dd");
        final String subtitle = AppApplication.appContext.getString(R.string.subtitle_product_expiring, productName, date);

        int messageRes = 0;

        // The exceed variants are chosen when the contract reports it will be over limit; DRIVE
        // and DEVICE share the same non-exceed message.
        final boolean willBeOverLimit = contract.isWillBeOverLimit();
        final String groupCode = contract.getProductGroupCode();
        switch (groupCode) {
            case "STORAGE":
                messageRes = willBeOverLimit ? R.string.message_storage_product_expiring_exceed
                        : R.string.message_storage_product_expiring;
                break;
            case "DRIVE":
                messageRes = willBeOverLimit ? R.string.message_drive_product_expiring_exceed
                        : R.string.message_connection_product_expiring;
                break;
            case "DEVICE":
                messageRes = willBeOverLimit ? R.string.message_device_product_expiring_exceed
                        : R.string.message_connection_product_expiring;
                break;
            default:
                break;
        }
        final String message = StringUtils.concat(subtitle, AppApplication.appContext.getString(messageRes));

        final String title = AppApplication.appContext.getString(R.string.title_event_product_expiring);
        // Indexes the notice_close_type array by the AFTER_7DAYS_OPEN ordinal, so the array's
        // entries must stay in the enum's order.
        final String closeType = AppApplication.appContext.getResources()
                .getStringArray(R.array.notice_close_type)[Announcer.CLOSE_TYPE.AFTER_7DAYS_OPEN.ordinal()];
        ConnectionInduceDialogFragment.TYPE type = ConnectionInduceDialogFragment.TYPE.EXPIRING_EVENT_PRODUCT;
        if (showDiscount) {
            type = ConnectionInduceDialogFragment.TYPE.EXPIRING_EVENT_PRODUCT_DISCOUNT;
        }
        DialogShower.showConnectionInduceDialogFull(activity.getSupportFragmentManager(),
                title, message, true, false,
                closeType,
                type, new ConnectionInduceDialogFragment.OnClickListener() {
                    @Override
                    public void onConfirm(final boolean isChecked) {
                        // Only the discount variant leads to the catalog; ProductType.valueOf
                        // throws IllegalArgumentException if the group code is not a ProductType
                        // constant name.
                        if (showDiscount) {
                            ActivityNavigator.openProductCatalog(activity, 0, ProductType.valueOf(groupCode));
                        }
                    }

                    @Override
                    public void onDismiss(final boolean isChecked) {
                        // Stores the checkbox state under the group's expiring key, the same key
                        // name whose timestamp shouldShowExpiringNotice reads.
                        switch (groupCode) {
                            case "STORAGE":
                                SettingNotice.setEnabled(SettingNotice.KEY.EXPIRING_EVENT_PRODUCT_STORAGE, isChecked);
                                break;
                            case "DRIVE":
                                SettingNotice.setEnabled(SettingNotice.KEY.EXPIRING_EVENT_PRODUCT_DRIVE, isChecked);
                                break;
                            case "DEVICE":
                                SettingNotice.setEnabled(SettingNotice.KEY.EXPIRING_EVENT_PRODUCT_DEVICE, isChecked);
                                break;
                            default:
                                break;
                        }
                    }
                });
    }

    /**
     * 상품 변경이 불가능한 상품을 선택시 상품 변경 불가 안내창을 표시한다.
     */
    public static void showUnavailableChangeDialog(final BaseAppCompatActivity activity, final Contract contract) {
        // contract is dereferenced at once and must not be null.
        final String productName = contract.getProductName();

        // Builds the usage period as start and end dates in yy.MM.dd. form joined by " ~ ".
        String period = StringUtils.concat(DateTimeFormats.formatDateWithPattern(contract.getUsageStartTimestamp(), "yy.MM.dd."),
                " ~ ",
                DateTimeFormats.formatDateWithPattern(contract.getUsageEndTimestamp(), "yy.MM.dd."));

        // The state label from getStateLabelRes fills the third placeholder, after the product
        // name and the period.
        final String productState = AppApplication.appContext.getString(getStateLabelRes(contract));
        final String message = AppApplication.appContext.getString(
                R.string.message_unavailable_change_product, productName, period, productState);
        // Only an OK button is given, with no cancel text and no listener.
        DialogShower.showConfirmDialog(activity.getSupportFragmentManager(),
                activity,
                AppApplication.appContext.getString(R.string.title_unavailable_change_product),
                message,
                null,
                AppApplication.appContext.getString(R.string.btn_ok),
                false,
                null
        );
    }

    public static void showExceedLimitDialog(final BaseAppCompatActivity activity,
                                             final String groupCode,
                                             final UsageInstanceLimit instanceLimit) {
        // Returns without showing anything when either argument is null.
        if (groupCode == null || instanceLimit == null) {
            return;
        }

        int title = 0;
        int message = 0;
        ConnectionInduceDialogFragment.TYPE type = null;

        // Only the three known group codes set title, message and type; for any other code both
        // resources stay 0 when getString resolves them below.
        switch (groupCode) {
            case "STORAGE":
                title = R.string.title_storage_product_exceed;
                message = R.string.message_storage_product_exceed;
                type = ConnectionInduceDialogFragment.TYPE.EXCEED_STORAGE;
                break;
            case "DRIVE":
                title = R.string.title_drive_product_exceed;
                message = R.string.message_drive_product_exceed;
                type = ConnectionInduceDialogFragment.TYPE.EXCEED_DRIVE;
                break;
            case "DEVICE":
                title = R.string.title_device_product_exceed;
                message = R.string.message_device_product_exceed;
                type = ConnectionInduceDialogFragment.TYPE.EXCEED_DEVICE;
                break;
            default:
                break;
        }

        final String subject = AppApplication.appContext.getString(title);
        // The getDateTimeToBeDeleted value is formatted as yyyy.MM.dd. and passed as the message's
        // placeholder.
        String timestamp = DateTimeFormats.formatDateWithPattern(instanceLimit.getDateTimeToBeDeleted(), "yyyy.MM.dd.");
        String content = AppApplication.appContext.getString(message, timestamp);
        // Uses the AFTER_1DAY_OPEN entry, matching the 1-day gap in shouldShowOverLimitNotice; the
        // array order must match the enum order here too.
        String closeType = AppApplication.appContext.getResources()
                .getStringArray(R.array.notice_close_type)[Announcer.CLOSE_TYPE.AFTER_1DAY_OPEN.ordinal()];
        DialogShower.showConnectionInduceDialogFull(activity.getSupportFragmentManager(),
                subject, content, true, false,
                closeType,
                type, new ConnectionInduceDialogFragment.OnClickListener() {
                    @Override
                    public void onConfirm(final boolean isChecked) {
                    }

                    @Override
                    public void onDismiss(final boolean isChecked) {
                        // Stores the checkbox state under the group's over-limit key, the key name
                        // read by shouldShowOverLimitNotice; confirming does nothing.
                        switch (groupCode) {
                            case "STORAGE":
                                SettingNotice.setEnabled(SettingNotice.KEY.USAGE_OVER_LIMIT_STORAGE, isChecked);
                                break;
                            case "DRIVE":
                                SettingNotice.setEnabled(SettingNotice.KEY.USAGE_OVER_LIMIT_DRIVE, isChecked);
                                break;
                            case "DEVICE":
                                SettingNotice.setEnabled(SettingNotice.KEY.USAGE_OVER_LIMIT_DEVICE, isChecked);
                                break;
                            default:
                                break;
                        }
                    }
                });
    }

    /**
     * 상품 변경이 불가능한 상품이 선택되었을때 웹을 안내하는 문구를 표시하는 다이얼로그.<br/>
     * 이용 중인 유료 상품의 결제 플랫폼이 Google이 아닌 경우에 표시한다.
     */
    private static void showNotChangeableDialog(final BaseAppCompatActivity activity) {
        // Unlike the other dialogs, this one reads strings from the activity and shows
        // NewCommonDialogFragment directly, with the message split into two parts and a single OK
        // button.
        final String title = activity.getString(R.string.title_not_changeable_product);
        final String message1 = activity.getString(R.string.message_not_changeable_product_of_web_1);
        final String message2 = activity.getString(R.string.message_not_changeable_product_of_web_2);
        final String positive = activity.getString(R.string.btn_ok);
        NewCommonDialogFragment.newInstance(title, message1, message2, positive, 0)
                .show(activity.getSupportFragmentManager(), "NewCommonDialogFragment");
    }
}
