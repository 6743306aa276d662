/*
 * Opens the tag settings screen through ActivityNavigator from a plain host activity, against a
 * local API server that answers each tags path. The test checks that the file's current tag loads
 * into the edit text. It also checks that saving posts only the newly typed tag for the file, and
 * that the screen then finishes with result code 30001 and the file ids. The server is stopped
 * after the test.
 */
package com.milevo.toast.file.view.drive.hashtag;

import static com.milevo.toast.file.view.drive.share.ShareTestSupport.OK;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.milevo.toast.file.R;
import com.milevo.toast.file.application.ActivityNavigator;
import com.milevo.toast.file.network.LocalApiServer;
import com.milevo.toast.file.view.common.hashtag.setting.HashTagEditText;
import com.milevo.toast.file.view.drive.share.ShareTestSupport;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HashTagSettingTest {
    private LocalApiServer server;

    @After
    public void stop() {
        if (server != null) server.stop();
    }

    @Test
    public void typedTagIsAddedToTheFileAndTheScreenReturnsItsId() throws Exception {
        ShareTestSupport.signIn();
        Map<String, String> answers = new HashMap<>();
        // Each body appends its data to OK and ends with one extra closing brace; the intersection
        // answer gives trip as the tag already on f1.
        answers.put("/v2/tags/intersection", OK + "{\"tags\":[\"trip\"]}}");
        answers.put("/v2/tags/recommend", OK + "{\"tags\":[]}}");
        answers.put("/v2/tags", OK + "{}}");
        server = new LocalApiServer(200, answers);

        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityNavigator.openHashTagSettings(host, new ArrayList<>(Arrays.asList("f1")), 0);
        // The navigator only records the start, so its intent is taken here and used to build the
        // settings screen directly.
        Intent started = shadowOf(host).getNextStartedActivity();
        HashTagSettingActivity screen = Robolectric.buildActivity(HashTagSettingActivity.class, started).setup().get();
        HashTagEditText editText = screen.findViewById(R.id.hashtag_edittext);
        // The loaded tag reaches the edit text asynchronously, so the test waits before asserting.
        ShareTestSupport.await(() -> editText.getHashTags().contains("trip"));
        assertEquals(Arrays.asList("trip"), editText.getHashTags());

        editText.append("beach");
        screen.findViewById(R.id.save_btn).performClick();
        LocalApiServer.Received saved = null;
        // Skips other requests, such as tag lookups, until the save to /v2/tags arrives; the loop
        // also ends when next returns null after its wait.
        for (LocalApiServer.Received got; (got = server.next(60000)) != null; ) {
            if (got.uri.getPath().equals("/v2/tags")) {
                saved = got;
                break;
            }
        }
        assertEquals("POST", saved.method);
        JSONObject body = new JSONObject(saved.body);
        assertEquals("f1", body.getJSONArray("targetObjectIds").getString(0));
        // Only the typed tag beach is posted; trip, which was already on the file, is not sent
        // again.
        assertEquals("[\"beach\"]", body.getJSONArray("tags").toString());

        ShareTestSupport.await(screen::isFinishing);
        assertTrue(screen.isFinishing());
        // 30001 is the result code the screen sets on success, and the result intent carries the
        // ids it was opened with.
        assertEquals(30001, shadowOf(screen).getResultCode());
        assertEquals(Arrays.asList("f1"), shadowOf(screen).getResultIntent().getStringArrayListExtra("ARG_OBJECT_IDS"));
    }
}
