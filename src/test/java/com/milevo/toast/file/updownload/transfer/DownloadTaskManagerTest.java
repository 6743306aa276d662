/*
 * Checks that cancelling one download by key, while other downloads are held inside a local HTTP
 * server, does not keep those others from finishing. The server answers every path with three
 * bytes but holds any "/slow" request until the release latch is counted down. Completion is
 * observed only through the objectIds of CacheDownloadResultEvent objects that the EventBus
 * listener collects. The test first runs three fast downloads to completion, then enqueues three
 * slow ones, cancels "d", releases the server and expects "b" and "c" to report within ten
 * seconds.
 */
package com.milevo.toast.file.updownload.transfer;

import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.milevo.toast.file.updownload.event.CacheDownloadResultEvent;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
public class DownloadTaskManagerTest {
    public static class Listener {
        /**
         * A concurrent set, because the test thread polls it while events may be posted from
         * download threads.
         */
        final Set<String> done = ConcurrentHashMap.newKeySet();

        @Subscribe
        public void on(CacheDownloadResultEvent event) {
            done.add(event.objectId);
        }
    }

    private final Listener listener = new Listener();
    private HttpServer server;

    @After
    public void tearDown() {
        // Unregistering stops this test's listener from still receiving events from the
        // process-wide default bus after the test ends.
        EventBus.getDefault().unregister(listener);
        // The server is null if the test failed before creating it; stop(0) closes it without
        // waiting for exchanges.
        if (server != null) server.stop(0);
    }

    @Test
    public void cancellingAQueuedReusedTaskLeavesTheRunningDownloadsAlone() throws Exception {
        ShadowEnvironment.addExternalDir(Environment.getExternalStorageDirectory().getAbsolutePath());
        // StatFs queries on the external storage directory report a million total, free and
        // available blocks.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1_000_000, 1_000_000, 1_000_000);
        CountDownLatch release = new CountDownLatch(1);
        // Port 0 lets the system pick a free port, which is read back after start.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            try {
                // The 30-second bound keeps a server thread from blocking forever; after it, the
                // request is answered anyway.
                if (ex.getRequestURI().getPath().startsWith("/slow")) release.await(30, TimeUnit.SECONDS);
            } catch (InterruptedException ignored) { }
            // The declared length, 3, matches the three bytes written below.
            ex.sendResponseHeaders(200, 3);
            try (OutputStream out = ex.getResponseBody()) { out.write(new byte[]{1, 2, 3}); }
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        EventBus.getDefault().register(listener);
        DownloadTaskManager manager = DownloadTaskManager.getInstance();

        // Three finished downloads leave three task objects, each still naming a pool thread.
        for (String key : new String[]{"a1", "a2", "a3"}) manager.enqueue(key, key + ".jpg", base + "/fast", true, 3, "t", "IMAGE");
        while (listener.done.size() < 3) Thread.sleep(20);
        // Gives the finished downloads' threads time past their result events before new work
        // arrives.
        Thread.sleep(200);
        manager.enqueue("b", "b.jpg", base + "/slow", true, 3, "t", "IMAGE");
        manager.enqueue("c", "c.jpg", base + "/slow", true, 3, "t", "IMAGE");
        manager.enqueue("d", "d.jpg", base + "/slow", true, 3, "t", "IMAGE");
        // Leaves time for the slow requests to reach the server and block there before "d" is
        // cancelled.
        Thread.sleep(500);
        manager.cancelByKey("d");
        release.countDown();

        // Polls every 20 ms up to a ten-second deadline, so a lost result fails the assertion
        // instead of hanging the test.
        long end = System.currentTimeMillis() + 10000;
        while (!(listener.done.contains("b") && listener.done.contains("c")) && System.currentTimeMillis() < end) Thread.sleep(20);
        assertTrue(listener.done.contains("b") && listener.done.contains("c"));
    }
}
