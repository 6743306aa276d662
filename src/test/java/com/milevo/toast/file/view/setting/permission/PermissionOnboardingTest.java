/*
 * Starts the main screen through DeviceTab with the storage app-op ignored, picks out the launch
 * of PermissionAgreementActivity it asked for, and builds that screen from the same intent. It
 * refuses access once in the system page, then grants it. After the grant the screen moves on to
 * the overlay permission by itself, and returning from that page finishes it with RESULT_OK.
 */
package com.milevo.toast.file.view.setting.permission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Intent;
import android.provider.Settings;

import com.milevo.toast.file.R;
import com.milevo.toast.file.view.local.DeviceTab;
import com.milevo.toast.file.view.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

/** Permission onboarding: without all-files access the main screen asks for it; a refusal keeps asking, a grant returns. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PermissionOnboardingTest {
    @Test
    public void missingStorageAccessIsExplainedAndAskedFor() throws Exception {
        // MODE_IGNORED is the app-op mode the main screen sees for storage access, so it treats
        // the permission as missing and asks for it.
        MainActivity main = DeviceTab.open(AppOpsManager.MODE_IGNORED);
        Intent ask = null;
        // Drains every recorded launch and keeps the last one aimed at
        // PermissionAgreementActivity; launches of any other screen are skipped.
        for (Intent next; (next = shadowOf(main).getNextStartedActivity()) != null; ) {
            if (PermissionAgreementActivity.class.getName().equals(next.getComponent().getClassName())) ask = next;
        }
        PermissionAgreementActivity screen = Robolectric.buildActivity(PermissionAgreementActivity.class, ask).setup().get();
        // Lets posted main-looper work run, so the item list is in place before the text is looked
        // up.
        DeviceTab.idle();
        // Why and what: the storage item's description.
        DeviceTab.find(screen, screen.getString(PermissionType.EXTERNAL_STORAGE.getTitleRes()));

        // Refused in the system page: the screen stays and asks again.
        DeviceTab.tapId(screen, R.id.btn_request_permission);
        ShadowActivity.IntentForResult settings = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION, settings.intent.getAction());
        // Access is still off when this result arrives, so the screen has to stay open.
        shadowOf(screen).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        assertFalse(screen.isFinishing());

        // Granted the second time: the next one asked is drawing over other apps; after it, back to the main screen.
        DeviceTab.tapId(screen, R.id.btn_request_permission);
        settings = shadowOf(screen).getNextStartedActivityForResult();
        // Runs after the settings page opens and before its result comes back, which is when the
        // grant must be in place for the screen to move on.
        DeviceTab.deviceStorage();
        shadowOf(screen).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        // No tap comes in between: the screen opens the overlay page on its own once storage is
        // granted.
        settings = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.intent.getAction());
        shadowOf(screen).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        // The overlay page also returns RESULT_CANCELED, yet the screen finishes, because that
        // permission is the last one asked for.
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }
}
