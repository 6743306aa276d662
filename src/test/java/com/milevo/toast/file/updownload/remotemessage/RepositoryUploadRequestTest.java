/*
 * Runs a repository upload that a peer asks for, end to end against the local API server. The
 * request is posted on the event bus; the manager replies READY, creates a repository, uploads the
 * named file, and reports START and FINISH messages carrying the repository and file ids. The
 * server maps request paths to canned bodies that hand out repository R1 and file F1. The first
 * test sends a 10-byte file in one request. The second sends a 10 MB file and expects two chunk
 * requests, numbered 0 and 1. Both tests set up the same device and wait for the manager to
 * register before posting.
 */
package com.milevo.toast.file.updownload.remotemessage;

import static org.junit.Assert.assertEquals;

import android.os.Environment;

import com.milevo.toast.file.application.AppSession;
import com.milevo.toast.file.application.preferences.UserPreferences;
import com.milevo.toast.file.login.LoginConfig;
import com.milevo.toast.file.network.LocalApiServer;
import com.milevo.toast.file.remote.RemoteConfig;
import com.milevo.toast.file.rtcs.RtcsEvent;

import java.io.File;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

/** Fails with errorCode 911 until RemoteUploadManager.startItem passes the requested size limit (see report). */
@RunWith(RobolectricTestRunner.class)
public class RepositoryUploadRequestTest {
    /**
     * Created inside each test with its own path-to-body answers and stopped after it.
     */
    private LocalApiServer server;

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void fileAskedForByAnotherDeviceIsUploadedToANewRepository() throws Exception {
        LoginConfig.setCurrentType(LoginConfig.TYPE.PAYCO);
        UserPreferences.setDevicesIdFromServer("DEV1");
        AppSession.clearCachedDeviceId();
        // Registers the storage root so remote paths map onto it.
        ShadowEnvironment.addExternalDir(Environment.getExternalStorageDirectory().getAbsolutePath());
        File pictures = new File(Environment.getExternalStorageDirectory(), "Pictures");
        pictures.mkdirs();
        // Ten known bytes, so the uploaded body can be compared as text.
        Files.write(new File(pictures, "p.jpg").toPath(), "0123456789".getBytes());
        Map<String, String> answers = new HashMap<>();
        answers.put("/", "{\"header\":{\"isSuccessful\":true}}");
        // Creating a repository returns R1, which names the upload path below.
        answers.put("/v1/repositories", "{\"header\":{\"isSuccessful\":true},\"body\":{\"repositoryId\":\"R1\"}}");
        // Uploading into R1 returns F1, which the finish message must echo.
        answers.put("/v1/repositories/R1/files", "{\"header\":{\"isSuccessful\":true},\"body\":{\"fileId\":\"F1\"}}");
        server = new LocalApiServer(200, answers);
        RemoteMessageResponseManager manager = RemoteMessageResponseManager.getInstance();
        // Waits up to 60 s for the manager to subscribe, since an event posted earlier would be
        // dropped.
        for (long end = System.currentTimeMillis() + 60000; !EventBus.getDefault().isRegistered(manager) && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
        }

        // The local folder is given in the remote form the peer would use.
        String directory = RemoteConfig.toRemotePath(pictures.getAbsolutePath());
        JSONObject headers = new JSONObject().put("version", 4).put("messageId", "m-rep").put("from", "PEER")
                .put("to", "DEV1").put("messageType", "FILE_UPLOAD_REPOSITORY_REQUEST");
        JSONObject payload = new JSONObject().put("list", new JSONArray()
                .put(new JSONObject().put("directory", directory).put("objectName", "p.jpg")));
        // The payload is carried as a string inside the envelope, and the whole message is
        // URL-encoded as the event carries it.
        String message = new JSONObject().put("headers", headers).put("payload", payload.toString()).toString();
        EventBus.getDefault().post(new RtcsEvent(RtcsEvent.TYPE.REMOTE_CONTROL_MESSAGE, URLEncoder.encode(message, "utf-8")));

        // (the ready reply goes out from the manager's thread, the start and the finish from the upload's, each through
        // the request queue's own threads: they may reach the server in any order)
        List<String> seen = new ArrayList<>();
        String uploaded = null;
        JSONObject finish = null;
        // Reads requests until the finish has arrived and three messages are seen, or until a 60 s
        // wait returns nothing; no arrival order is assumed.
        for (LocalApiServer.Received got; (finish == null || seen.size() < 3) && (got = server.next(60000)) != null; ) {
            // Every outgoing message goes to this path; its type tells READY, START and FINISH
            // apart.
            if (got.uri.getPath().equals("/v1/message/send")) {
                JSONObject sent = new JSONObject(got.body);
                String type = sent.getJSONObject("headers").getString("messageType");
                seen.add(type);
                if (type.equals("FILE_UPLOAD_REPOSITORY_FINISH")) {
                    finish = sent.getJSONObject("payload");
                }
            } else if (got.uri.getPath().equals("/v1/repositories/R1/files")) {
                // A file this small goes up in one request whose body is the raw file content.
                uploaded = got.body;
            }
        }
        // Sorting makes the check independent of arrival order.
        Collections.sort(seen);
        assertEquals(Arrays.asList("FILE_UPLOAD_REPOSITORY_FINISH", "FILE_UPLOAD_REPOSITORY_READY", "FILE_UPLOAD_REPOSITORY_START"), seen);
        assertEquals("0123456789", uploaded);
        assertEquals("R1", finish.getString("repositoryId"));
        // status and fileId are reported per file, in the payload's list.
        assertEquals("complete", finish.getJSONArray("list").getJSONObject(0).getString("status"));
        assertEquals("F1", finish.getJSONArray("list").getJSONObject(0).getString("fileId"));
    }

    @Test
    public void fileOfTwoWholeChunksGoesUpInTwoChunks() throws Exception {
        LoginConfig.setCurrentType(LoginConfig.TYPE.PAYCO);
        UserPreferences.setDevicesIdFromServer("DEV1");
        AppSession.clearCachedDeviceId();
        ShadowEnvironment.addExternalDir(Environment.getExternalStorageDirectory().getAbsolutePath());
        File movies = new File(Environment.getExternalStorageDirectory(), "Movies");
        movies.mkdirs();
        // Twice the 5 MB chunk that a 10 MB file gets.
        Files.write(new File(movies, "v.mp4").toPath(), new byte[10 * 1024 * 1024]);
        server = new LocalApiServer(200, Map.of(
                "/", "{\"header\":{\"isSuccessful\":true}}",
                "/v1/repositories", "{\"header\":{\"isSuccessful\":true},\"body\":{\"repositoryId\":\"R1\"}}",
                "/v1/repositories/R1/files", "{\"header\":{\"isSuccessful\":true},\"body\":{\"fileId\":\"F1\"}}"));
        // Waits for the manager to subscribe before posting, as above.
        RemoteMessageResponseManager manager = RemoteMessageResponseManager.getInstance();
        for (long end = System.currentTimeMillis() + 60000; !EventBus.getDefault().isRegistered(manager) && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
        }
        JSONObject headers = new JSONObject().put("version", 4).put("messageId", "m-two").put("from", "PEER")
                .put("to", "DEV1").put("messageType", "FILE_UPLOAD_REPOSITORY_REQUEST");
        JSONObject payload = new JSONObject().put("list", new JSONArray().put(new JSONObject()
                .put("directory", RemoteConfig.toRemotePath(movies.getAbsolutePath())).put("objectName", "v.mp4")));
        String message = new JSONObject().put("headers", headers).put("payload", payload.toString()).toString();
        // Same envelope as the first test, asking for the 10 MB file.
        EventBus.getDefault().post(new RtcsEvent(RtcsEvent.TYPE.REMOTE_CONTROL_MESSAGE, URLEncoder.encode(message, "utf-8")));

        List<String> chunks = new ArrayList<>();
        String finish = null;
        // Stops at the finish message; chunk requests arriving after it would not be counted.
        for (LocalApiServer.Received got; finish == null && (got = server.next(60000)) != null; ) {
            if (got.uri.getPath().startsWith("/v1/repositories/R1/files/F1/chunks/")) {
                // Keeps what follows the 36-character prefix
                // '/v1/repositories/R1/files/F1/chunks/', which is the chunk index.
                chunks.add(got.uri.getPath().substring(36));
            } else if (got.body.contains("FILE_UPLOAD_REPOSITORY_FINISH")) {
                finish = got.body;
            }
        }
        // Exactly two chunks, in order, 0 then 1.
        assertEquals(Arrays.asList("0", "1"), chunks);
        assertEquals("complete", new JSONObject(finish).getJSONObject("payload").getJSONArray("list").getJSONObject(0).getString("status"));
    }
}
