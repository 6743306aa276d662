/*
 * Drives PermissionAgreementActivity under Robolectric from an intent built the way the app builds
 * one, and checks two flows. In the first, the storage item sends the user to the all-files-access
 * settings page, and the screen finishes with RESULT_OK once access is on, even though that page
 * returns RESULT_CANCELED. In the second, confirming device registration posts this device to a
 * LocalApiServer and keeps the id from its answer as the current device id.
 */
package com.milevo.toast.file.view.setting.permission;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.LinearLayout;

import com.milevo.toast.file.R;
import com.milevo.toast.file.application.AppSession;
import com.milevo.toast.file.application.preferences.UserPreferences;
import com.milevo.toast.file.network.LocalApiServer;
import com.milevo.toast.file.view.setting.SettingTestSupport;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class PermissionAgreementActivityTest {

    /**
     * Runs before each test, so every screen opens with a signed-in session.
     */
    @Before
    public void signIn() {
        SettingTestSupport.signIn();
    }

    /** What ActivityNavigator.openPermissionAgreement puts in the intent. */
    private static PermissionAgreementActivity open(PermissionType... types) {
        // The types go in as one serializable array extra, and setup() runs create, start and
        // resume, so views can be looked up as soon as this returns.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PermissionAgreementActivity.class);
        intent.putExtra("ARG_PERMISSION_TYPES", types);
        intent.putExtra("ARG_SD_CARD_WRITE_PERMISSION_KIND", SDCardWritePermissionKind.NONE);
        return Robolectric.buildActivity(PermissionAgreementActivity.class, intent).setup().get();
    }

    @Test
    public void storageOnboardingSendsToAllFilesAccessAndReturnsOnceGranted() {
        // Denied before the activity is built, so the storage permission is still pending when the
        // screen builds its list of items.
        SettingTestSupport.denyAllFilesAccess();
        PermissionAgreementActivity activity = open(PermissionType.EXTERNAL_STORAGE);
        LinearLayout items = activity.findViewById(R.id.content_layout);
        // One item for the pending permission and its divider, hidden as the last one.
        assertEquals(2, items.getChildCount());
        assertEquals(View.GONE, items.getChildAt(1).getVisibility());

        activity.findViewById(R.id.btn_request_permission).performClick();
        // ButterKnife re-enables clicks from a task posted on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        // Takes the launch the shadow recorded for the click; if the click started nothing, this
        // is null and the next line fails.
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION, settings.intent.getAction());

        // The user turns access on in the system page and comes back; that page sets no result.
        SettingTestSupport.grantAllFilesAccess();
        // The code sent back is RESULT_CANCELED, so the screen can only finish with OK by checking
        // the granted state again rather than trusting the result code.
        shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The cast to Object[] selects the array overload of assertArrayEquals; the screen hands
        // back the same types it was opened with.
        assertArrayEquals(new PermissionType[]{PermissionType.EXTERNAL_STORAGE},
                (Object[]) shadowOf(activity).getResultIntent().getSerializableExtra("RESULT_ARG_PERMISSION_TYPES"));
    }

    @Test
    public void confirmingDeviceRegistrationRegistersThisDevice() throws Exception {
        // The stored id and the cached id are both cleared, so the await below can only pass once
        // the registration answer has written "dev-9".
        UserPreferences.setDevicesIdFromServer(null);
        AppSession.clearCachedDeviceId();
        LocalApiServer server = new LocalApiServer(200, Collections.singletonMap("/v1/devices",
                SettingTestSupport.OK + "{\"deviceId\":\"dev-9\"}}"));
        try {
            PermissionAgreementActivity activity = open(PermissionType.DEVICE_REGISTRATION);
            activity.findViewById(R.id.btn_request_permission).performClick();
            SettingTestSupport.pressDialogOk(activity);

            // Blocks for up to 60 seconds until the request the confirm button triggered reaches
            // the local server.
            LocalApiServer.Received register = server.next(60000);
            assertEquals("POST", register.method);
            assertEquals("/v1/devices", register.uri.getPath());
            JSONObject sent = new JSONObject(register.body);
            assertEquals("ANDROID", sent.getString("osType"));
            assertTrue(sent.getBoolean("isAccessible"));
            // The id is stored asynchronously after the server answers, so it is polled for before
            // the assertion.
            SettingTestSupport.await(() -> "dev-9".equals(AppSession.getCurrentDeviceId()));
            assertEquals("dev-9", AppSession.getCurrentDeviceId());
        } finally {
            // Stopped in finally, so the server is shut down even when an assertion fails.
            server.stop();
        }
    }
}
