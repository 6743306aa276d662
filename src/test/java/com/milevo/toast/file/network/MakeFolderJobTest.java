/*
 * Sends ApiRequests.makeFolder to LocalApiServer and checks both sides: what arrived on the server
 * (method, path, query, token header and JSON body) and which listener got the answer. The two
 * AtomicReferences are the listeners' targets, and awaitCallback waits for either of them to be
 * set.
 */
package com.milevo.toast.file.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.volley.VolleyError;
import com.milevo.toast.file.application.AppApplication;
import com.milevo.toast.file.application.preferences.UserPreferences;

import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MakeFolderJobTest {
    private LocalApiServer server;
    private final AtomicReference<JSONObject> answer = new AtomicReference<>();
    private final AtomicReference<VolleyError> failure = new AtomicReference<>();

    private void awaitCallback() throws InterruptedException {
        // Volley posts its callbacks to the main looper, which Robolectric runs only when idled,
        // so the loop idles it until a listener fires or 60 s pass; on timeout it returns quietly
        // and leaves the asserts to fail.
        for (long end = System.currentTimeMillis() + 60000; answer.get() == null && failure.get() == null && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Before
    public void setUp() {
        // A built app always has a version name; the manifest here has none.
        shadowOf(AppApplication.appContext.getPackageManager())
                .getInternalMutablePackageInfo(AppApplication.appContext.getPackageName()).versionName = "2.1.0";
    }

    @After
    public void stop() {
        // Frees the fixed port for the next test; server is null when a test failed before
        // starting it.
        if (server != null) server.stop();
    }

    @Test
    public void makeFolderPostsPathsAndHandsTheBodyToTheListener() throws Exception {
        UserPreferences.setLoginAccessToken("login-token");
        server = new LocalApiServer(200, "{\"header\":{\"isSuccessful\":true,\"resultCode\":0},"
                + "\"body\":{\"dirs\":[{\"objectId\":\"n1\",\"objectName\":\"Photos\"}]}}");

        ApiRequests.makeFolder("parent-1", "Photos", null, answer::set, failure::set);
        awaitCallback();

        // The server records a request only after sending its answer, so the record may not be
        // queued yet when the callback has fired.
        LocalApiServer.Received got = server.next(60000);
        assertEquals("POST", got.method);
        assertEquals("/v2/files/mkdir", got.uri.getPath());
        assertEquals("include=share,bookmark", got.uri.getQuery());
        // The JDK server gives back header names with the first letter upper case and the rest
        // lower case.
        assertEquals("login-token", got.headers.get("X-auth-token").get(0));
        JSONObject sent = new JSONObject(got.body);
        assertEquals("parent-1", sent.getString("destinationId"));
        assertEquals("Photos", sent.getJSONArray("paths").getString(0));

        assertNull(failure.get());
        assertEquals("n1", answer.get().getJSONObject("body").getJSONArray("dirs")
                .getJSONObject(0).getString("objectId"));
    }

    @Test
    public void refusedAnswerReachesTheErrorListener() throws Exception {
        server = new LocalApiServer(404, "{\"header\":{\"isSuccessful\":false,\"resultCode\":404}}");

        ApiRequests.makeFolder("gone", "Photos", null, answer::set, failure::set);
        awaitCallback();

        assertNull(answer.get());
        assertNotNull(failure.get());
        // A 404 status reaches the error listener, with the status kept on its network response.
        assertEquals(404, failure.get().networkResponse.statusCode);
    }
}
