/*
 * Uploads a small local file into a drive folder through UploadManager. The tests check what
 * reaches the local API server and what ends up in the upload record. Into a shared folder, the
 * request carries the share token in X-Authorization and the destination folder id, and the upload
 * is the first request sent. Without a token, the drive's usage is fetched first; when it leaves
 * too little room, the upload fails with error 906 and no file request is sent.
 */
package com.milevo.toast.file.updownload.upload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Environment;

import com.milevo.toast.file.network.LocalApiServer;
import com.milevo.toast.file.updownload.StatusConfig;
import com.milevo.toast.file.updownload.model.UploadRecord2;
import com.milevo.toast.file.view.local.DeviceTestSupport;
import com.sun.net.httpserver.Headers;

import io.realm.Realm;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class LocalDriveUploadTest {
    /**
     * Success body for a simple upload, returned for the file post.
     */
    private static final String UPLOADED = "{\"body\":{\"objectId\":\"n1\",\"objectName\":\"a.txt\",\"objectType\":\"FILE\"}}";
    private LocalApiServer server;

    @After
    public void stop() throws Exception {
        server.stop();
    }

    private static void upload(String name, String shareToken) throws Exception {
        DeviceTestSupport.signIn();
        DeviceTestSupport.grantAllFilesAccess();
        File file = new File(Environment.getExternalStorageDirectory(), name);
        Files.write(file.toPath(), "12345".getBytes());
        // Queues the one file for folder1 under /Docs on drive1; with shareToken null the drive's
        // space is checked first, as the second test shows.
        UploadManager.getInstance().postStoreLocalDriveStrings(Collections.singletonList(file.getPath()), "folder1", "/Docs", "drive1", shareToken);
    }

    private static UploadRecord2 recordWhenDone(String name) throws Exception {
        // Polls up to 1200 × 50 ms = 60 s.
        for (int i = 0; i < 1200; i++) {
            try (Realm realm = Realm.getDefaultInstance()) {
                // (a write transaction waits for the app's open one, as Realm's do)
                realm.executeTransaction(r -> { });
                UploadRecord2 record = realm.where(UploadRecord2.class).equalTo("fileName", name).findFirst();
                // Done means any status other than WAIT or PROGRESS.
                if (record != null && record.getStatus() != StatusConfig.STATUS.WAIT.ordinal()
                        && record.getStatus() != StatusConfig.STATUS.PROGRESS.ordinal()) {
                    return record;
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("upload not finished");
    }

    @Test
    public void intoASharedFolderTheShareTokenIsSentAndOwnDriveSpaceIsNotAsked() throws Exception {
        server = new LocalApiServer(200, Map.of("/v2/files/binary/simple", UPLOADED));
        upload("shared.txt", "tok");
        LocalApiServer.Received got = server.next(60000);
        assertEquals("/v2/files/binary/simple", got.uri.getPath());
        // The token is sent with a SHARE prefix.
        assertEquals("SHARE tok", ((Headers) got.headers).getFirst("X-Authorization"));
        assertEquals("folder1", ((Headers) got.headers).getFirst("destinationId"));
    }

    @Test
    public void withoutRoomLeftOnTheDriveNothingIsSentAndTheUploadFails() throws Exception {
        // Limit 100 and usage 98 leave 2 bytes, fewer than the 5-byte file.
        server = new LocalApiServer(200, Map.of("/v1/about/drive1", "{\"body\":{\"storage\":{\"limit\":100,\"usage\":98}}}",
                "/v2/files/binary/simple", UPLOADED));
        upload("big.txt", null);
        assertEquals("/v1/about/drive1", server.next(60000).uri.getPath());
        UploadRecord2 record = recordWhenDone("big.txt");
        assertEquals(StatusConfig.STATUS.FAIL.ordinal(), record.getStatus());
        assertEquals(906, record.getErrorCode());
        // A 200 ms wait with nothing received shows that the upload post was never sent.
        assertNull(server.next(200));
    }
}
