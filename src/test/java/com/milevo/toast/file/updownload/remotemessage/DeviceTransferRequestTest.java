/*
 * Drives the device-to-device transfer handshake end to end. A peer's upload request is posted on
 * the event bus as the relay would deliver it. The response manager answers through the local API
 * server with a READY message tied to the request's messageId. When the destination maps to local
 * storage, it also stores one waiting transfer record per listed file. Each test starts from a
 * known device id, an empty record table and a registered manager. Replies are read from the
 * server in arrival order, and records are polled because they are written after the reply goes
 * out.
 */
package com.milevo.toast.file.updownload.remotemessage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.milevo.toast.file.application.AppSession;
import com.milevo.toast.file.application.preferences.UserPreferences;
import com.milevo.toast.file.login.LoginConfig;
import com.milevo.toast.file.network.LocalApiServer;
import com.milevo.toast.file.remote.RemoteConfig;
import com.milevo.toast.file.rtcs.RtcsEvent;
import com.milevo.toast.file.updownload.StatusConfig;
import com.milevo.toast.file.updownload.model.DeviceUploadDownloadRecord;

import io.realm.Realm;

import java.io.File;
import java.net.URLEncoder;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DeviceTransferRequestTest {
    /**
     * Built in setUp with one success body for its answers and stopped in tearDown.
     */
    private LocalApiServer server;

    @Before
    public void setUp() throws Exception {
        LoginConfig.setCurrentType(LoginConfig.TYPE.PAYCO);
        // Makes this device DEV1, the 'to' of every request built below.
        UserPreferences.setDevicesIdFromServer("DEV1");
        // Drops any device id cached from an earlier test so the one just stored is read.
        AppSession.clearCachedDeviceId();
        // Registers the storage root, so remote paths ("/C...") map to it.
        ShadowEnvironment.addExternalDir(Environment.getExternalStorageDirectory().getAbsolutePath());
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        // Empties the record table so the assertions count only this test's records.
        realm.delete(DeviceUploadDownloadRecord.class);
        realm.commitTransaction();
        server = new LocalApiServer(200, "{\"header\":{\"isSuccessful\":true}}");
        // The manager subscribes to the relay's events from its own thread.
        RemoteMessageResponseManager manager = RemoteMessageResponseManager.getInstance();
        // Waits up to 60 s for the manager to register, since an event posted before that has no
        // subscriber and is dropped by EventBus.
        for (long end = System.currentTimeMillis() + 60000; !EventBus.getDefault().isRegistered(manager) && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
        }
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The peer's request arrives as the relay hands it in; returns the READY reply this device sends. */
    private JSONObject request(String messageId, String destination) throws Exception {
        // Version 4 envelope addressed from PEER to DEV1; the reply is expected to go back to
        // PEER.
        JSONObject headers = new JSONObject().put("version", 4).put("messageId", messageId).put("from", "PEER")
                .put("to", "DEV1").put("messageType", "FILE_DEVICE_UPLOAD_REPOSITORY_REQUEST");
        JSONObject file = new JSONObject().put("directory", "/C/Pictures").put("objectName", "p.jpg")
                .put("objectSize", 10).put("isFolder", false);
        JSONObject payload = new JSONObject().put("destination", destination).put("list", new JSONArray().put(file));
        // The payload travels as a JSON string inside the envelope, not as a nested object, and
        // the whole message is URL-encoded before it goes into the event.
        String message = new JSONObject().put("headers", headers).put("payload", payload.toString()).toString();
        EventBus.getDefault().post(new RtcsEvent(RtcsEvent.TYPE.REMOTE_CONTROL_MESSAGE, URLEncoder.encode(message, "utf-8")));

        // Blocks up to 60 s for the next request the server receives; the first one after posting
        // must be the reply.
        JSONObject reply = new JSONObject(server.next(60000).body);
        JSONObject replyHeaders = reply.getJSONObject("headers");
        assertEquals("FILE_DEVICE_UPLOAD_REPOSITORY_READY", replyHeaders.getString("messageType"));
        // relateTo ties the reply to the request's messageId.
        assertEquals(messageId, replyHeaders.getString("relateTo"));
        assertEquals("PEER", replyHeaders.getString("to"));
        return reply.getJSONObject("payload");
    }

    private static List<DeviceUploadDownloadRecord> records() {
        Realm realm = Realm.getDefaultInstance();
        // A write transaction waits for the one the app has open (its record is stored before its fields), as Realm's do.
        realm.executeTransaction(r -> { });
        return realm.where(DeviceUploadDownloadRecord.class).findAll();
    }

    @Test
    public void transferFromAnotherDeviceIsAcceptedAndQueuedForItsDestination() throws Exception {
        File download = new File(Environment.getExternalStorageDirectory(), "Download");
        // mkdirs returning true also shows the folder did not exist before this test.
        assertTrue(download.mkdirs());

        // The local folder is given in the remote form the peer would send, so the destination
        // resolves back to it.
        assertTrue(request("m-up", RemoteConfig.toRemotePath(download.getAbsolutePath())).getBoolean("available"));

        // The ready reply is sent before the request's records are stored.
        List<DeviceUploadDownloadRecord> records = records();
        // Re-queries every 20 ms for up to 60 s until the record appears.
        for (long end = System.currentTimeMillis() + 60000; records.isEmpty() && System.currentTimeMillis() < end; records = records()) {
            Thread.sleep(20);
        }
        assertEquals(1, records.size());
        DeviceUploadDownloadRecord record = records.get(0);
        assertEquals("p.jpg", record.getFileName());
        assertEquals(10, record.getFileSize());
        // The destination's local path is kept as the record's temp path.
        assertEquals(download.getAbsolutePath(), record.getTempPath());
        assertEquals("m-up", record.getMessageId());
        // Status is stored as the ordinal of WAIT: queued, not started.
        assertEquals(StatusConfig.STATUS.WAIT.ordinal(), record.getStatus());
    }

    @Test
    public void aMessageWithABrokenEscapeLeavesTheNextRequestHandled() throws Exception {
        // '100%' is not a valid URL escape, so decoding this message fails; the request after it
        // must still get its reply.
        EventBus.getDefault().post(new RtcsEvent(RtcsEvent.TYPE.REMOTE_CONTROL_MESSAGE, "100%"));

        // The reply only has to arrive; this destination is refused as in the last test.
        assertFalse(request("m-next", "/SD/DCIM").getBoolean("available"));
    }

    @Test
    public void destinationOnAStorageThisDeviceLacksIsRefused() throws Exception {
        // No SD card here, so its remote root has no local path.
        assertFalse(request("m-bad", "/SD/DCIM").getBoolean("available"));
        // A refused request stores no records.
        assertTrue(records().isEmpty());
    }
}
