/*
 * Runs one drive file through a real download and then checks that the download list shows it.
 * download() signs in, grants storage access, empties the stored download records, mounts storage
 * with free space and starts a LocalApiServer that serves the file's bytes. It then makes the
 * target folder and starts the download, which runs asynchronously. The test polls until the file
 * is complete, then builds DownloadListActivity from the intent that ActivityNavigator started.
 * The server is kept in a field so the @After method can stop it even after a failed assertion.
 */
package com.milevo.toast.file.view.updownload.download;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.milevo.toast.file.R;
import com.milevo.toast.file.application.ActivityNavigator;
import com.milevo.toast.file.application.AppSession;
import com.milevo.toast.file.network.JsonUtil;
import com.milevo.toast.file.model.object.MetaObject;
import com.milevo.toast.file.network.LocalApiServer;
import com.milevo.toast.file.updownload.download.DownloadManager;
import com.milevo.toast.file.updownload.model.DeviceUploadDownloadRecord;
import com.milevo.toast.file.view.local.DeviceTestSupport;

import io.realm.Realm;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class DownloadListActivityTest {
    private LocalApiServer server;

    @After
    public void stop() throws Exception {
        // The null check covers a test that fails before download() assigns the server, so
        // teardown does not throw over the real failure.
        if (server != null) server.stop();
    }

    /** Asks for the drive file o1 ("note.txt", 9 bytes) as the file sheet does; returns the offline-files folder. */
    private File download() throws Exception {
        DeviceTestSupport.signIn();
        DeviceTestSupport.grantAllFilesAccess();
        // The download list shows every stored record; earlier tests' records go.
        try (Realm realm = Realm.getDefaultInstance()) {
            realm.executeTransaction(r -> r.delete(DeviceUploadDownloadRecord.class));
        }
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Registers a million blocks total, free and available for the storage root, so the
        // storage reports ample room for the 9-byte file.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1_000_000, 1_000_000, 1_000_000);
        // The server answers status 200 with "file body" for o1's binary path; that body is 9
        // bytes, matching objectSize in the metadata below.
        server = new LocalApiServer(200, Collections.singletonMap("/v2/files/binary/o1", "file body"));
        MetaObject meta = JsonUtil.fromJson("{\"objectId\":\"o1\",\"objectSize\":9,\"objectName\":\"note.txt\",\"objectType\":\"FILE\","
                + "\"iconType\":\"DOC\",\"isFolder\":false,\"thumbnailInfo\":{\"thumb\":\"t\",\"view\":\"v\"}}", MetaObject.class);
        // The offline-files folder (the app-named one on the storage; nothing makes it when missing).
        File folder = new File(AppSession.getDownloadPath());
        // The folder is created here because nothing else creates it, and a missing folder would
        // leave the download nowhere to write.
        folder.mkdirs();
        // Returns before the file is written, so callers must poll for the result.
        DownloadManager.getInstance().startMetaDownloadAsync(Collections.singletonList(meta), folder.getPath());
        return folder;
    }

    @Test
    public void driveFileIsDownloadedToTheFolderAndListed() throws Exception {
        File folder = download();
        File saved = new File(folder, "note.txt");
        // Polls at most 1200 times at 50 ms, about 60 seconds. It stops as soon as the file exists
        // with all 9 bytes, so a partly written file keeps the loop going. Idling the main looper
        // each pass lets callbacks posted to it run.
        for (int i = 0; i < 1200 && !(saved.exists() && saved.length() == 9); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // If the loop ran out of time, this read throws or the comparison fails, so a timeout
        // still fails the test.
        assertEquals("file body", new String(Files.readAllBytes(saved.toPath())));

        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The navigator starts the screen from host; Robolectric only records the intent, and the
        // next line builds the screen from that same intent so it gets the navigator's extras.
        ActivityNavigator.openDownloadList(host, 0);
        DownloadListActivity screen = Robolectric.buildActivity(DownloadListActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        // Lets the list's posted loading work finish before the adapter is counted.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = screen.findViewById(R.id.recyclerview);
        // One group header and its one file.
        assertEquals(2, list.getAdapter().getItemCount());
    }
}
