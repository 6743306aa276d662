/*
 * Checks how RemoteResponseManager answers relay messages. Each test posts a URL-encoded
 * REMOTE_CONTROL_MESSAGE RtcsEvent on the default EventBus, and the manager's reply is caught as a
 * POST to /v1/message/send on a LocalApiServer. Replies carry the incoming messageId as relateTo
 * and go back to the sender. A PING for this device gets a PONG, a PING for another device is
 * dropped, and a version-3 request gets a failed reply of the next type.
 */
package com.milevo.toast.file.remote.dispatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.milevo.toast.file.application.AppSession;
import com.milevo.toast.file.application.preferences.UserPreferences;
import com.milevo.toast.file.login.LoginConfig;
import com.milevo.toast.file.network.LocalApiServer;
import com.milevo.toast.file.rtcs.RtcsEvent;

import java.net.URLEncoder;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RemoteResponseManagerTest {
    private LocalApiServer server;

    @Before
    public void setUp() throws Exception {
        // Signed in (not preview), so this device has its server id.
        LoginConfig.setCurrentType(LoginConfig.TYPE.PAYCO);
        // DEV1 is the id the test messages address; clearing the cached id makes AppSession read
        // it again.
        UserPreferences.setDevicesIdFromServer("DEV1");
        AppSession.clearCachedDeviceId();
        // Every request the manager makes gets a 200 answer with a successful header.
        server = new LocalApiServer(200, "{\"header\":{\"isSuccessful\":true}}");
        // The manager subscribes to the relay's events from its own thread.
        RemoteResponseManager manager = RemoteResponseManager.getInstance();
        // Sleeps 20 ms at a time, for up to 60 seconds, until the manager is registered, so that
        // events posted later are not lost.
        for (long end = System.currentTimeMillis() + 60000; !EventBus.getDefault().isRegistered(manager) && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
        }
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void receive(String type, String messageId, String to, int version) throws Exception {
        receive(type, messageId, to, version, null);
    }

    private void receive(String type, String messageId, String to, int version, JSONObject payload) throws Exception {
        JSONObject headers = new JSONObject().put("version", version).put("messageId", messageId)
                .put("from", "PEER").put("to", to).put("messageType", type);
        JSONObject raw = new JSONObject().put("headers", headers);
        if (payload != null) {
            // The payload goes as a JSON string, not as a nested object.
            raw.put("payload", payload.toString());
        }
        String message = raw.toString();
        // The raw message is URL-encoded before it is posted in the event.
        EventBus.getDefault().post(new RtcsEvent(RtcsEvent.TYPE.REMOTE_CONTROL_MESSAGE, URLEncoder.encode(message, "utf-8")));
    }

    private JSONObject nextSentHeaders() throws Exception {
        LocalApiServer.Received got = server.next(60000);
        assertEquals("/v1/message/send", got.uri.getPath());
        return new JSONObject(got.body).getJSONObject("headers");
    }

    @Test
    public void pingForThisDeviceGetsPongAndPingForAnotherIsDropped() throws Exception {
        // The other device's ping goes first, so if it drew a reply, that reply would be the first
        // one seen below.
        receive("PING", "m-other", "OTHER", 4);
        receive("PING", "m-local", "DEV1", 4);

        JSONObject pong = nextSentHeaders();
        assertEquals("PONG", pong.getString("messageType"));
        assertEquals("m-local", pong.getString("relateTo"));
        assertEquals("PEER", pong.getString("to"));
        assertEquals("DEV1", pong.getString("from"));
        assertTrue(pong.getBoolean("isSuccessful"));
        // Nothing more arrives within 500 ms, so the other device's ping got no reply.
        assertNull(server.next(500));
    }

    @Test
    public void requestOfAnotherVersionGetsAFailedReplyOfTheNextType() throws Exception {
        receive("FILE_LIST_REQUEST", "m-old", "DEV1", 3);

        JSONObject reply = nextSentHeaders();
        assertEquals("FILE_LIST_RESPONSE", reply.getString("messageType"));
        assertEquals("m-old", reply.getString("relateTo"));
        assertEquals("PEER", reply.getString("to"));
        assertFalse(reply.getBoolean("isSuccessful"));
        assertEquals(961, reply.getInt("errorCode"));
        // The reply carries version 4, not the request's 3.
        assertEquals(4, reply.getInt("version"));
        assertNull(server.next(500));
    }
}
