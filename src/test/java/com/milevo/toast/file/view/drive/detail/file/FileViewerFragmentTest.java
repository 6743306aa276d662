/*
 * Opens the file viewer for a file with no preview against a local API server, and checks that it
 * loaded the file's metadata and offers to open the file in another app. Each test creates its own
 * server and tearDown stops it. The signed-in state comes from DriveTestSupport before and after
 * each test.
 */
package com.milevo.toast.file.view.drive.detail.file;

import static com.milevo.toast.file.view.drive.DriveTestSupport.file;
import static com.milevo.toast.file.view.drive.DriveTestSupport.ok;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;

import com.milevo.toast.file.R;
import com.milevo.toast.file.application.AppApplication;
import com.milevo.toast.file.network.LocalApiServer;
import com.milevo.toast.file.repository.Status;
import com.milevo.toast.file.view.drive.detail.DocumentViewModel;
import com.milevo.toast.file.view.drive.DriveTestSupport;

import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FileViewerFragmentTest {
    private LocalApiServer server;

    @Before
    public void setUp() {
        // The viewer's requests go out as the signed-in user on DEV1.
        DriveTestSupport.signIn();
    }

    @After
    public void tearDown() {
        // The server is null when the test failed before creating it.
        if (server != null) server.stop();
        DriveTestSupport.signOut();
    }

    @Test
    public void openedFileShowsItsDetailsAndOffersAnotherApp() throws Exception {
        // Keys are request paths and values are the answer bodies; the tags answer carries a
        // single tag, "trip".
        Map<String, String> answers = new HashMap<>();
        answers.put("/v2/files/z1", ok(file("z1", "Archive.zip", false)));
        answers.put("/v2/tags/intersection", ok("{\"tags\":[\"trip\"]}"));
        server = new LocalApiServer(200, answers);

        // What a file list opens for a file with no preview.
        Intent intent = new Intent(AppApplication.appContext, FileViewerActivity.class)
                .putExtra("ARG_OBJECT_ID", "z1")
                .putExtra("ARG_FOLDER_OBJECT_ID", "root-1");
        // setup drives the activity to resumed; the viewer fragment is then found by the tag it
        // was added under.
        FileViewerActivity activity = Robolectric.buildActivity(FileViewerActivity.class, intent).setup().get();
        FileViewerFragment viewer = (FileViewerFragment) activity.getSupportFragmentManager().findFragmentByTag("NAME_CONTENT_FRAGMENT");
        // Asking with the fragment as owner returns the ViewModel instance the fragment itself
        // uses, so its hashtag data can be watched.
        DocumentViewModel model = new ViewModelProvider(viewer).get(DocumentViewModel.class);
        // The wait ends only after the metadata has arrived and the tag request has finished
        // successfully.
        DriveTestSupport.idleUntil(() -> viewer.getCurrentMetaObject() != null && model.getHashTagData().getValue() != null
                && model.getHashTagData().getValue().status == Status.SUCCESS);

        assertEquals("Archive.zip", viewer.getCurrentMetaObject().getObjectName());
        TextView launch = activity.findViewById(R.id.file_viewer_launch_other_app);
        assertEquals(View.VISIBLE, launch.getVisibility());
        assertEquals(activity.getString(R.string.btn_other_app), launch.getText().toString());
        LocalApiServer.Received got;
        // Received requests are taken in arrival order until the metadata request, since the tag
        // request may arrive first.
        do {
            got = server.next(60000);
        } while (!got.uri.getPath().equals("/v2/files/z1"));
        assertEquals("GET", got.method);
    }
}
