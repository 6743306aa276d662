/*
 * Starts a fresh ApiServer before each test and stops it afterwards, and sets the launch check's
 * answer through LaunchApi. Each test then runs the launcher start with ServerSignIn.launch, which
 * also runs the check job, and idles until the dialog with the expected tag appears. Finally it
 * checks where the update screen goes next: nowhere for a maintenance, or to the store for a
 * required update.
 */
package com.milevo.toast.file.view.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.milevo.toast.file.R;
import com.milevo.toast.file.view.main.login.ServerSignIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.ApiServer;
import stubserver.LaunchApi;

/** The launch check's answer stops the start for a maintenance or a required update. */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = ApiServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void maintenanceShowsTheMaintenanceNotice() throws Exception {
        // The maintenance window opened a minute ago and closes 7,200,000 ms (two hours) from now,
        // so the check runs inside it.
        LaunchApi.scheduleMaintenance(server, System.currentTimeMillis() - 60000, System.currentTimeMillis() + 7200000);
        UpdateActivity update = ServerSignIn.launch(a -> { });
        ServerSignIn.idleUntil("the maintenance notice", () ->
                update.getSupportFragmentManager().findFragmentByTag("MaintenanceDialogFragment") != null);
        // No further screen has been started, so the start stops on the update screen.
        assertNull(shadowOf(update).getNextStartedActivity());
    }

    @Test
    public void olderThanMinimumAsksForTheUpdateAndItsButtonOpensTheStore() throws Exception {
        // The server reports 99.0.0 as the lowest version the app may run.
        LaunchApi.requireVersion(server, "99.0.0");
        UpdateActivity update = ServerSignIn.launch(a -> { });
        ServerSignIn.idleUntil("the update dialog", () ->
                update.getSupportFragmentManager().findFragmentByTag("CommonDialogFragment") != null);
        Fragment dialog = update.getSupportFragmentManager().findFragmentByTag("CommonDialogFragment");
        dialog.getView().findViewById(R.id.ok_button).performClick();
        // Idling runs the button's click handling, which starts the store activity being read
        // next.
        shadowOf(update.getMainLooper()).idle();
        Intent store = shadowOf(update).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The store link must be the server's BASE followed by "store", exactly as ApiServer
        // answers it.
        assertEquals(ApiServer.BASE + "store", store.getDataString());
    }
}
