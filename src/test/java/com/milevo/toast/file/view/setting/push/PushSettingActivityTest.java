/*
 * Tests the push settings screen against a LocalApiServer that answers /v2/me/notification/config
 * with fixed agreement flags and records each request. The first test checks that the loaded flags
 * appear on the switches. Toggling the event switch must send a PUT that sets the ad agreement and
 * keeps the notification agreement, and the shared view model must reflect it. The second test
 * checks that turning info push off asks first: cancelling sends nothing and keeps it on, while OK
 * sends the change.
 */
package com.milevo.toast.file.view.setting.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import androidx.appcompat.widget.SwitchCompat;
import androidx.lifecycle.ViewModelProvider;

import com.milevo.toast.file.R;
import com.milevo.toast.file.network.LocalApiServer;
import com.milevo.toast.file.repository.history.PushRepository;
import com.milevo.toast.file.view.setting.SettingTestSupport;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class PushSettingActivityTest {
    private LocalApiServer server;

    @After
    public void stop() {
        if (server != null) server.stop();
    }

    @Test
    public void screenShowsTheServersPushSettingAndSavesAToggle() throws Exception {
        SettingTestSupport.signIn();
        // The notification agreement is true and the ad agreement false, so the info switch should
        // load checked and the event switch unchecked.
        server = new LocalApiServer(200, Collections.singletonMap("/v2/me/notification/config", SettingTestSupport.OK
                + "{\"isNotificationAgreement\":true,\"isAdAgreement\":false,\"isNightAdAgreement\":false}}"));

        PushSettingActivity activity = Robolectric.buildActivity(PushSettingActivity.class).setup().get();
        SwitchCompat info = activity.findViewById(R.id.info_push_switch);
        SwitchCompat event = activity.findViewById(R.id.event_push_switch);
        // Waits until the load has reached the switch before the recorded GET is read.
        SettingTestSupport.await(() -> info.isChecked());
        // The first recorded request is the load, taken within at most 60 seconds.
        LocalApiServer.Received load = server.next(60000);
        assertEquals("GET", load.method);
        assertTrue(info.isChecked());
        assertFalse(event.isChecked());

        event.performClick();
        LocalApiServer.Received save = server.next(60000);
        assertEquals("PUT", save.method);
        assertEquals("/v2/me/notification/config", save.uri.getPath());
        JSONObject sent = new JSONObject(save.body);
        // The PUT carries every flag, not only the changed one: the ad agreement flipped to true
        // and the notification agreement kept true.
        assertTrue(sent.getBoolean("isAdAgreement"));
        assertTrue(sent.getBoolean("isNotificationAgreement"));
        // With the activity as owner, ViewModelProvider returns the instance already in its store,
        // so this reads the screen's own model; the factory is used only if none exists.
        PushSettingViewModel model = new ViewModelProvider(activity,
                new PushSettingViewModel.Factory(PushRepository.getInstance())).get(PushSettingViewModel.class);
        SettingTestSupport.await(() -> model.getPushSetting().isAdAgreement());
        assertTrue(model.getPushSetting().isAdAgreement());
    }

    @Test
    public void turningInfoPushOffAsksFirstAndCancellingKeepsItOn() throws Exception {
        SettingTestSupport.signIn();
        server = new LocalApiServer(200, Collections.singletonMap("/v2/me/notification/config", SettingTestSupport.OK
                + "{\"isNotificationAgreement\":true,\"isAdAgreement\":true,\"isNightAdAgreement\":false}}"));
        PushSettingActivity activity = Robolectric.buildActivity(PushSettingActivity.class).setup().get();
        SwitchCompat info = activity.findViewById(R.id.info_push_switch);
        SettingTestSupport.await(() -> info.isChecked());
        // Consumes the load request, so later next() calls see only saves.
        server.next(60000);

        info.performClick();
        SettingTestSupport.pressDialogButton(activity, R.id.cancel_button);
        assertTrue(info.isChecked());
        // A 300 ms wait with nothing recorded shows that cancelling sent no PUT.
        assertNull(server.next(300));

        info.performClick();
        SettingTestSupport.pressDialogButton(activity, R.id.ok_button);
        LocalApiServer.Received save = server.next(60000);
        assertEquals("PUT", save.method);
        // Confirming the dialog sends the change, with the notification agreement false.
        assertFalse(new JSONObject(save.body).getBoolean("isNotificationAgreement"));
        assertFalse(info.isChecked());
    }
}
