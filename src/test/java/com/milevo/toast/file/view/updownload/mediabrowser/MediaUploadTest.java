/*
 * Sends a picked photo to a drive folder through MediaFileBrowseActivity and checks both the HTTP
 * request and the upload list that results. The test empties the stored upload records and starts
 * a LocalApiServer that answers the drive-space query and the simple upload. It writes a 5-byte
 * photo under DCIM and opens the screen with the extras a drive upload carries. It then calls
 * requestUploadAndFinishMedia directly and drains the server's requests until the file upload
 * arrives. The server is a field so the @After method can stop it whatever the outcome.
 */
package com.milevo.toast.file.view.updownload.mediabrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.milevo.toast.file.R;
import com.milevo.toast.file.application.ActivityNavigator;
import com.milevo.toast.file.common.util.MediaUtil;
import com.milevo.toast.file.network.LocalApiServer;
import com.milevo.toast.file.updownload.StatusConfig;
import com.milevo.toast.file.updownload.model.UploadRecord2;
import com.milevo.toast.file.view.local.DeviceTestSupport;
import com.milevo.toast.file.view.updownload.upload.UploadListActivity;

import io.realm.Realm;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MediaUploadTest {
    private LocalApiServer server;

    @After
    public void stop() throws Exception {
        // The null check keeps teardown from throwing when the test failed before the server was
        // created.
        if (server != null) server.stop();
    }

    @Test
    public void pickedPhotoIsSentToTheDriveFolder() throws Exception {
        DeviceTestSupport.signIn();
        DeviceTestSupport.grantAllFilesAccess();
        // The upload list shows every stored record; earlier tests' records go.
        try (Realm realm = Realm.getDefaultInstance()) {
            // Without this delete, records left by earlier tests would change the count asserted
            // at the end.
            realm.executeTransaction(r -> r.delete(UploadRecord2.class));
        }
        // The drive's space is checked before the file is sent.
        server = new LocalApiServer(200, Map.of(
                "/v1/about/drive1", "{\"body\":{\"storage\":{\"limit\":1000,\"usage\":10}}}",
                "/v2/files/binary/simple", "{\"body\":{\"objectId\":\"n1\",\"objectName\":\"pic.jpg\",\"objectSize\":5,\"objectType\":\"FILE\"}}"));
        File photo = new File(Environment.getExternalStorageDirectory(), "DCIM/pic.jpg");
        photo.getParentFile().mkdirs();
        // Five bytes, matching the objectSize of 5 in the canned upload answer.
        Files.write(photo.toPath(), "12345".getBytes());

        // What MediaFolderBrowseActivity puts in the intent for a drive upload.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MediaFileBrowseActivity.class)
                .putExtra("ARG_UPLOAD_TYPE", StatusConfig.UPLOAD_TYPE.LOCAL_DRIVE_UPLOAD.ordinal())
                .putExtra("ARG_TO_FOLDER_OBJECT_ID", "folder1").putExtra("ARG_TO_FOLDER_OBJECT_PATH", "/Photos")
                .putExtra("ARG_TO_DRIVE_ID", "drive1").putExtra("ARG_MEDIA_TYPE", MediaUtil.MEDIA_TYPE.IMAGE)
                .putExtra("ARG_FOLDER_PATH", photo.getParent());
        MediaFileBrowseActivity screen = Robolectric.buildActivity(MediaFileBrowseActivity.class, intent).setup().get();
        // Calls the upload entry point directly, with the same folder id, path and drive as the
        // intent, instead of going through the picking UI.
        screen.requestUploadAndFinishMedia(Collections.singletonList(photo.getPath()), "folder1", "/Photos", "drive1", null);

        LocalApiServer.Received got = null;
        // The space query under /v1/about may reach the server first, so the loop keeps taking
        // requests until one under /v2/files arrives or 60 seconds pass. Each pass idles the main
        // looper and then waits up to 50 ms for the next request. On a timeout got stays null or
        // wrong, and the assertions below fail.
        for (long end = System.currentTimeMillis() + 60000; (got == null || !got.uri.getPath().startsWith("/v2/files")) && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            got = server.next(50);
        }
        assertEquals("/v2/files/binary/simple", got.uri.getPath());
        assertEquals("12345", got.body);
        // The headers come back untyped and are cast to the JDK HTTP server's Headers to read
        // destinationId, which must carry the target folder's id.
        assertEquals("folder1", ((com.sun.net.httpserver.Headers) got.headers).getFirst("destinationId"));
        // The screen is expected to finish once the upload has been requested.
        assertTrue(screen.isFinishing());

        ActivityNavigator.openUploadList(screen, 0);
        UploadListActivity list = Robolectric.buildActivity(UploadListActivity.class, shadowOf(screen).getNextStartedActivity()).setup().get();
        // Exactly one record, for the photo, because the table was emptied at the start.
        assertEquals(1, ((RecyclerView) list.findViewById(R.id.recyclerview)).getAdapter().getItemCount());
    }
}
