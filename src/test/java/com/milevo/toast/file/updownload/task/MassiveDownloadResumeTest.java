/*
 * Checks that a chunked download resumes from a partly written file. A local HTTP server serves
 * chunk i of a known byte array at the chunk path. The task is given a file already holding one
 * whole chunk and 1500 bytes of the next. It must fetch only chunks 1 and 2, write the part of
 * chunk 1 past what is already there, and append chunk 2. The server binds a fixed port, so
 * binding is retried while an earlier test's server may still hold it.
 */
package com.milevo.toast.file.updownload.task;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.os.Environment;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MassiveDownloadResumeTest {

    private static final int CHUNK = 4096;
    /**
     * 9192 bytes: two whole chunks and a 1000-byte third.
     */
    private static final int TOTAL = 2 * CHUNK + 1000;

    private HttpServer server;

    @After
    public void stop() {
        if (server != null) {
            server.stop(0);
        }
    }

    private HttpServer serve(byte[] data, List<String> requested) throws Exception {
        // Retries every 200 ms while the port is taken; the failure on attempt 50, the 51st try,
        // is rethrown.
        for (int attempt = 0; ; attempt++) {
            try {
                HttpServer created = HttpServer.create(new InetSocketAddress("127.0.0.1", 8480), 0);
                created.createContext("/v1/repositories/r1/files/f1/chunks/", exchange -> {
                    String path = exchange.getRequestURI().getPath();
                    // The chunk index is the last path segment.
                    int i = Integer.parseInt(path.substring(path.lastIndexOf('/') + 1));
                    requested.add(String.valueOf(i));
                    // Serves bytes [i*CHUNK, min(TOTAL, (i+1)*CHUNK)), so chunk 2 is 1000 bytes.
                    byte[] chunk = Arrays.copyOfRange(data, i * CHUNK, Math.min(TOTAL, (i + 1) * CHUNK));
                    exchange.sendResponseHeaders(200, chunk.length);
                    try (OutputStream out = exchange.getResponseBody()) {
                        out.write(chunk);
                    }
                });
                created.start();
                return created;
            } catch (BindException e) {
                if (attempt == 50) {
                    throw e;
                }
                Thread.sleep(200);
            }
        }
    }

    @Test
    public void resumeSkipsWrittenBytesOfTheInterruptedChunkAndAppendsTheRest() throws Exception {
        org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(org.robolectric.RuntimeEnvironment.getApplication().getPackageName()).versionName = "2.1.0";
        byte[] data = new byte[TOTAL];
        for (int i = 0; i < TOTAL; i++) {
            data[i] = (byte) (i * 7 + i / 253);
        }
        // Synchronized because the handler adds from the server's threads while the test reads.
        List<String> requested = Collections.synchronizedList(new ArrayList<>());
        server = serve(data, requested);
        // Lets the storage-access check on R+ (Environment.isExternalStorageManager) find a storage.
        ShadowEnvironment.addExternalDir(Environment.getExternalStorageDirectory().getAbsolutePath());
        // Registers free-space figures for the storage so a space check on it has stats to read.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1_000_000, 1_000_000, 1_000_000);

        File partial = new File(Environment.getExternalStorageDirectory(), "partial.bin");
        // CHUNK + 1500 = 5596 bytes: chunk 0 whole plus the first 1500 bytes of chunk 1.
        Files.write(partial.toPath(), Arrays.copyOf(data, CHUNK + 1500));

        DownloadTask task = new DownloadTask();
        task.initialize("key", "a.bin", "repo", "r1", "f1", TOTAL, CHUNK, 3, 2, 0, partial.getAbsolutePath());
        // Runs the task on the test thread, so it has finished when run returns.
        task.getRunnable().run();

        // Chunk 0 is never asked for again, and chunk 1 is fetched whole even though part of it is
        // already on disk.
        assertEquals(Arrays.asList("1", "2"), requested);
        assertArrayEquals(data, Files.readAllBytes(partial.toPath()));
        // No error is reported on this path.
        assertEquals(-1, task.getReportedErrorCode());
    }
}
