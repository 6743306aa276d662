/*
 * Checks how RemoteMessageHandler.handleRemoteMessage reacts to a message's protocol version.
 * Headers are fed through a bare anonymous handler, and a Listener on the default EventBus
 * collects the RemoteVersionUpdateEvent it posts. A version-3 message is rejected and reported
 * with the sender's id and version; a version-4 one is accepted and reports nothing.
 */
package com.milevo.toast.file.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.milevo.toast.file.remote.event.RemoteVersionUpdateEvent;
import com.milevo.toast.file.remote.model.Headers;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RemoteMessageHandlerTest {
    /**
     * Records every RemoteVersionUpdateEvent posted on the default bus, in arrival order, so the
     * test can count and inspect them.
     */
    public static class Listener {
        final List<RemoteVersionUpdateEvent> events = new ArrayList<>();

        @Subscribe
        public void on(RemoteVersionUpdateEvent event) {
            events.add(event);
        }
    }

    private final Listener listener = new Listener();

    @After
    public void tearDown() {
        // The default bus is shared by the whole process, so the listener is dropped after each
        // test to keep it from collecting later tests' events.
        EventBus.getDefault().unregister(listener);
    }

    private static Headers headers(String type, int version) {
        Headers headers = new Headers();
        headers.setMessageType(type);
        headers.setMessageId("m1");
        headers.setFrom("PEER");
        headers.setTo("DEV1");
        headers.setVersion(version);
        return headers;
    }

    @Test
    public void nonRequestMessagesReportTheSenderVersionAndOnlyVersionFourIsHandled() {
        EventBus.getDefault().register(listener);
        RemoteMessageHandler handler = new RemoteMessageHandler() {
            @Override public void handleNetworkChangedOrSettingChanged() { }
            @Override public void stopAll() { }
        };

        assertFalse(handler.handleRemoteMessage(headers("FILE_LIST_RESPONSE", 3)));
        assertEquals(1, listener.events.size());
        assertEquals("PEER", listener.events.get(0).deviceId);
        assertEquals(3, listener.events.get(0).version);

        assertTrue(handler.handleRemoteMessage(headers("FILE_LIST_RESPONSE", 4)));
        // Still one event: the version-4 message posted no new one.
        assertEquals(1, listener.events.size());
    }
}
