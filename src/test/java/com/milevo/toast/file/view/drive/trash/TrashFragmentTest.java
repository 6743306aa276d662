/*
 * Opens the trash through MainActivity, the way the drive tab's trash entry does, and checks it
 * against a LocalApiServer. setUp signs in, forces the list view and registers one synced drive,
 * drive-1. tearDown clears the drives and signs out, since DriveDeviceState is a process-wide
 * instance. One test checks the trashed-file listing and the restore request for one file. The
 * other checks that a pull-to-refresh on a trash whose drive is unknown ends with the indicator
 * off.
 */
package com.milevo.toast.file.view.drive.trash;

import static com.milevo.toast.file.view.drive.DriveTestSupport.file;
import static com.milevo.toast.file.view.drive.DriveTestSupport.ok;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.milevo.toast.file.R;
import com.milevo.toast.file.application.AppApplication;
import com.milevo.toast.file.application.preferences.AppPreferences;
import com.milevo.toast.file.network.JsonUtil;
import com.milevo.toast.file.model.object.MetaObject;
import com.milevo.toast.file.model.service.MetaDrive;
import com.milevo.toast.file.network.DriveDeviceState;
import com.milevo.toast.file.network.LocalApiServer;
import com.milevo.toast.file.view.ViewType;
import com.milevo.toast.file.view.drive.DriveTestSupport;
import com.milevo.toast.file.view.main.ContentMainFragmentType;
import com.milevo.toast.file.view.main.MainActivity;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TrashFragmentTest {
    private LocalApiServer server;

    @Before
    public void setUp() {
        DriveTestSupport.signIn();
        AppPreferences.setViewType(ViewType.LIST);
        // drive-1 is the only registered drive, so drive-gone in the second test matches none.
        DriveDeviceState.getInstance().setDrives(Collections.singletonList(JsonUtil.fromJson(
                "{\"driveId\":\"drive-1\",\"displayName\":\"My drive\",\"rootObjectId\":\"root-1\",\"isCompleteSync\":true}",
                MetaDrive.class)));
    }

    @After
    public void tearDown() {
        if (server != null) server.stop();
        DriveDeviceState.getInstance().clearAll();
        DriveTestSupport.signOut();
    }

    @Test
    public void trashListsTheDrivesTrashedFilesAndRestoresOne() throws Exception {
        Map<String, String> answers = new HashMap<>();
        // Both the list call and the restore job get fixed answers; the list holds t1, then t2.
        answers.put("/v2/files/virtual-list", ok("{\"hasMore\":false,\"list\":["
                + file("t1", "Old.txt", false) + "," + file("t2", "Older.txt", false) + "]}"));
        answers.put("/v2/async/files/restore", ok("{\"jobId\":\"job-1\"}"));
        server = new LocalApiServer(200, answers);
        TrashFragment trash = openTrash("drive-1");
        RecyclerView list = trash.getView().findViewById(R.id.recyclerview);
        DriveTestSupport.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() >= 2);
        // Robolectric does not lay out views by itself. The list is measured and laid out at a
        // phone size so that row views exist for getChildAt.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        assertEquals("Old.txt", ((TextView) list.getChildAt(0).findViewById(R.id.trash_item_title)).getText().toString());

        // Requests are read in order and skipped until the list call, whose query must name both
        // the trashed filter and the drive.
        LocalApiServer.Received got;
        do {
            got = server.next(60000);
        } while (!got.uri.getPath().equals("/v2/files/virtual-list"));
        assertTrue(got.uri.getQuery(), got.uri.getQuery().contains("trashed") && got.uri.getQuery().contains("drive-1"));

        // What the restore dialog's confirm does for the first row.
        trash.restore(JsonUtil.fromJson(file("t1", "Old.txt", false), MetaObject.class));
        // Skips other requests until the first async job call, which must be the restore.
        do {
            got = server.next(60000);
        } while (!got.uri.getPath().startsWith("/v2/async/"));
        assertEquals("/v2/async/files/restore", got.uri.getPath());
        JSONObject sent = new JSONObject(got.body);
        assertEquals("t1", sent.getJSONArray("objectIds").getString(0));
        // The request carries the object ids as an array along with the device id DEV1.
        assertEquals("DEV1", sent.getString("deviceId"));
    }

    @Test
    public void aPullWithNoDriveShownStopsTheRefreshIndicator() throws Exception {
        // No path has an answer in this test.
        server = new LocalApiServer(200, new HashMap<>());
        // The trash of a drive that is no longer among the user's drives.
        TrashFragment trash = openTrash("drive-gone");
        SwipeRefreshLayout swipe = trash.getView().findViewById(R.id.swipe_refresh_layout);
        shadowOf(android.os.Looper.getMainLooper()).idle();

        // The user pulls the list down: the layout shows its indicator and calls its listener.
        java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        // The indicator is switched on first, as a real pull does before calling the listener; the
        // check is that the fragment turns it off.
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(swipe.isRefreshing());
    }

    /** What the drive tab's trash entry opens. */
    private static TrashFragment openTrash(String driveId) {
        // Makes Robolectric refuse service binds for the media browser service action while
        // MainActivity is set up.
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("android.media.browse.MediaBrowserService");
        Intent intent = new Intent(AppApplication.appContext, MainActivity.class)
                .putExtra("ARG_CONTENT_TYPE", ContentMainFragmentType.TRASH)
                .putExtra("ARG_DRIVE_ID", driveId);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // MainActivity adds the trash as its content fragment under this tag.
        return (TrashFragment) main.getSupportFragmentManager().findFragmentByTag("NAME_CONTENT_FRAGMENT");
    }
}
