/*
 * Opens the premium subscription screen for a signed-in user under Robolectric, where no Play
 * Billing service answers, and checks that the unpaid offer is shown and that a purchase attempt
 * ends in the billing-failed dialog. The screen's billing state is read through the same
 * activity-scoped view models the screen itself uses.
 */
package com.milevo.toast.file.view.billing;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.milevo.toast.file.R;
import com.milevo.toast.file.view.billing.purchase.BillingStateViewModel;
import com.milevo.toast.file.view.billing.purchase.PurchaseViewModel;
import com.milevo.toast.file.view.setting.SettingTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PremiumSubscriptionActivityTest {

    @Test
    public void unpaidUserGetsTheOfferAndAPurchaseFailsWithoutPlayBilling() throws Exception {
        SettingTestSupport.signIn();
        PremiumSubscriptionActivity activity = Robolectric.buildActivity(PremiumSubscriptionActivity.class).setup().get();
        ViewGroup page = activity.findViewById(R.id.page_1_layout);
        // The offer's button is added only after the screen's content loads, so the test waits for
        // it on page 1 before asserting.
        SettingTestSupport.await(() -> page.findViewById(R.id.purchase_button) != null);

        // Nothing bought: the new-user offer, not the purchased view.
        assertNotNull(page.findViewById(R.id.purchase_button));
        assertNull(page.findViewById(R.id.subscription_period));
        // ViewModelProvider on the activity returns the instance the screen already holds, so
        // isConnected and getProduct report the screen's own billing state.
        BillingStateViewModel state = new ViewModelProvider(activity).get(BillingStateViewModel.class);
        assertFalse(state.isConnected());
        assertNull(state.getProduct().getValue());

        page.findViewById(R.id.purchase_button).performClick();
        // The failure dialog is looked up by its fragment tag once the click's work has run; no
        // purchase result is posted and the billing client stays disconnected.
        SettingTestSupport.await(() -> activity.getSupportFragmentManager().findFragmentByTag("BillingFailedDialogFragment") != null);
        Fragment failed = activity.getSupportFragmentManager().findFragmentByTag("BillingFailedDialogFragment");
        assertNotNull(failed);
        assertNull(new ViewModelProvider(activity).get(PurchaseViewModel.class).getPurchaseResult().getValue());
        assertFalse(state.isConnected());
    }
}
