/*
 * Converts a Play Billing Purchase and an optional stored PurchaseRecord into a SkuDetails2
 * entity. Free-trial status comes from the account identifiers and the purchase time. It chooses
 * whether the period maths uses 90 days or one calendar month. The purchase time is adjusted
 * first, and renewal and expiration are then derived from it. All date maths uses LocalDateTime in
 * the default time zone.
 */
package app.billing.util;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.android.billingclient.api.Purchase;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.milevo.toast.file.billing.data.datasource.local.d.PurchaseRecord;
import com.milevo.toast.file.billing.domain.entity.SkuDetails2;
import com.milevo.toast.file.billing.domain.entity.SkuState;
import com.pridalio.android.toastappbase.log.BaseLog;

import app.billing.purchase.FreeTrialInfo;

import org.joda.time.LocalDateTime;
import org.joda.time.Months;
import org.joda.time.Period;

public class PurchaseResultMapper {

    /**
     * Returns the time just before the period (90 days for a free trial, otherwise one month)
     * starting at the given time ends, or -1 if the time is not set.
     */
    private static long calcNextRenewal(long nextRenewalTime, boolean isFreeTrial) {
        if (nextRenewalTime <= 0)
            return -1;

        try {
            // Joda clamps month ends, so with P1M, January 31 gives February 28 (29 in a leap
            // year), and the minus-one-day step then gives the day before.
            Period period = isFreeTrial ? Period.parse("P90D") : Period.parse("P1M");

            return new LocalDateTime(nextRenewalTime)
                .plus(period)
                .minusDays(1)
                .toDateTime()
                .getMillis();
        }
        catch (Exception e) {
            // Any failure, such as a local time that doesn't exist in the default zone, gives -1.
            return -1;
        }
    }

    /**
     * Returns the time at which the period (90 days for a free trial, otherwise one month)
     * starting at the given time ends, or -1 if the time is not set.
     */
    private static long calcExpiration(long nextRenewalTime, boolean isFreeTrial) {
        if (nextRenewalTime <= 0)
            return -1;

        try {
            // A free trial starting March 1 expires on May 30 at the same time of day. Expiration
            // always falls one day after the value calcNextRenewal returns.
            Period period = isFreeTrial ? Period.parse("P90D") : Period.parse("P1M");

            return new LocalDateTime(nextRenewalTime)
                .plus(period)
                .toDateTime()
                .getMillis();
        }
        catch (Exception e) {
            return -1;
        }
    }

    /**
     * Takes the product id up to the last '(' and drops the one character before it, so "Storage
     * 100GB (x)" yields "Storage 100GB". Without a '(' the result is null.
     */
    private static String extractSkuName(PurchaseRecord record) {
        if (record == null)
            return null;

        String sku = record.getProductId();

        if (TextUtils.isEmpty(sku))
            return null;

        int commaPos = sku.lastIndexOf('(');

        if (commaPos > -1)
            return sku.substring(0, commaPos - 1);

        return null;
    }

    @Nullable
    public static SkuState toSkuState(Purchase purchase) {
        // The @Nullable marker covers the default branch, which logs unknown states and returns
        // null. A purchased state is split by whether it has been acknowledged.
        switch (purchase.getPurchaseState()) {
            case Purchase.PurchaseState.PURCHASED:
                if (purchase.isAcknowledged())
                    return SkuState.PURCHASED_AND_ACKNOWLEDGED;

                return SkuState.PURCHASED;
            case Purchase.PurchaseState.PENDING:
                return SkuState.PENDING;
            case Purchase.PurchaseState.UNSPECIFIED_STATE:
                return SkuState.NOT_PURCHASED;
            default:
                BaseLog.d("Unknown state: " + purchase.getPurchaseState());
                return null;
        }
    }

    private static long getPurchaseTime(Purchase purchase, boolean isFreeTrial) {
        try {
            long now = System.currentTimeMillis();
            long purchaseTime = purchase.getPurchaseTime();

            // Returning -1 here makes calcNextRenewal and calcExpiration return -1 as well.
            if (purchaseTime <= 0)
                return -1;

            // still within the first period: keep the original purchase time
            if (now < calcNextRenewal(purchaseTime, isFreeTrial))
                return purchaseTime;

            LocalDateTime nowTime = new LocalDateTime(now);
            LocalDateTime purchaseDateTime = new LocalDateTime(purchaseTime);

            int months = Months.monthsBetween(nowTime, purchaseDateTime).getMonths();

            // shift the purchase time by the number of months between it and now
            return purchaseDateTime.plusMonths(months)
                .toDateTime()
                .getMillis();
        }
        catch (Exception e) {
            // On any failure the unadjusted purchase time is used.
            return purchase.getPurchaseTime();
        }
    }

    /**
     * Its result is used as the free-trial flag. It is true only when the purchase is inside the
     * 90-day window of isInGracePeriod and one of two markers is set. With no profile id, the
     * marker is an account id that Boolean.parseBoolean reads as "true" in any case. Otherwise the
     * profile id must parse as FreeTrialInfo JSON with getFreeTrial() true.
     */
    private static boolean isAutoRenewing(Purchase purchase) {
        com.android.billingclient.api.AccountIdentifiers accountIdentifiers = purchase.getAccountIdentifiers();

        if (accountIdentifiers == null)
            return false;

        if (accountIdentifiers.getObfuscatedAccountId() == null)
            return false;

        if (TextUtils.isEmpty(accountIdentifiers.getObfuscatedProfileId())) {
            if (Boolean.parseBoolean(accountIdentifiers.getObfuscatedAccountId()) && isInGracePeriod(purchase)) {
                return true;
            }

            return false;
        }

        try {
            FreeTrialInfo freeTrialInfo = (new Gson()).fromJson(accountIdentifiers.getObfuscatedProfileId(), FreeTrialInfo.class);

            return freeTrialInfo != null && freeTrialInfo.getFreeTrial() && isInGracePeriod(purchase);
        }
        catch (JsonSyntaxException e) {
            // Malformed profile JSON counts as not a trial rather than failing the mapping.
            return false;
        }
    }

    private static boolean isInGracePeriod(Purchase purchase) {
        long purchaseTime = purchase.getPurchaseTime();

        if (purchaseTime <= 0)
            return false;

        Period freeTrialPeriod = Period.parse("P90D");
        LocalDateTime endDateOfFreeTrial = new LocalDateTime(purchaseTime)
            .plus(freeTrialPeriod)
            .minusDays(1);

        // The check is inclusive. A purchase at noon on March 1 stays in the window until noon on
        // May 29.
        return System.currentTimeMillis() <= endDateOfFreeTrial.toDateTime().getMillis();
    }

    public static SkuDetails2 toSkuPurchaseInfo(@Nullable Purchase purchase, PurchaseRecord purchaseRecord) {
        if (purchase == null)
            return null;

        // This must run first, because the adjusted purchase time and both derived times depend on
        // the trial flag.
        boolean isFreeTrial = isAutoRenewing(purchase);
        long purchaseTime = getPurchaseTime(purchase, isFreeTrial);

        return SkuDetails2.builder()
            .productId(purchase.getSkus().get(0))
            .purchaseToken(purchase.getPurchaseToken())
            .skuName(extractSkuName(purchaseRecord))
            .purchaseTime(purchaseTime)
            .nextRenewalTime(calcNextRenewal(purchaseTime, isFreeTrial))
            .expirationTime(calcExpiration(purchaseTime, isFreeTrial))
            .token(purchaseRecord != null && !isFreeTrial ?
                purchaseRecord.getToken().substring(1) : "0")
            .autoRenewing(purchase.isAutoRenewing())
            .freeTrial(isFreeTrial)
            .skuState(toSkuState(purchase))
            .build();
    }
}
