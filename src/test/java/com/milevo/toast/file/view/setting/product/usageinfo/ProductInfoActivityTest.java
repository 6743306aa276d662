package com.milevo.toast.file.view.setting.product.usageinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.milevo.toast.file.R;
import com.milevo.toast.file.application.ActivityNavigator;
import com.milevo.toast.file.login.LoginConfig;
import com.milevo.toast.file.view.main.MainActivity;
import com.milevo.toast.file.view.setting.SettingTestSupport;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.AccountApi;
import stubserver.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class ProductInfoActivityTest {
    private ApiServer server;

    @After
    public void stop() {
        if (server != null) server.stop();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The storage usage info of a signed-in user: the contract and its usage rows (a coupon's month, a refunded one). */
    @Test
    public void showsTheContractItsRefundAndItsCoupon() throws Exception {
        server = ApiServer.start();
        MainActivity main = SettingTestSupport.mainScreen(server, "park");
        ApiServer.Account park = server.account("park", "payco");
        // The user's own purchases (the test's billing calls): 50GB, refunded by the billing office, then 1TB with a coupon.
        String contractId = new JSONObject(buy("G-WS001").substring(4)).getJSONObject("body").getJSONArray("list")
                .getJSONObject(0).getString("contractId");
        AccountApi.refund(server, park, contractId);
        AccountApi.issueCoupon(server, park, "Welcome month", "STORAGE", 1);
        buy("G-WS003");

        // My page's storage row opens it so (my page itself is reached only after a Play purchase, which stays unpaid).
        ActivityNavigator.openProductInfo(main, 0, "STORAGE");
        ProductInfoActivity info = SettingTestSupport.start(main, ProductInfoActivity.class);
        View root = info.getWindow().getDecorView();
        SettingTestSupport.await(() -> SettingTestSupport.texts(root).contains("Storage 1TB"));
        assertTrue(SettingTestSupport.texts(root).toString(), SettingTestSupport.texts(root).contains("Storage 1TB"));

        // Its usage rows: the 1TB month (paid by the coupon) and the refunded 50GB one.
        RecyclerView rows = recycler(root);
        SettingTestSupport.await(() -> rows.getAdapter().getItemCount() == 2);
        assertEquals(2, rows.getAdapter().getItemCount());
    }

    private static String buy(String productId) throws Exception {
        String bought = SettingTestSupport.call("POST", "v1.0/apply/purchase/in-app", LoginConfig.getLoginId(),
                "{\"applicationType\":\"AOS_APP\",\"productId\":\"" + productId + "\",\"purchaseToken\":\"play-token\",\"orderId\":\"GPA.2\"}");
        assertTrue(bought, bought.startsWith("200 "));
        return SettingTestSupport.call("GET", "v1.0/contracts", LoginConfig.getLoginId(), null);
    }

    private static RecyclerView recycler(View view) {
        if (view instanceof RecyclerView) return (RecyclerView) view;
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                RecyclerView found = recycler(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
