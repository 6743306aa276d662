/*
 * Walks the help screen against a stub ApiServer: first app info, then leaving the service while a
 * bought contract runs and again after it is refunded. The test makes the purchase and reads the
 * contracts through SettingTestSupport.call, whose replies begin with the status code and a space,
 * and it refunds through AccountApi. refusal scans the text of shown dialog fragments for either
 * termination error title.
 */
package com.milevo.toast.file.view.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.milevo.toast.file.R;
import com.milevo.toast.file.login.LoginConfig;
import com.milevo.toast.file.view.WebViewActivity;
import com.milevo.toast.file.view.main.MainActivity;
import com.milevo.toast.file.view.navigation.drawer.NavigationDrawerType;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.AccountApi;
import stubserver.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class HelpActivityTest {
    private ApiServer server;

    @After
    public void stop() {
        // The null check covers a test that failed before the server started.
        if (server != null) server.stop();
        // ButterKnife re-enables clicks from a task posted on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Help from the menu: app info, then leaving, refused while a contract runs and allowed once it is refunded. */
    @Test
    public void appInfoAndLeavingRefusedWhileAContractRuns() throws Exception {
        server = ApiServer.start();
        MainActivity main = SettingTestSupport.mainScreen(server, "lee");
        HelpActivity help = SettingTestSupport.openFromMenu(main, NavigationDrawerType.HELP, HelpActivity.class);

        help.findViewById(R.id.setting_cell_app_info).performClick();
        AppInfoActivity info = SettingTestSupport.start(help, AppInfoActivity.class);
        // The version label must hold some text.
        assertTrue(((TextView) info.findViewById(R.id.app_info_version)).getText().length() > 0);
        shadowOf(Looper.getMainLooper()).idle();

        // The user bought storage (the test's own billing call): leaving is refused with TERMINATE-0001.
        String bought = SettingTestSupport.call("POST", "v1.0/apply/purchase/in-app", LoginConfig.getLoginId(),
                "{\"applicationType\":\"AOS_APP\",\"productId\":\"G-WS001\",\"purchaseToken\":\"play-token\",\"orderId\":\"GPA.1\",\"price\":1100}");
        // A successful reply starts with "200 "; on failure the whole reply is printed.
        assertTrue(bought, bought.startsWith("200 "));
        help.findViewById(R.id.setting_cell_leave).performClick();
        SettingTestSupport.await(() -> refusal(help) != null);
        assertEquals(help.getString(R.string.error_title_TERMINATE_0001), refusal(help));
        SettingTestSupport.pressDialogOk(help);

        // Refunded by the billing office: the server hands out its termination page.
        String contracts = SettingTestSupport.call("GET", "v1.0/contracts", LoginConfig.getLoginId(), null);
        // substring(4) drops the "200 " prefix, leaving the JSON body; the id of the first listed
        // contract is the one refunded.
        String contractId = new JSONObject(contracts.substring(4)).getJSONObject("body").getJSONArray("list").getJSONObject(0).getString("contractId");
        AccountApi.refund(server, server.account("lee", "payco"), contractId);
        // Clicks come back on through a task posted on the main looper, so idling here lets the
        // second tap on Leave register.
        shadowOf(Looper.getMainLooper()).idle();
        help.findViewById(R.id.setting_cell_leave).performClick();
        Intent[] opened = new Intent[1];
        // (the storage permission's screen, opened on resume, is passed over)
        SettingTestSupport.await(() -> (opened[0] = shadowOf(help).getNextStartedActivity()) != null
                && WebViewActivity.class.getName().equals(opened[0].getComponent().getClassName()));
        assertEquals(WebViewActivity.class.getName(), opened[0].getComponent().getClassName());
        // The extras must carry the stub server's termination page.
        assertTrue(opened[0].getExtras().toString(), opened[0].getExtras().toString().contains("http://127.0.0.1:8480/terminate"));
    }

    /** The title of the dialog the help screen shows, if any. */
    private static String refusal(HelpActivity help) {
        for (Fragment f : help.getSupportFragmentManager().getFragments()) {
            // Only dialogs whose view has been created are searched.
            if (f instanceof DialogFragment && f.getView() != null) {
                for (String text : SettingTestSupport.texts(f.getView())) {
                    // Returns whichever title matches, so the caller's comparison with the 0001
                    // title can tell it apart from 0002.
                    if (text.equals(help.getString(R.string.error_title_TERMINATE_0001))
                            || text.equals(help.getString(R.string.error_title_TERMINATE_0002))) return text;
                }
            }
        }
        return null;
    }
}
