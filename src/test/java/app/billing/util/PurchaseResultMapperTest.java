/*
 * Checks how PurchaseResultMapper builds a SkuDetails2 from a Play Purchase and its stored
 * PurchaseRecord. It covers a paid monthly subscription and a free trial marked in the purchase's
 * profile id. Each Purchase is built from its JSON text and a signature, as the billing client
 * would hand it over.
 */
package app.billing.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.Purchase;
import com.milevo.toast.file.billing.data.datasource.local.d.PurchaseRecord;
import com.milevo.toast.file.billing.domain.entity.SkuDetails2;

import org.joda.time.LocalDateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PurchaseResultMapperTest {

    /** A Play subscription as the billing client hands it over. */
    private static Purchase purchase(long purchaseTime, String profile) throws Exception {
        // The profile text is inserted into the JSON as it stands, so callers pass a JSON string
        // literal with its quotes included.
        return new Purchase("{\"orderId\":\"GPA.1\",\"packageName\":\"com.milevo.toast.file\",\"productId\":\"premium_monthly\","
                + "\"purchaseTime\":" + purchaseTime + ",\"purchaseState\":0,\"purchaseToken\":\"token-1\","
                + "\"autoRenewing\":true,\"acknowledged\":true,\"obfuscatedAccountId\":\"acc\","
                + "\"obfuscatedProfileId\":" + profile + "}", "sig");
    }

    // The stored SKU record: sku, price, title, description, original JSON (see BillingRepository).
    private static final PurchaseRecord RECORD = new PurchaseRecord("premium_monthly", "$4.99",
            "Premium (File manager)", "All features", "{}");

    @Test
    public void paidSubscriptionReadsPeriodPriceAndNameFromThePurchaseAndItsSku() throws Exception {
        long bought = new LocalDateTime().minusDays(3).toDateTime().getMillis();
        SkuDetails2 result = PurchaseResultMapper.toSkuPurchaseInfo(purchase(bought, "\"\""), RECORD);

        assertEquals("premium_monthly", result.getSkuId());
        // As the test expects: getTitle gives the purchase token, getDescription the record title
        // without " (File manager)", getBillingPeriod the price without its "$", and
        // getPriceMicros the purchase time.
        assertEquals("token-1", result.getTitle());
        assertEquals("Premium", result.getDescription());
        assertEquals("4.99", result.getBillingPeriod());
        assertEquals(bought, result.getPriceMicros());
        // One calendar month after purchase is expected as getIntroductoryPriceMicros, and the day
        // before that as getFreeTrialMillis; for a purchase three days back, neither time has
        // passed yet.
        long periodEnd = new LocalDateTime(bought).plusMonths(1).toDateTime().getMillis();
        assertEquals(periodEnd, result.getIntroductoryPriceMicros());
        assertEquals(new LocalDateTime(bought).plusMonths(1).minusDays(1).toDateTime().getMillis(), result.getFreeTrialMillis());
        assertTrue(result.isAutoRenewing());
        assertFalse(result.isPending());
        assertTrue(result.isPurchased());
    }

    @Test
    public void freeTrialPurchaseRunsNinetyDaysAtNoPrice() throws Exception {
        long bought = new LocalDateTime().minusDays(3).toDateTime().getMillis();
        // The profile id is the text {"freeTrial":true}, escaped once for JSON and once for Java.
        SkuDetails2 result = PurchaseResultMapper.toSkuPurchaseInfo(purchase(bought, "\"{\\\"freeTrial\\\":true}\""), RECORD);

        // With the trial flag the result is pending, its billing period is "0", and
        // getIntroductoryPriceMicros is ninety days after purchase rather than one month.
        assertTrue(result.isPending());
        assertEquals("0", result.getBillingPeriod());
        assertEquals(new LocalDateTime(bought).plusDays(90).toDateTime().getMillis(), result.getIntroductoryPriceMicros());
    }
}
