package com.milevo.toast.file.view.main;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.milevo.toast.file.common.maintenance.VersionAndMaintenanceCheckEvent;
import com.milevo.toast.file.common.maintenance.VersionAndMaintenanceCheckService;
import com.milevo.toast.file.network.LocalApiServer;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The start check's answer can stop the start for maintenance or a required update. */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {
    private LocalApiServer server;
    private UpdateActivity update;

    @Before
    public void setUp() throws Exception {
        server = new LocalApiServer(200, "{}");
        update = Robolectric.buildActivity(UpdateActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), UpdateActivity.class)).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void answer(String client, String maintenance) {
        String launching = "{\"launching\":{\"client\":" + client + ",\"maintenance\":" + maintenance + "}}";
        EventBus.getDefault().post(new VersionAndMaintenanceCheckEvent(
                VersionAndMaintenanceCheckService.RESULT_TYPE.SERVER_AVAILABLE, launching, null));
        shadowOf(update.getMainLooper()).idle();
    }

    @Test
    public void maintenanceShowsTheMaintenanceNotice() {
        answer("{\"currentVersion\":\"1.0.0\",\"minVersion\":\"1.0.0\"}",
                "{\"code\":\"MAINTENANCE\",\"startTimestamp\":\"1700000000000\",\"endTimestamp\":\"1700007200000\"}");
        assertNotNull(update.getSupportFragmentManager().findFragmentByTag("MaintenanceDialogFragment"));
        assertNull(shadowOf(update).getNextStartedActivity());
    }

    @Test
    public void olderThanMinimumAsksForTheUpdate() {
        answer("{\"currentVersion\":\"99.0.0\",\"minVersion\":\"99.0.0\",\"downloadUrl\":\"http://127.0.0.1:8480/store\"}",
                "{\"code\":\"NONE\"}");
        assertNotNull(update.getSupportFragmentManager().findFragmentByTag("CommonDialogFragment"));
        assertNull(update.getSupportFragmentManager().findFragmentByTag("MaintenanceDialogFragment"));
        assertNull(shadowOf(update).getNextStartedActivity());
    }
}
