/*
 * Checks that both chunked upload builders cut an input stream into CHUNK-sized slices by chunk
 * index. Each request body must hold exactly bytes [i*CHUNK, min(TOTAL, (i+1)*CHUNK)). The
 * repository variant must also use PUT and report the slice length in a Chunk-Size header. A fresh
 * stream starting at byte 0 is passed to every call, so each builder has to skip to its own offset
 * itself.
 */
package com.milevo.toast.file.updownload.progress;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.util.Arrays;

import okhttp3.MediaType;
import okhttp3.Request;
import okio.Buffer;

@RunWith(RobolectricTestRunner.class)
public class UpDownloadApiChunkTest {

    private static final int CHUNK = 16384;
    /**
     * Two whole chunks plus 5000 bytes, 37768 in all, so chunk 2 is short: 37768 - 32768 = 5000
     * bytes.
     */
    private static final int TOTAL = 2 * CHUNK + 5000;

    private static byte[] data() {
        byte[] data = new byte[TOTAL];
        for (int i = 0; i < TOTAL; i++) {
            // The i/251 term keeps the pattern from repeating every 256 bytes, so a slice taken
            // from the wrong chunk offset would not match.
            data[i] = (byte) (i * 31 + i / 251);
        }
        return data;
    }

    private static byte[] body(Request request) throws Exception {
        Buffer buffer = new Buffer();
        // Writes the body into an in-memory buffer to get the exact bytes it would send.
        request.body().writeTo(buffer);
        return buffer.readByteArray();
    }

    @Test
    public void eachChunkCarriesItsSliceAndTheLastOneIsShort() throws Exception {
        // Sets a version name on the package info Robolectric reports for the app before any
        // request is built.
        org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(org.robolectric.RuntimeEnvironment.getApplication().getPackageName()).versionName = "2.1.0";
        byte[] data = data();
        MediaType type = MediaType.parse("application/octet-stream");
        for (int i = 0; i < 3; i++) {
            // For i = 2 the end clamps to TOTAL, giving the 5000-byte tail.
            byte[] expected = Arrays.copyOfRange(data, i * CHUNK, Math.min(TOTAL, (i + 1) * CHUNK));

            Request drive = UpDownloadApi.uploadMassiveChunk(new ByteArrayInputStream(data), type, TOTAL, "/folder/a.bin", i, CHUNK, null);
            assertEquals(expected.length, drive.body().contentLength());
            assertArrayEquals(expected, body(drive));

            Request repository = UpDownloadApi.repositoryMassiveUpload(new ByteArrayInputStream(data), TOTAL, "token", "parent", i, CHUNK);
            assertEquals("PUT", repository.method());
            assertEquals(String.valueOf(expected.length), repository.header("Chunk-Size"));
            assertArrayEquals(expected, body(repository));
        }
    }
}
