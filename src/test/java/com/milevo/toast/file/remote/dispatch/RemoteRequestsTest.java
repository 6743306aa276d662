package com.milevo.toast.file.remote.dispatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.milevo.toast.file.application.AppSession;
import com.milevo.toast.file.remote.PeerDevice;
import com.milevo.toast.file.remote.RemoteConfig;
import com.milevo.toast.file.rtcs.RtcsClient;
import com.milevo.toast.file.view.main.login.ServerSignIn;
import com.milevo.toast.file.view.setting.SettingTestSupport;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RemoteRequestsTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    @Rule public PeerDevice.Server stand = new PeerDevice.Server();

    @Test
    public void fileListAskedForByAnotherDeviceIsAnsweredWithWhatThisDeviceHolds() throws Exception {
        ServerSignIn.signIn("bob", a -> { });
        ServerSignIn.idleUntil("this device on the relay", () -> RtcsClient.getInstance().isSocketConnected());
        SettingTestSupport.grantAllFilesAccess();
        File music = new File(Environment.getExternalStorageDirectory(), "Music");
        assertTrue(new File(music, "Live").mkdirs());
        Files.write(new File(music, "song.mp3").toPath(), new byte[]{1, 2, 3, 4, 5});
        String directory = RemoteConfig.toRemotePath(music.getAbsolutePath());

        try (PeerDevice tablet = new PeerDevice(stand.api, stand.api.account("bob", "payco"), "Tablet", tmp.getRoot())) {
            tablet.send(AppSession.getCurrentDeviceId(), "FILE_LIST_REQUEST", null, new JSONObject().put("directory", directory));
            JSONObject answer = tablet.received.poll(20, TimeUnit.SECONDS);
            assertNotNull("an answer over the relay", answer);
            assertEquals("FILE_LIST_RESPONSE", answer.getJSONObject("headers").getString("messageType"));
            assertTrue(answer.getJSONObject("headers").getBoolean("isSuccessful"));
            JSONObject payload = new JSONObject(answer.getString("payload"));
            assertEquals(directory, payload.getString("directory"));
            JSONArray list = payload.getJSONArray("list");
            assertEquals(2, list.length());
            assertEquals("Live", list.getJSONObject(0).getString("objectName"));
            assertEquals("song.mp3", list.getJSONObject(1).getString("objectName"));
            assertEquals(5, list.getJSONObject(1).getLong("objectSize"));
        }
    }
}
