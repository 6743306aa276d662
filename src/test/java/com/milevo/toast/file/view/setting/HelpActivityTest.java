package com.milevo.toast.file.view.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.milevo.toast.file.R;
import com.milevo.toast.file.network.LocalApiServer;
import com.milevo.toast.file.view.WebViewActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class HelpActivityTest {
    private LocalApiServer server;

    @After
    public void stop() {
        if (server != null) server.stop();
        // ButterKnife re-enables clicks from a task posted on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void leavingAsksTheServerAndOpensItsTerminationPage() throws Exception {
        SettingTestSupport.signIn();
        server = new LocalApiServer(200, Collections.singletonMap("/v2/me/isTerminable",
                SettingTestSupport.OK + "{\"terminateUrl\":\"http://127.0.0.1:8480/terminate\"}}"));
        HelpActivity activity = Robolectric.buildActivity(HelpActivity.class).setup().get();

        activity.findViewById(R.id.setting_cell_leave).performClick();
        assertEquals("GET", server.next(5000).method);
        Intent[] opened = new Intent[1];
        SettingTestSupport.await(() -> (opened[0] = shadowOf(activity).getNextStartedActivity()) != null);

        assertEquals(WebViewActivity.class.getName(), opened[0].getComponent().getClassName());
        assertTrue(opened[0].getExtras().toString(), opened[0].getExtras().toString().contains("http://127.0.0.1:8480/terminate"));
    }
}
