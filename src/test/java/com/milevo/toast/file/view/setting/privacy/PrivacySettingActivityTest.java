/*
 * Tests the privacy screen: its login history, logging another platform's session out, and the
 * app-lock PIN. The first test signs in against the stub ApiServer and records a second sign-in
 * from a Windows client on a new session. It logs that session out from the list and checks the
 * server then rejects it. It then sets a PIN through LockScreenDialogFragment, with a mismatched
 * confirmation in between, and checks that the lock asks for the PIN after a home-key pause. The
 * second test checks that turning the lock off needs the stored PIN.
 */
package com.milevo.toast.file.view.setting.privacy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.milevo.toast.file.R;
import com.milevo.toast.file.application.preferences.AppPreferences;
import com.milevo.toast.file.application.receiver.SystemStatusReceiver;
import com.milevo.toast.file.view.main.MainActivity;
import com.milevo.toast.file.view.main.login.ServerSignIn;
import com.milevo.toast.file.view.navigation.drawer.NavigationDrawerType;
import com.milevo.toast.file.view.setting.SettingTestSupport;
import com.milevo.toast.file.view.setting.lockscreen.LockScreenDialogFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import stubserver.AccountApi;
import stubserver.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class PrivacySettingActivityTest {
    /**
     * Only the first test starts a server; the second signs in through SettingTestSupport, so this
     * stays null there.
     */
    private ApiServer server;

    @After
    public void stop() {
        if (server != null) server.stop();
    }

    /** Privacy, from the menu: the login history (the app's own sign-in and a PC one, logged out) and the app lock. */
    @Test
    public void logsTheOtherPlatformOutAndLocksTheAppWithAPin() throws Exception {
        server = ApiServer.start();
        MainActivity main = SettingTestSupport.mainScreen(server, "kim");
        // The same user signs in on the PC program as well.
        ApiServer.Account kim = server.account("kim", "payco");
        String pcSession = server.openSession(kim);
        // Records a sign-in on the new session with platform WINDOWS and an address, which gives
        // the history list its second entry.
        AccountApi.recordSignIn(kim, pcSession, "WINDOWS", "APP", "10.0.0.7");

        ActivityController<PrivacySettingActivity> privacy = Robolectric.buildActivity(PrivacySettingActivity.class,
                SettingTestSupport.menuIntent(main, NavigationDrawerType.PRIVACY_SETTING, PrivacySettingActivity.class));
        PrivacySettingActivity activity = privacy.setup().get();
        RecyclerView list = activity.findViewById(R.id.recyclerview);
        // The two sign-ins and the footer.
        SettingTestSupport.await(() -> list.getAdapter().getItemCount() == 3);
        assertEquals(3, list.getAdapter().getItemCount());
        // A RecyclerView creates no child rows until it is measured and laid out; the fixed
        // 1080x1920 size lets getChildAt return the rows.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        List<String> platforms = new ArrayList<>();
        // Only the first two children are read, since the footer comes third; their order isn't
        // fixed, which is why indexOf locates the PC row.
        for (int i = 0; i < 2; i++) {
            platforms.add(((TextView) list.getChildAt(i).findViewById(R.id.platform_name_textview)).getText().toString());
        }
        assertTrue(platforms.toString(), platforms.contains(activity.getString(R.string.android_mobile_app)));
        int pc = platforms.indexOf(activity.getString(R.string.windows_software));
        list.getChildAt(pc).findViewById(R.id.logout_button).performClick();
        SettingTestSupport.pressDialogOk(activity);
        SettingTestSupport.await(() -> list.getAdapter().getItemCount() == 2);
        assertEquals(2, list.getAdapter().getItemCount());
        // A 401 from v2/me with the PC session's token shows the logout reached the server, not
        // just the list.
        assertTrue(SettingTestSupport.call("GET", "v2/me", pcSession, null).startsWith("401 "));

        // The lock: a PIN set through the dialog, twice.
        AppPreferences.setPasswordLockScreen(null);
        SwitchCompat lock = activity.findViewById(R.id.setting_item_lock_screen_switch);
        lock.performClick();
        LockScreenDialogFragment dialog = SettingTestSupport.shown(activity, LockScreenDialogFragment.class);
        EditText pin = dialog.getView().findViewById(R.id.edittext);
        pin.append("1234");
        // The field empties once four digits are taken, which marks the dialog moving on to its
        // confirmation step.
        SettingTestSupport.await(() -> pin.length() == 0);
        // A confirmation that differs tells the user so and asks again.
        pin.append("5678");
        SettingTestSupport.await(() -> pin.length() == 0);
        TextView mismatch = dialog.getView().findViewById(R.id.desc_textview);
        assertTrue(mismatch.isShown());
        assertEquals(activity.getString(R.string.layout_lock_screen_mismatch), mismatch.getText().toString());
        // After the mismatch nothing has been stored, so the switch can't have turned the lock on
        // yet.
        assertFalse(AppPreferences.hasPasswordLockScreen());
        pin.append("1234");
        // The third entry matches the first, so the PIN is saved and the switch turns checked.
        SettingTestSupport.await(AppPreferences::hasPasswordLockScreen);
        assertTrue(lock.isChecked());

        // The user leaves with the home key and comes back: the lock screen asks for the PIN.
        // (the app registers its receiver once the advertising id is fetched, which never answers under Robolectric:
        // the home key's broadcast is handed to it as the system would deliver it)
        new SystemStatusReceiver().onReceive(activity, new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        // Pausing and then resuming the activity brings the user back to the screen, and the lock
        // dialog shows on that return.
        privacy.pause().resume();
        LockScreenDialogFragment locked = SettingTestSupport.shown(activity, LockScreenDialogFragment.class);
        EditText unlock = locked.getView().findViewById(R.id.edittext);
        unlock.append("1234");
        // The dialog leaves the fragment manager once the right PIN is typed.
        SettingTestSupport.await(() -> !locked.isAdded());
        assertFalse(locked.isAdded());
    }

    @Test
    public void switchingTheLockOffNeedsTheRightPin() throws Exception {
        SettingTestSupport.signIn();
        // Stored before the activity is built, so the switch opens checked.
        AppPreferences.setPasswordLockScreen("1234");
        PrivacySettingActivity activity = Robolectric.buildActivity(PrivacySettingActivity.class).setup().get();
        SwitchCompat lock = activity.findViewById(R.id.setting_item_lock_screen_switch);
        assertTrue(lock.isChecked());
        lock.performClick();
        LockScreenDialogFragment dialog = SettingTestSupport.shown(activity, LockScreenDialogFragment.class);
        EditText pin = dialog.getView().findViewById(R.id.edittext);

        pin.append("9999");
        // A wrong PIN is cleared from the field and leaves the stored PIN unchanged.
        SettingTestSupport.await(() -> pin.length() == 0);
        assertEquals("1234", AppPreferences.getPasswordLockScreen());

        pin.append("1234");
        // The right PIN removes the stored one, and the switch follows it to unchecked.
        SettingTestSupport.await(() -> !AppPreferences.hasPasswordLockScreen());
        assertFalse(AppPreferences.hasPasswordLockScreen());
        assertFalse(lock.isChecked());
    }
}
