/*
 * Sets up a preview-type session with the drawing-overlay preference on and overlays not allowed.
 * It opens the permission screen for DRAWING_OVERLAYS alone and calls requestPermission directly.
 * The test checks that the overlay settings page opens for this package. Once overlays are
 * allowed, the result must finish the screen with RESULT_OK, hand back the requested types and
 * leave the drawing-overlay preference off.
 */
package com.milevo.toast.file.view.setting.permission.checker;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;

import com.milevo.toast.file.application.AppSession;
import com.milevo.toast.file.application.preferences.AppPreferences;
import com.milevo.toast.file.login.LoginConfig;
import com.milevo.toast.file.model.initialinfo.User;
import com.milevo.toast.file.view.setting.permission.PermissionAgreementActivity;
import com.milevo.toast.file.view.setting.permission.PermissionType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSettings;

/** The overlay permission is asked in the system settings; coming back from there ends the permission screen. */
@RunWith(RobolectricTestRunner.class)
public class DrawingOverlayCheckerTest {

    @Test
    public void overlaySettingsReturnEndsPermissionScreen() {
        // The session has no login id, an empty saved user and the PREVIEW type; this is the state
        // the screen is built in.
        LoginConfig.setLoginId(null);
        AppSession.saveUser(new User(), "{}");
        LoginConfig.setCurrentType(LoginConfig.TYPE.PREVIEW);
        AppPreferences.setDrawingOverlay(true);
        // Overlays start out disallowed, so the checker sees the permission as missing and opens
        // the settings page.
        ShadowSettings.setCanDrawOverlays(false);
        PermissionType[] types = {PermissionType.DRAWING_OVERLAYS};
        // Only the types extra is set here; no SD-card kind is passed.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PermissionAgreementActivity.class)
                .putExtra("ARG_PERMISSION_TYPES", types);
        PermissionAgreementActivity screen = Robolectric.buildActivity(PermissionAgreementActivity.class, intent).setup().get();

        // Called directly rather than through the button, so no main-looper idling is needed
        // before the launch is read.
        screen.requestPermission();
        ShadowActivity.IntentForResult asked = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, asked.intent.getAction());
        // The data is a package: URI for this app, so the system page opens on this app's own
        // switch.
        assertEquals("package:" + screen.getPackageName(), asked.intent.getDataString());

        // Flipped before the result is delivered, because the screen checks the permission when
        // the result comes back.
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(screen).receiveResult(asked.intent, Activity.RESULT_OK, null);
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertArrayEquals(types, (Object[]) shadowOf(screen).getResultIntent().getSerializableExtra("RESULT_ARG_PERMISSION_TYPES"));
        // The preference was set true above and must be false once the flow ends.
        assertFalse(AppPreferences.isDrawingOverlay());
    }
}
