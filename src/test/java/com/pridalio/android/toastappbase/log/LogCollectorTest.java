package com.pridalio.android.toastappbase.log;

import static org.junit.Assert.assertTrue;

import com.milevo.toast.file.remote.PeerDevice;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.function.Predicate;

import stubserver.LogApi;

/**
 * Logs and crash reports: the debug build starts the logger with the app; a warning logged through BaseLog and an
 * uncaught exception reach the log collector (the server stand-in's v2/log) as the logger sends them.
 */
@RunWith(RobolectricTestRunner.class)
public class LogCollectorTest {
    @Rule public PeerDevice.Server stand = new PeerDevice.Server();

    /**
     * Polls up to 3000 times at 20 ms intervals, about a minute, before giving up.
     */
    private boolean received(Predicate<JSONObject> log) throws InterruptedException {
        for (int i = 0; i < 3000; i++) {
            if (LogApi.logs(stand.api).stream().anyMatch(log)) return true;
            Thread.sleep(20);
        }
        return false;
    }

    @Test
    public void warningAndUncaughtExceptionReachTheCollector() throws Exception {
        BaseLog.w("upload queue is stalled");
        // On failure the message lists every log received so far.
        assertTrue(LogApi.logs(stand.api).toString(), received(log -> "WARN".equals(log.optString("logLevel"))
                && log.optString("body").contains("upload queue is stalled")));

        Thread crashing = new Thread(() -> {
            throw new IllegalStateException("viewer crashed");
        });
        crashing.start();
        // join only waits for the thread to die; the crash report is sent later, hence the
        // polling.
        crashing.join();
        assertTrue(LogApi.logs(stand.api).toString(), received(log -> log.optString("body").contains("IllegalStateException: viewer crashed")));
    }
}
