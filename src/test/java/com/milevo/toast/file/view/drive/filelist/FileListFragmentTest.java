/*
 * Runs the drive folder list screen under Robolectric against a local API server that answers by
 * request path. The tests check three things: an unknown folder shows the empty-error view,
 * tapping a document starts the document viewer while tapping a folder replaces the rows with its
 * children, and a trash job reported through the real-time event channel removes the trashed row.
 * setUp signs in and seeds the root folder and its two children into the answers map. A test adds
 * any answers of its own before calling openRoot, which starts the server and the screen. layout
 * gives the list a fixed size so row views exist before they are read or clicked.
 */
package com.milevo.toast.file.view.drive.filelist;

import static com.milevo.toast.file.view.drive.DriveTestSupport.file;
import static com.milevo.toast.file.view.drive.DriveTestSupport.ok;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.milevo.toast.file.R;
import com.milevo.toast.file.application.AppApplication;
import com.milevo.toast.file.application.preferences.AppPreferences;
import com.milevo.toast.file.drive.asyncjob.AsyncJobConfig;
import com.milevo.toast.file.drive.asyncjob.AsyncJobManager;
import com.milevo.toast.file.model.object.MetaObject;
import com.milevo.toast.file.network.LocalApiServer;
import com.milevo.toast.file.view.ViewType;
import com.milevo.toast.file.rtcs.RtcsEvent;
import com.milevo.toast.file.view.base.dialog.BookmarkDialogs;
import com.milevo.toast.file.view.base.dialog.FileOperationDialogs;
import com.milevo.toast.file.view.drive.DriveTestSupport;
import com.milevo.toast.file.view.drive.detail.document.DocumentViewerActivity;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FileListFragmentTest {
    private LocalApiServer server;
    /**
     * Request path to response body, filled by setUp and by each test before openRoot hands it to
     * the server.
     */
    private final Map<String, String> answers = new HashMap<>();
    private FileListActivity activity;
    private RecyclerView list;

    @Before
    public void setUp() {
        DriveTestSupport.signIn();
        // Fixes the view type to LIST before any screen is built, so the row layout does not
        // depend on a preference left by another test.
        AppPreferences.setViewType(ViewType.LIST);
        // The root's metadata, then its children in order: the Photos folder at row 0 and
        // Report.docx at row 1; every test relies on that order.
        answers.put("/v2/files/root-1", ok(file("root-1", "My drive", true)));
        answers.put("/v2/files/root-1/virtual-list", ok("{\"hasMore\":false,\"list\":["
                + file("f1", "Photos", true) + "," + file("d1", "Report.docx", false) + "]}"));
    }

    @After
    public void tearDown() {
        if (server != null) server.stop();
        DriveTestSupport.signOut();
    }

    /** Opens my drive's root folder as the drive tab does and waits for its children. */
    private void openRoot() throws Exception {
        // The server is created only here, after setUp and the test have both finished adding
        // answers.
        server = new LocalApiServer(200, answers);
        Intent intent = new Intent(AppApplication.appContext, FileListActivity.class)
                .putExtra("ARG_FOLDER_OBJECT_ID", "root-1")
                .putExtra("ARG_FOLDER_NAME", "My drive")
                .putExtra("ARG_CAN_GO_MY_DIRVE", true);
        // setup() drives the activity to resumed, which starts the folder load the next lines wait
        // on.
        activity = Robolectric.buildActivity(FileListActivity.class, intent).setup().get();
        list = activity.findViewById(R.id.recyclerview);
        // Waits for at least two adapter items, which is the point when the two seeded children
        // have arrived; the adapter also holds a footer row.
        DriveTestSupport.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() >= 2);
        layout();
    }

    private void layout() {
        // Measures and lays out the list at a fixed 1080x1920 so it creates child views for the
        // visible rows; getChildAt and performClick need those views, so it is run again after
        // each adapter change.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
    }

    /**
     * Reads from the row's laid-out child view, so row is a child index; it matches the adapter
     * position only while the list is not scrolled.
     */
    private String nameAt(int row) {
        return ((TextView) list.getChildAt(row).findViewById(R.id.file_name_textview)).getText().toString();
    }

    /**
     * Reads the bound item from the fragment tagged NAME_CONTENT_FRAGMENT rather than from views,
     * so it works without a layout pass.
     */
    private MetaObject itemAt(int row) {
        // The fragment's own presenter, which the screen's rows are bound from.
        return new ViewModelProvider(activity.getSupportFragmentManager().findFragmentByTag("NAME_CONTENT_FRAGMENT"))
                .get(FileListPresenter.class).getItem(row);
    }

    @Test
    public void aFolderTheServerDoesNotKnowShowsTheNotExistMessage() throws Exception {
        // Every request gets a 404 with an unsuccessful header, whatever its path, so the folder
        // lookup for the id gone fails.
        server = new LocalApiServer(404, "{\"header\":{\"isSuccessful\":false,\"resultCode\":404,\"resultMessage\":\"not found\"}}");
        Intent intent = new Intent(AppApplication.appContext, FileListActivity.class).putExtra("ARG_FOLDER_OBJECT_ID", "gone");
        activity = Robolectric.buildActivity(FileListActivity.class, intent).setup().get();
        View empty = activity.findViewById(R.id.error_empty_layout);
        DriveTestSupport.idleUntil(() -> empty.getVisibility() == View.VISIBLE);

        assertEquals(View.VISIBLE, empty.getVisibility());
        // The failed load leaves the adapter with no items at all, not even a footer.
        assertEquals(0, ((RecyclerView) activity.findViewById(R.id.recyclerview)).getAdapter().getItemCount());
    }

    @Test
    public void tappingADocumentOpensTheDocumentViewerAndAFolderListsItsChildren() throws Exception {
        answers.put("/v2/files/f1", ok(file("f1", "Photos", true)));
        answers.put("/v2/files/f1/virtual-list", ok("{\"hasMore\":false,\"list\":[" + file("p1", "Trip.docx", false) + "]}"));
        openRoot();

        // Row 1 is Report.docx, a document, so the tap starts another screen instead of loading a
        // folder.
        list.getChildAt(1).performClick();
        // peek only waits for the start; getNextStartedActivity below then takes the intent off
        // the queue.
        DriveTestSupport.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(DocumentViewerActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("d1", opened.getStringExtra("ARG_OBJECT_ID"));
        // The viewer also receives the id of the folder the document was opened from.
        assertEquals("root-1", opened.getStringExtra("ARG_FOLDER_OBJECT_ID"));

        Thread.sleep(300); // taps closer than 250 ms apart are dropped
        layout();
        list.getChildAt(0).performClick();
        // Waits until the presenter's first item is p1, which shows that the Photos listing has
        // replaced the root's children; itemAt can return null while the list is being swapped.
        DriveTestSupport.idleUntil(() -> "p1".equals(itemAt(0) == null ? null : itemAt(0).getObjectId()));
        layout();
        assertEquals("Trip.docx", nameAt(0));
        // The count minus the footer row is 1, so Trip.docx is the folder's only child.
        assertEquals(1, list.getAdapter().getItemCount() - 1);
    }

    @Test
    public void movingAFileToTrashDropsItsRowWhenTheServerReportsTheJob() throws Exception {
        answers.put("/v2/async/files/moveTrash", ok("{\"jobId\":\"job-1\",\"jobType\":\"TRASH\"}"));
        openRoot();
        // Takes openRoot's two requests (folder metadata and its list) off the queue, so the next
        // request received is the trash call.
        server.next(60000);
        server.next(60000);

        // What the delete dialog's confirm runs.
        FileOperationDialogs.runAsyncJobForObject(activity, AsyncJobConfig.TYPE.DISCARD_FILE_TO_TRASH, itemAt(1), "root-1",
                null, null, null, null);
        LocalApiServer.Received got = server.next(60000);
        assertEquals("/v2/async/files/moveTrash", got.uri.getPath());
        // The request lists the chosen item's id d1 first in objectIds.
        assertEquals("d1", new JSONObject(got.body).getJSONArray("objectIds").getString(0));

        // The job's progress as the real-time server reports it.
        String running = "{\"job\":{\"asyncJobType\":\"TRASH\",\"deviceId\":\"DEV1\",\"id\":\"job-1\"},\"result\":{\"metaData\":"
                + file("d1", "Report.docx", false) + ",\"requestObjectId\":\"d1\",\"driveId\":\"drive-1\",\"requestObjectParentIds\":[\"root-1\"]}}";
        // The test URL-encodes the job message before wrapping it in a RUNNING_MESSAGE event; its
        // result names d1 and the parent root-1, the folder on screen.
        AsyncJobManager.getInstance().onMessageEvent(new RtcsEvent(RtcsEvent.TYPE.RUNNING_MESSAGE, URLEncoder.encode(running, "utf-8")));
        // Three items (two rows and the footer) drop to two once the Report.docx row is removed.
        DriveTestSupport.idleUntil(() -> list.getAdapter().getItemCount() == 2);
        layout();

        assertEquals(2, list.getAdapter().getItemCount()); // Photos and the footer
        // The remaining row is Photos, still at row 0.
        assertEquals("Photos", nameAt(0));
    }
}
