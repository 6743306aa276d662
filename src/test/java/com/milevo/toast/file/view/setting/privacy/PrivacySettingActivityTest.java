package com.milevo.toast.file.view.setting.privacy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.milevo.toast.file.R;
import com.milevo.toast.file.application.preferences.AppPreferences;
import com.milevo.toast.file.network.LocalApiServer;
import com.milevo.toast.file.view.setting.SettingTestSupport;
import com.milevo.toast.file.view.setting.lockscreen.LockScreenDialogFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PrivacySettingActivityTest {
    private LocalApiServer server;

    @Before
    public void start() throws Exception {
        SettingTestSupport.signIn();
        Map<String, String> answers = new HashMap<>();
        answers.put("/v2/security/login-histories", SettingTestSupport.OK + "["
                + "{\"loginHistoryId\":\"h1\",\"osType\":\"WINDOWS\",\"appType\":\"PC\",\"loginTimeStamp\":1600000000000},"
                + "{\"loginHistoryId\":\"h2\",\"osType\":\"IOS\",\"appType\":\"APP\",\"loginTimeStamp\":1600000500000}]}");
        answers.put("/v2/security/login-histories/h1/logout", SettingTestSupport.OK + "{}}");
        server = new LocalApiServer(200, answers);
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void listsLoginsAndLogsOneOut() throws Exception {
        PrivacySettingActivity activity = Robolectric.buildActivity(PrivacySettingActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recyclerview);
        SettingTestSupport.await(() -> list.getAdapter().getItemCount() == 3);
        assertEquals(3, list.getAdapter().getItemCount());
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);

        list.getChildAt(0).findViewById(R.id.logout_button).performClick();
        SettingTestSupport.pressDialogOk(activity);
        server.next(1000);
        LocalApiServer.Received logout = server.next(5000);
        assertEquals("POST", logout.method);
        assertEquals("/v2/security/login-histories/h1/logout", logout.uri.getPath());
        SettingTestSupport.await(() -> list.getAdapter().getItemCount() == 2);
        assertEquals(2, list.getAdapter().getItemCount());
    }

    @Test
    public void switchingTheLockOnAsksThePinTwiceAndStoresIt() throws Exception {
        AppPreferences.setPasswordLockScreen(null);
        PrivacySettingActivity activity = Robolectric.buildActivity(PrivacySettingActivity.class).setup().get();
        SwitchCompat lock = activity.findViewById(R.id.setting_item_lock_screen_switch);
        lock.performClick();
        LockScreenDialogFragment dialog = SettingTestSupport.shown(activity, LockScreenDialogFragment.class);
        EditText pin = dialog.getView().findViewById(R.id.edittext);
        pin.append("1234");
        SettingTestSupport.await(() -> pin.length() == 0);
        assertFalse(AppPreferences.hasPasswordLockScreen());
        pin.append("1234");
        SettingTestSupport.await(AppPreferences::hasPasswordLockScreen);

        assertTrue(AppPreferences.hasPasswordLockScreen());
        assertTrue(lock.isChecked());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.change_password_cell_group).getVisibility());
    }

    @Test
    public void switchingTheLockOffNeedsTheRightPin() throws Exception {
        AppPreferences.setPasswordLockScreen("1234");
        PrivacySettingActivity activity = Robolectric.buildActivity(PrivacySettingActivity.class).setup().get();
        SwitchCompat lock = activity.findViewById(R.id.setting_item_lock_screen_switch);
        assertTrue(lock.isChecked());
        lock.performClick();
        LockScreenDialogFragment dialog = SettingTestSupport.shown(activity, LockScreenDialogFragment.class);
        EditText pin = dialog.getView().findViewById(R.id.edittext);

        pin.append("9999");
        SettingTestSupport.await(() -> pin.length() == 0);
        assertEquals("1234", AppPreferences.getPasswordLockScreen());

        pin.append("1234");
        SettingTestSupport.await(() -> !AppPreferences.hasPasswordLockScreen());
        assertFalse(AppPreferences.hasPasswordLockScreen());
        assertFalse(lock.isChecked());
    }
}
