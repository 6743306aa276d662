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
import com.milevo.toast.file.network.LocalApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

import java.util.Collections;

/** J36: the main screen opened after the start check loads `v2/popups` and shows the popup. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class AnnouncementTest {
    private static final String POPUPS = "{\"header\":{\"isSuccessful\":true},\"body\":{\"popupList\":[{\"popupId\":7,"
            + "\"title\":\"Notice\",\"popupCategoryName\":\"MOBILE\",\"startTimestamp\":0,\"endTimestamp\":4102444800000,"
            + "\"popupCloseType\":\"NEVER_OPEN\",\"popupCloseCookieKey\":\"popup-7\","
            + "\"contentViewUri\":\"http://127.0.0.1:8480/notice/7\"}]}}";

    private LocalApiServer server;

    @Before
    public void setUp() throws Exception {
        server = new LocalApiServer(200, Collections.singletonMap("/v2/popups", POPUPS));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void mainScreenShowsAnnouncementAndRemembersClosing() throws Exception {
        LoginConfig.setLoginId(null);
        AppSession.saveUser(new User(), "{}");
        LoginConfig.setCurrentType(LoginConfig.TYPE.PREVIEW);
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("android.media.browse.MediaBrowserService");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("ARG_SHOULD_CHECK_ANNOUNCE", true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();

        AnnounceDialogFragment dialog = null;
        for (int i = 0; i < 200 && dialog == null; i++) {
            shadowOf(main.getMainLooper()).idle();
            dialog = (AnnounceDialogFragment) main.getSupportFragmentManager().findFragmentByTag("AnnounceDialogFragment");
            Thread.sleep(50);
        }
        assertNotNull("announcement dialog shown", dialog);
        LocalApiServer.Received request = server.next(0);
        while (!request.uri.getPath().equals("/v2/popups")) {
            request = server.next(0);
        }
        assertEquals("popupCategoryName=MOBILE", request.uri.getQuery());
        WebView web = dialog.getDialog().findViewById(R.id.webView);
        assertEquals("http://127.0.0.1:8480/notice/7", shadowOf(web).getLastLoadedUrl());

        // "Don't show again" ticked, then closed: the popup's cookie is kept so it stays hidden.
        dialog.getDialog().findViewById(R.id.toggle_button).performClick();
        dialog.getDialog().findViewById(R.id.close_button).performClick();
        shadowOf(main.getMainLooper()).idle();
        assertTrue(AppPreferences.getAnnouncements().containsKey("popup-7"));
    }
}
