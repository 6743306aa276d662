/*
 * Signs in against the stub ApiServer, opens the product catalogue from the drawer's banner entry
 * and taps the storage product. Billing is unavailable, so a CommonDialogFragment with the
 * payment-prevented title appears, and the contracts endpoint still reports no contract. The test
 * then opens PremiumSubscriptionActivity from the drawer header and checks that its first page is
 * the offer: it has a purchase button and no subscription period.
 */
package com.milevo.toast.file.view.setting.product.catalog;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.milevo.toast.file.R;
import com.milevo.toast.file.login.LoginConfig;
import com.milevo.toast.file.view.billing.PremiumSubscriptionActivity;
import com.milevo.toast.file.view.main.MainActivity;
import com.milevo.toast.file.view.navigation.drawer.NavigationDrawerType;
import com.milevo.toast.file.view.setting.SettingTestSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class ProductCatalogActivityTest {
    private ApiServer server;

    @After
    public void stop() {
        // Null when ApiServer.start threw, so there is nothing to stop.
        if (server != null) server.stop();
    }

    /** Products and purchase: the menu's banner opens the catalogue, where storage is refused while billing is unpaid; the header opens the offer. */
    @Test
    public void bannerOpensTheCatalogueAndTheHeaderTheOfferWhileUnpaid() throws Exception {
        server = ApiServer.start();
        MainActivity main = SettingTestSupport.mainScreen(server, "choi");
        ProductCatalogActivity catalog = SettingTestSupport.openFromMenu(main, NavigationDrawerType.BANNER, ProductCatalogActivity.class);
        // The list is looked up only once it exists, since the catalogue may fill in its layout
        // after loading.
        SettingTestSupport.await(() -> catalog.findViewById(R.id.recycler_view) != null);
        RecyclerView types = catalog.findViewById(R.id.recycler_view);
        // A 4000-pixel height lets every product row get a view holder; a row outside the laid-out
        // area would give null from findViewHolderForAdapterPosition.
        types.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        types.layout(0, 0, 1080, 4000);
        // The adapter position is taken as the enum ordinal, so this relies on the rows following
        // ProductType's declaration order.
        types.findViewHolderForAdapterPosition(ProductType.STORAGE.ordinal()).itemView.performClick();

        // Play billing (its stand-in) is unavailable: the purchase is prevented, and no product is bought.
        SettingTestSupport.await(() -> catalog.getSupportFragmentManager().findFragmentByTag("CommonDialogFragment") != null);
        Fragment prevented = catalog.getSupportFragmentManager().findFragmentByTag("CommonDialogFragment");
        assertTrue(SettingTestSupport.texts(prevented.getView()).toString().contains(catalog.getString(R.string.payment_prevent_title)));
        // The contracts query uses the current login id as its token; "totalCount":0 shows the
        // refused purchase created nothing on the server.
        assertTrue(SettingTestSupport.call("GET", "v1.0/contracts", LoginConfig.getLoginId(), null).contains("\"totalCount\":0"));

        // Nothing bought: the drawer's header opens the new-user offer, not the purchased view.
        PremiumSubscriptionActivity offer = SettingTestSupport.openFromMenu(main, NavigationDrawerType.HEADER, PremiumSubscriptionActivity.class);
        ViewGroup page = offer.findViewById(R.id.page_1_layout);
        SettingTestSupport.await(() -> page.findViewById(R.id.purchase_button) != null);
        assertNotNull(page.findViewById(R.id.purchase_button));
        // A purchase button with no subscription period tells the offer page apart from the
        // purchased view.
        assertNull(page.findViewById(R.id.subscription_period));
    }
}
