/*
 * Drives the remote-control requests end to end. This app signs in against the PeerDevice.Server
 * stand and waits until its relay socket is connected, then a second PeerDevice on the same
 * account talks to it over the relay. The tests check three things: a file-list request is
 * answered with this device's folder contents, RemoteForegroundService keeps answering after the
 * app is left with background work turned on, and a folder copied into a sibling folder lands
 * whole. Each wait goes through ServerSignIn.idleUntil with a condition rather than a fixed sleep.
 */
package com.milevo.toast.file.remote.dispatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;

import androidx.appcompat.widget.SwitchCompat;

import com.milevo.toast.file.R;
import com.milevo.toast.file.application.AppSession;
import com.milevo.toast.file.application.preferences.AppPreferences;
import com.milevo.toast.file.application.service.RemoteForegroundService;
import com.milevo.toast.file.remote.PeerDevice;
import com.milevo.toast.file.remote.RemoteConfig;
import com.milevo.toast.file.remote.model.FileInfo;
import com.milevo.toast.file.remote.request.RemoteRequestManager;
import com.milevo.toast.file.rtcs.RtcsClient;
import com.milevo.toast.file.view.main.MainActivity;
import com.milevo.toast.file.view.main.login.ServerSignIn;
import com.milevo.toast.file.view.navigation.drawer.NavigationDrawerType;
import com.milevo.toast.file.view.setting.SettingTestSupport;
import com.milevo.toast.file.view.setting.push.PushSettingActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
public class RemoteRequestsTest {
    /**
     * Gives each PeerDevice its own scratch root, deleted after the test.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Runs the server stand for each test; its api makes accounts and backs the PeerDevice
     * clients.
     */
    @Rule public PeerDevice.Server stand = new PeerDevice.Server();

    @Test
    public void fileListAskedForByAnotherDeviceIsAnsweredWithWhatThisDeviceHolds() throws Exception {
        ServerSignIn.signIn("bob", a -> { });
        ServerSignIn.idleUntil("this device on the relay", () -> RtcsClient.getInstance().isSocketConnected());
        // Without all-files access, the Music folder under external storage could not be listed.
        SettingTestSupport.grantAllFilesAccess();
        File music = new File(Environment.getExternalStorageDirectory(), "Music");
        assertTrue(new File(music, "Live").mkdirs());
        // Five bytes, so the listing's objectSize for song.mp3 is expected to be 5.
        Files.write(new File(music, "song.mp3").toPath(), new byte[]{1, 2, 3, 4, 5});
        // Requests name folders in the remote path form, so the path is converted before it is
        // sent and compared against the answer's directory.
        String directory = RemoteConfig.toRemotePath(music.getAbsolutePath());

        // The tablet signs into the same account as this device, so the relay routes messages
        // between them; closing it ends its session.
        try (PeerDevice tablet = new PeerDevice(stand.api, stand.api.account("bob", "payco"), "Tablet", tmp.getRoot())) {
            tablet.send(AppSession.getCurrentDeviceId(), "FILE_LIST_REQUEST", null, new JSONObject().put("directory", directory));
            // Waits up to 60 seconds for the first message the tablet gets; null means no answer
            // came.
            JSONObject answer = tablet.received.poll(60, TimeUnit.SECONDS);
            assertNotNull("an answer over the relay", answer);
            assertEquals("FILE_LIST_RESPONSE", answer.getJSONObject("headers").getString("messageType"));
            assertTrue(answer.getJSONObject("headers").getBoolean("isSuccessful"));
            // The payload travels as a JSON string inside the message, so it is parsed a second
            // time.
            JSONObject payload = new JSONObject(answer.getString("payload"));
            assertEquals(directory, payload.getString("directory"));
            JSONArray list = payload.getJSONArray("list");
            // Exactly the folder and the file made above, folder first: Live at index 0, song.mp3
            // at index 1.
            assertEquals(2, list.length());
            assertEquals("Live", list.getJSONObject(0).getString("objectName"));
            assertEquals("song.mp3", list.getJSONObject(1).getString("objectName"));
            assertEquals(5, list.getJSONObject(1).getLong("objectSize"));
        }
    }

    @Test
    public void inTheBackgroundTheRemoteServiceKeepsAnsweringOtherDevices() throws Exception {
        MainActivity main = ServerSignIn.signIn("fay", a -> { });
        ServerSignIn.idleUntil("this device on the relay", () -> RtcsClient.getInstance().isSocketConnected());
        // The user turns the background work on in the push settings (the switch takes taps once the settings loaded),
        ActivityController<PushSettingActivity> settings = Robolectric.buildActivity(PushSettingActivity.class,
                SettingTestSupport.menuIntent(main, NavigationDrawerType.PUSH_SETTING, PushSettingActivity.class)).setup();
        SwitchCompat background = settings.get().findViewById(R.id.background_notification_switch);
        // Clicks until the preference reads true, since clicks made before the settings loaded are
        // not taken.
        ServerSignIn.idleUntil("the background switch on", () -> {
            if (!background.isChecked()) background.performClick();
            return AppPreferences.isCanStartBackgroundService();
        });
        // then leaves the app: a second later it starts its remote service, which the system runs.
        settings.pause().stop();
        // A one-slot array lets the lambda below hand the matched intent out.
        Intent[] start = new Intent[1];
        ServerSignIn.idleUntil("the remote service started", () -> {
            // Each call takes the next queued start request, so start requests for other services
            // are skipped over on later passes.
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            if (next != null && new ComponentName(main, RemoteForegroundService.class).equals(next.getComponent())) start[0] = next;
            return start[0] != null;
        });
        // Robolectric only queues the start, so the service is built and started by hand from the
        // captured intent.
        RemoteForegroundService service = Robolectric.buildService(RemoteForegroundService.class, start[0]).create().startCommand(0, 1).get();
        // The service has put itself in the foreground with a notification.
        assertNotNull("its notification shown", shadowOf(service).getLastForegroundNotification());

        try (PeerDevice tablet = new PeerDevice(stand.api, stand.api.account("fay", "payco"), "Tablet", tmp.getRoot())) {
            // Asks for the root folder; only the response type is checked here.
            tablet.send(AppSession.getCurrentDeviceId(), "FILE_LIST_REQUEST", null, new JSONObject().put("directory", "/"));
            JSONObject answer = tablet.received.poll(60, TimeUnit.SECONDS);
            assertNotNull("an answer over the relay", answer);
            assertEquals("FILE_LIST_RESPONSE", answer.getJSONObject("headers").getString("messageType"));
        }
    }

    @Test
    public void aFolderIsCopiedIntoASiblingWhoseNameBeginsWithItsOwn() throws Exception {
        ServerSignIn.signIn("cid", a -> { });
        ServerSignIn.idleUntil("this device on the relay", () -> RtcsClient.getInstance().isSocketConnected());
        SettingTestSupport.grantAllFilesAccess();
        File music = new File(Environment.getExternalStorageDirectory(), "Music");
        File live = new File(music, "Live");
        File shows = new File(music, "LiveShows");
        // The target is a sibling whose name begins with the copied folder's name.
        assertTrue(live.mkdirs() && shows.mkdirs());
        Files.write(new File(live, "song.mp3").toPath(), new byte[]{1, 2, 3});
        // Registers block counts for the storage root, so free-space queries on it return non-zero
        // values.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1_000_000, 1_000_000, 1_000_000);

        // As the device's folder chooser hands the copy of a folder on this device on.
        RemoteRequestManager.getInstance().sendCopyMoveResponse(RemoteConfig.TYPE.COPY_FILE_REQUEST,
                AppSession.getCurrentDeviceId(), RemoteConfig.toRemotePath(shows.getAbsolutePath()),
                Collections.singletonList(FileInfo.create(live)));
        // The copy arrives as LiveShows/Live/song.mp3, keeping the folder's own name under the
        // target.
        ServerSignIn.idleUntil("the folder copied", () -> new File(shows, "Live/song.mp3").exists());
        // The copy's end comes back over the relay (its handler is made when it arrives): once here, the job
        // has sent all it sends, and nothing of it reaches the next test's server.
        java.lang.reflect.Field field = RemoteRequestManager.class.getDeclaredField("handlers");
        field.setAccessible(true);
        java.util.Map<?, ?> handlers = (java.util.Map<?, ?>) field.get(RemoteRequestManager.getInstance());
        ServerSignIn.idleUntil("the copy's end received", () -> handlers.containsKey(RemoteConfig.TYPE.COPY_FILE_COMPLETE_RESPONSE));
    }
}
