/*
 * Tests the sign-in screen's way into preview mode and its first-start tutorial. openSignIn starts
 * the app's modules and waits until they report ready before it builds LoginActivity, the same
 * order the update screen keeps. setUp clears the login id and type before every test, so each
 * test starts signed out. The tutorial flag in AppPreferences decides what the sign-in screen
 * shows first. The last test goes from a preview main screen's drive tab through a full
 * ServerSignIn sign-in against its own ApiServer.
 */
package com.milevo.toast.file.view.main.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.material.tabs.TabLayout;
import com.milevo.toast.file.R;
import com.milevo.toast.file.application.AppRefresher;
import com.milevo.toast.file.application.preferences.AppPreferences;
import com.milevo.toast.file.login.LoginConfig;
import com.milevo.toast.file.view.drive.ServerDrive;
import com.milevo.toast.file.view.local.DeviceTab;
import com.milevo.toast.file.view.main.MainActivity;
import com.milevo.toast.file.view.main.tab.TabFragmentType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.ApiServer;

/** Preview mode: on the sign-in screen, closing it without signing in opens the app in preview mode. */
@RunWith(RobolectricTestRunner.class)
public class LoginPreviewTest {

    @Before
    public void setUp() {
        // Resetting to no login id and TYPE.NONE keeps an earlier test's sign-in from carrying
        // over through these settings.
        LoginConfig.setLoginId(null);
        LoginConfig.setCurrentType(LoginConfig.TYPE.NONE);
    }

    /** The sign-in screen as the update screen opens it. */
    static LoginActivity openSignIn() throws InterruptedException {
        // What the update screen does before it opens sign-in: the app's modules are started.
        AppRefresher.getInstance(RuntimeEnvironment.getApplication()).start();
        // Waits up to 60 seconds for isReady, idling the main looper so the start's main-thread
        // steps can run.
        for (long end = System.currentTimeMillis() + 60000; !AppRefresher.isReady() && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class)).setup().get();
        shadowOf(login.getMainLooper()).idle();
        return login;
    }

    @Test
    public void closingSignInEntersPreviewAndOpensMain() throws Exception {
        // With the tutorial marked as seen, the sign-in screen opens on its buttons, so the close
        // button is there at once.
        AppPreferences.setTutorialNew(false);
        LoginActivity login = openSignIn();
        login.findViewById(R.id.close_button).performClick();
        shadowOf(login.getMainLooper()).idle();

        // Closing without signing in must set the type to PREVIEW and start MainActivity; the
        // intent is read from the shadow, not followed.
        assertEquals(LoginConfig.TYPE.PREVIEW, LoginConfig.getCurrentType());
        Intent toMain = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), toMain.getComponent().getClassName());
    }

    @Test
    public void closingSignInFirstTimeShowsTutorial() throws Exception {
        AppPreferences.setTutorialNew(true);
        LoginActivity login = openSignIn();
        // The first start's tutorial: its sign-in entry leaves it for the sign-in buttons.
        login.findViewById(R.id.login_button).performClick();
        shadowOf(login.getMainLooper()).idle();
        // The close button must be shown only after the tutorial's login entry has been tapped.
        assertTrue(login.findViewById(R.id.close_button).isShown());

        login.findViewById(R.id.close_button).performClick();
        shadowOf(login.getMainLooper()).idle();

        // After the close, the starting tutorial fragment must be present and its trial button
        // shown.
        assertNotNull(login.getSupportFragmentManager().findFragmentByTag("StartingTutorialFragment"));
        assertTrue(login.findViewById(R.id.one_day_trial_button).isShown());
    }

    /** A first start shows the tutorial; dragging its pages up brings the floating trial button once the page's own has gone. */
    @Test
    public void draggingTheTutorialBringsTheFloatingTrialButton() throws Exception {
        AppPreferences.setTutorialNew(true);
        LoginActivity login = openSignIn();
        View pages = login.findViewById(R.id.scrollview);
        View floatingTrial = login.findViewById(R.id.floating_one_day_trial_button);
        // Before dragging, the page's own trial button must be visible and the floating one
        // hidden.
        ServerSignIn.idleUntil("the tutorial's trial button", () -> login.findViewById(R.id.one_day_trial_button).isShown());
        assertFalse(floatingTrial.isShown());

        // Each of the four drags presses at y=250, moves in 20-pixel steps from 230 to 50 and
        // lifts at 50, so every drag pulls the pages up by 200 pixels.
        for (int drag = 0; drag < 4; drag++) {
            long down = SystemClock.uptimeMillis();
            pages.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 100, 250, 0));
            for (int y = 230; y >= 50; y -= 20) {
                // Event times rise with each move, from 20 ms after the press at y=230 to 200 ms
                // at y=50, so the gesture has a steady speed.
                pages.dispatchTouchEvent(MotionEvent.obtain(down, down + 250 - y, MotionEvent.ACTION_MOVE, 100, y, 0));
            }
            pages.dispatchTouchEvent(MotionEvent.obtain(down, down + 300, MotionEvent.ACTION_UP, 100, 50, 0));
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The floating button may appear only after the scroll settles, so the looper is run until
        // it is shown.
        ServerSignIn.idleUntil("the floating trial button", floatingTrial::isShown);
        assertTrue(floatingTrial.isShown());
    }

    /** After the one-day trial, the preview drive tab's Login: the user signs in and the drive tab lists the user's drive. */
    @Test
    public void afterTheTrialTheDriveTabsLoginShowsTheUsersDrive() throws Exception {
        // This test starts its own server and stops it in finally, because the class shares none.
        ApiServer server = ApiServer.start();
        try {
            MainActivity preview = DeviceTab.open();
            TabLayout tabs = preview.findViewById(R.id.tab_layout);
            tabs.selectTab(tabs.getTabAt(TabFragmentType.DRIVE.ordinal()));
            DeviceTab.idle();
            // The preview drive tab's login button starts the sign-in screen; its recorded intent
            // is used to build that screen below.
            DeviceTab.click(preview.findViewById(R.id.login_btn));
            Intent toLogin = shadowOf(preview).getNextStartedActivity();
            DeviceTab.leaveMain();
            MainActivity main = ServerSignIn.signInOn(Robolectric.buildActivity(LoginActivity.class, toLogin).setup().get(),
                    "alice@test", screen -> { });
            tabs = main.findViewById(R.id.tab_layout);
            // The tab is selected again on the main screen the sign-in opened, which is a
            // different activity from the preview one.
            tabs.selectTab(tabs.getTabAt(TabFragmentType.DRIVE.ordinal()));
            ServerDrive.waitFor("My drive");
        } finally {
            server.stop();
        }
    }
}
