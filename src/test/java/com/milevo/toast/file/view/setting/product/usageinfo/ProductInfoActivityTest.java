/*
 * Builds a user's storage history directly through stub-server calls: a purchase that is then
 * refunded, a storage coupon, a second purchase and a 300KB file in the drive. Only after that
 * does it sign in on the main screen. It checks the drive tab's usage label, then opens
 * ProductInfoActivity for STORAGE and checks its title, usage line and two usage rows. buy posts
 * one in-app purchase and returns the contract listing; recycler finds the first RecyclerView in a
 * view tree.
 */
package com.milevo.toast.file.view.setting.product.usageinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.milevo.toast.file.R;
import com.milevo.toast.file.application.ActivityNavigator;
import com.milevo.toast.file.view.main.MainActivity;
import com.milevo.toast.file.view.main.login.ServerSignIn;
import com.milevo.toast.file.view.setting.SettingTestSupport;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.AccountApi;
import stubserver.ApiServer;
import stubserver.DriveApi;

@RunWith(RobolectricTestRunner.class)
public class ProductInfoActivityTest {
    private ApiServer server;

    @After
    public void stop() {
        if (server != null) server.stop();
        // Runs whatever is still posted on the main looper once the server is down, so no queued
        // work is left behind after the test.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The storage usage info of a signed-in user: the contract and its usage rows (a coupon's month, a refunded
     * one); the drive tab and the usage info show the bought size and what the drive holds.
     */
    @Test
    public void showsTheContractItsRefundAndItsCoupon() throws Exception {
        server = ApiServer.start();
        ApiServer.Account park = server.account("park", "payco");
        // The user's own purchases on another device (the test's billing calls): 50GB, refunded by the billing office,
        // then 1TB with a coupon; the drive holds a file.
        String token = server.openSession(park);
        // substring(4) drops the "200 " status prefix that buy has already checked, leaving the
        // JSON; the first listed contract is the only one that exists at this point.
        String contractId = new JSONObject(buy(token, "G-WS001").substring(4)).getJSONObject("body").getJSONArray("list")
                .getJSONObject(0).getString("contractId");
        // The refund goes through the server by contract id, so the usage rows later show this
        // contract as refunded.
        AccountApi.refund(server, park, contractId);
        AccountApi.issueCoupon(server, park, "Welcome month", "STORAGE", 1);
        // Only the status check inside buy matters here; the returned listing is not used.
        buy(token, "G-WS003");
        DriveApi.Drive drive = DriveApi.drives(park).own();
        // 300 * 1024 = 307200 zero bytes, which the screens show as 300.0KB.
        drive.put(drive.rootId, "notes.txt", "text/plain", new byte[300 * 1024]);
        MainActivity main = SettingTestSupport.mainScreen(server, "park");

        // The drive tab's own drive: the file's 300KB of the free 5GB and the bought 1TB (1029GB, shown rounded up).
        RecyclerView drives = ServerSignIn.openDriveTab(main);
        // The texts are collected again on every poll until the label appears, since the drive
        // list loads asynchronously.
        SettingTestSupport.await(() -> SettingTestSupport.texts(drives).contains("300.0KB / 1.1TB"));
        assertTrue(SettingTestSupport.texts(drives).toString(), SettingTestSupport.texts(drives).contains("300.0KB / 1.1TB"));

        // My page's storage row opens it so (my page itself is reached only after a Play purchase, which stays unpaid).
        ActivityNavigator.openProductInfo(main, 0, "STORAGE");
        ProductInfoActivity info = SettingTestSupport.start(main, ProductInfoActivity.class);
        // The decor view covers the whole window, so the text search also reaches views outside
        // the content layout.
        View root = info.getWindow().getDecorView();
        SettingTestSupport.await(() -> SettingTestSupport.texts(root).contains("Storage 1TB")
                && SettingTestSupport.texts(root).contains("0% used (300.0KB of 1.1TB)"));
        assertTrue(SettingTestSupport.texts(root).toString(), SettingTestSupport.texts(root).contains("Storage 1TB"));
        assertTrue(SettingTestSupport.texts(root).toString(), SettingTestSupport.texts(root).contains("0% used (300.0KB of 1.1TB)"));

        // Its usage rows: the 1TB month (paid by the coupon) and the refunded 50GB one.
        RecyclerView rows = recycler(root);
        // Two rows: the coupon-paid month and the refunded purchase.
        SettingTestSupport.await(() -> rows.getAdapter().getItemCount() == 2);
        assertEquals(2, rows.getAdapter().getItemCount());
    }

    /**
     * Posts an in-app purchase of productId with a fixed purchase token and order id, and asserts
     * a 200 status. It then returns the full contracts response, status prefix included, which the
     * caller strips.
     */
    private static String buy(String token, String productId) throws Exception {
        String bought = SettingTestSupport.call("POST", "v1.0/apply/purchase/in-app", token,
                "{\"applicationType\":\"AOS_APP\",\"productId\":\"" + productId + "\",\"purchaseToken\":\"play-token\",\"orderId\":\"GPA.2\"}");
        assertTrue(bought, bought.startsWith("200 "));
        return SettingTestSupport.call("GET", "v1.0/contracts", token, null);
    }

    /**
     * Searches depth-first in child order and returns the first RecyclerView found, or null when
     * the tree has none.
     */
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
