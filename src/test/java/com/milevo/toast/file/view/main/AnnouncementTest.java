/*
 * Starts a local ApiServer that holds one mobile announcement, sets the session up as a preview
 * sign-in and opens MainActivity with the extra that makes it check announcements. Because the
 * looper is paused, the test idles it in a poll until the AnnounceDialogFragment appears. It then
 * checks the URL the dialog's WebView loaded and that closing with "don't show again" ticked is
 * recorded in AppPreferences. The server field is shared with tearDown, which stops the server
 * after the test.
 */
package com.milevo.toast.file.view.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.milevo.toast.file.R;
import com.milevo.toast.file.application.AppSession;
import com.milevo.toast.file.application.preferences.AppPreferences;
import com.milevo.toast.file.login.LoginConfig;
import com.milevo.toast.file.model.initialinfo.User;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

import stubserver.AccountApi;
import stubserver.ApiServer;

/** Announcements: the main screen opened after the start check loads `v2/popups` from the server stand-in and shows the notice it holds. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class AnnouncementTest {
    private ApiServer server;

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void mainScreenShowsAnnouncementAndRemembersClosing() throws Exception {
        server = ApiServer.start();
        // The service announces a notice; the app's next start (the update screen opens the main screen so) shows it.
        long id = AccountApi.addAnnouncement(server, "MOBILE", "Notice", "http://127.0.0.1:8480/notice/7");
        LoginConfig.setLoginId(null);
        AppSession.saveUser(new User(), "{}");
        LoginConfig.setCurrentType(LoginConfig.TYPE.PREVIEW);
        // The media browser service binding is declared to fail, so MainActivity's setup does not
        // depend on the audio player.
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("android.media.browse.MediaBrowserService");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("ARG_SHOULD_CHECK_ANNOUNCE", true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();

        AnnounceDialogFragment dialog = null;
        // With the looper paused, the server's answer arrives on a background thread and its
        // callback waits in the main queue. Each pass therefore idles the looper before looking
        // for the dialog, for up to 60 seconds.
        for (long end = System.currentTimeMillis() + 60000; dialog == null && System.currentTimeMillis() < end; ) {
            shadowOf(main.getMainLooper()).idle();
            dialog = (AnnounceDialogFragment) main.getSupportFragmentManager().findFragmentByTag("AnnounceDialogFragment");
            Thread.sleep(50);
        }
        assertNotNull("announcement dialog shown", dialog);
        WebView web = dialog.getDialog().findViewById(R.id.webView);
        // The WebView shadow loads nothing but records the requested URL, which must be the
        // announcement's link unchanged.
        assertEquals("http://127.0.0.1:8480/notice/7", shadowOf(web).getLastLoadedUrl());

        // "Don't show again" ticked, then closed: the popup's cookie is kept so it stays hidden.
        dialog.getDialog().findViewById(R.id.toggle_button).performClick();
        dialog.getDialog().findViewById(R.id.close_button).performClick();
        // Idling runs the close handling queued by the click before the preference is read.
        shadowOf(main.getMainLooper()).idle();
        assertTrue(AppPreferences.getAnnouncements().containsKey("popup-" + id));
    }
}
