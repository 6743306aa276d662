/*
 * Exercises two bookmark dialogs from a file list screen opened on a drive's root. Disconnecting a
 * drive must send a delete for that drive's about path and remove the drive from the shared drive
 * list. A folder create refused with a FILENAME detail but no message text must show the generic
 * folder-failed toast. Setup signs in, seeds two drives and answers the root listing with an empty
 * folder. Teardown stops the server and clears the drive state and sign-in.
 */
package com.milevo.toast.file.view.base.dialog;

import static com.milevo.toast.file.view.drive.DriveTestSupport.file;
import static com.milevo.toast.file.view.drive.DriveTestSupport.ok;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.widget.TextView;

import com.milevo.toast.file.R;
import com.milevo.toast.file.application.AppApplication;
import com.milevo.toast.file.model.service.MetaDrive;
import com.milevo.toast.file.network.DriveDeviceState;
import com.milevo.toast.file.network.JsonUtil;
import com.milevo.toast.file.network.LocalApiServer;
import com.milevo.toast.file.view.drive.DriveTestSupport;
import com.milevo.toast.file.view.drive.filelist.FileListActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BookmarkDialogsTest {
    private LocalApiServer server;
    private FileListActivity activity;

    @Before
    public void setUp() throws Exception {
        DriveTestSupport.signIn();
        // Two drives, so removing one can be told apart from clearing them all.
        DriveDeviceState.getInstance().setDrives(new ArrayList<>(Arrays.asList(
                JsonUtil.fromJson("{\"driveId\":\"drive-1\",\"displayName\":\"My drive\",\"rootObjectId\":\"root-1\"}", MetaDrive.class),
                JsonUtil.fromJson("{\"driveId\":\"drive-2\",\"displayName\":\"Dropbox\",\"rootObjectId\":\"root-2\"}", MetaDrive.class))));
        Map<String, String> answers = new HashMap<>();
        answers.put("/v2/files/root-1", ok(file("root-1", "My drive", true)));
        answers.put("/v2/files/root-1/virtual-list", ok("{\"hasMore\":false,\"list\":[]}"));
        answers.put("/v1/about/", ok("{}"));
        server = new LocalApiServer(200, answers);
        Intent intent = new Intent(AppApplication.appContext, FileListActivity.class).putExtra("ARG_FOLDER_OBJECT_ID", "root-1");
        activity = Robolectric.buildActivity(FileListActivity.class, intent).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
        DriveDeviceState.getInstance().clearAll();
        DriveTestSupport.signOut();
    }

    /**
     * Skips the screen's other requests, such as the listing, until one under /v1/about/ arrives;
     * each wait lasts up to 60 s.
     */
    private LocalApiServer.Received aboutRequest() throws InterruptedException {
        LocalApiServer.Received got;
        do {
            got = server.next(60000);
        } while (!got.uri.getPath().startsWith("/v1/about/"));
        return got;
    }

    @Test
    public void disconnectingADriveDeletesItOnTheServerAndDropsItHere() throws Exception {
        // Asks to disconnect drive-2; the work finishes asynchronously, so the wait below lets it
        // run.
        BookmarkDialogs.disconnectDrive(activity.getSupportFragmentManager(), activity, "drive-2", "Dropbox", "me@example.com", null);
        // Runs the looper until drive-2 is gone from the shared drive list.
        DriveTestSupport.idleUntil(() -> DriveDeviceState.getInstance().findDrive("drive-2") == null);

        LocalApiServer.Received got = aboutRequest();
        assertEquals("/v1/about/drive-2", got.uri.getPath());
        // The delete goes out with an X-HTTP-Method-Override header of DELETE.
        assertEquals("DELETE", got.headers.get("X-HTTP-Method-Override").get(0));
        assertNull(DriveDeviceState.getInstance().findDrive("drive-2"));
        // The other drive is untouched.
        assertNotNull(DriveDeviceState.getInstance().findDrive("drive-1"));
    }

    @Test
    public void aFolderNameRefusedWithoutDetailTextTellsTheFolderWasNotMade() throws Exception {
        // Replaces the server so every request gets a 400 whose detail has a code but a null msg.
        server.stop();
        server = new LocalApiServer(400, "{\"header\":{\"isSuccessful\":false,\"resultCode\":400,\"detailMessage\":{\"code\":\"FILENAME\",\"msg\":null}}}");
        // Clears earlier toasts so the wait below sees only this one.
        ShadowToast.reset();
        BookmarkDialogs.requestCreateFolder(activity.getSupportFragmentManager(), activity, "root-1", "Photos", null, null, "My drive", true);
        DriveTestSupport.idleUntil(() -> ShadowToast.getLatestToast() != null);

        // With no detail text to show, the toast falls back to the new_folder_fail string.
        assertEquals(activity.getString(R.string.new_folder_fail),
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_textview)).getText().toString());
    }
}
