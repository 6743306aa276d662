/*
 * Checks that, without Play billing under Robolectric, the repository from getInstance owns and
 * sells nothing. Verification fails, purchase results complete empty, a purchase flow errors, and
 * processing stays off.
 */
package billing.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;

import com.milevo.toast.file.billing.domain.entity.InAppBillingError;
import com.milevo.toast.file.billing.domain.entity.SubscriptionGroup;

import app.billing.util.BillingUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BillingRepositoryTest {

    @Test
    public void withoutPlayBillingNothingIsOwnedOrPurchasable() {
        Application app = RuntimeEnvironment.getApplication();
        BillingRepository repository = BillingRepository.getInstance(app);
        // Uses the first storage SKU, so that list must not be empty.
        String sku = BillingUtils.getStorageSkus(app).get(0);

        // With the SKU also given as the token, the InAppBillingError arrives as the emitted
        // value, not as an error signal; with a null token, below, it arrives as an error.
        Throwable denied = repository.verifyPurchase(sku, sku).blockingGet();
        assertEquals(10, ((InAppBillingError) denied).getResponseCode());
        repository.verifyPurchase(sku, null).test().assertError(InAppBillingError.class);

        for (SubscriptionGroup group : SubscriptionGroup.values()) {
            // Every SubscriptionGroup must complete without emitting anything.
            repository.getPurchaseResult(group).test().assertNoValues().assertComplete();
        }
        repository.launchPurchaseFlow(null, sku).test().assertError(InAppBillingError.class);
        assertFalse(repository.getProcessingState().getValue());
    }
}
