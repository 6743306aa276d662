/*
 * Turns each CrashReport into a CrashLog, with the Base64 dump, optional user fields and the
 * current session ID, and hands it to the logger. A single latch links send to onLogTransferred,
 * so onLogTransferred has to be connected to the logger's result callbacks for send to return
 * before its timeout.
 */
package com.pridalio.android.crash;

import android.util.Base64;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pridalio.android.crash.session.SessionState;
import com.pridalio.android.logger.LogEntry;
import com.pridalio.android.logger.Logger;

import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Sends crash reports as crash logs through the logger. A crash ends the process, so send waits
 * (at most 5 seconds) until the logger reports the log as sent, stored or failed.
 */
public class CrashUploader implements CrashReportSender {

    private static final long WAIT_SECONDS = 5;

    @NonNull
    private final Logger logger;
    @NonNull
    private final SessionState session;
    /**
     * The provider is volatile so that one set on another thread is seen by send.
     */
    @Nullable
    private volatile UserFieldsProvider userFieldsProvider;
    /**
     * This is the latch of the most recent send only; a new send replaces it.
     */
    @Nullable
    private volatile CountDownLatch pending;

    public CrashUploader(@NonNull Logger logger, @NonNull SessionState session) {
        this.logger = logger;
        this.session = session;
    }

    public void setUserFieldsProvider(@Nullable UserFieldsProvider provider) {
        this.userFieldsProvider = provider;
    }

    @Override
    public void send(@NonNull CrashReport report) {
        // The provider is read once into a local, so a concurrent setUserFieldsProvider(null)
        // cannot slip in between the null check and the call.
        UserFieldsProvider provider = userFieldsProvider;
        Map<String, Object> userFields = null;
        if (provider != null) {
            try {
                userFields = provider.getUserFields();
            } catch (RuntimeException ignored) {
                // The report goes out without user fields.
            }
        }
        // Outside a started session the log carries a null SessionID.
        String sessionId = session.isStarted() ? session.getSessionId() : null;
        CrashLog log = new CrashLog(report.getMessage(), Base64.encodeToString(report.getDump(), Base64.NO_WRAP),
                sessionId, userFields, report.getStyle(), report.getSymbolMethod());
        CountDownLatch latch = new CountDownLatch(1);
        // The latch is published before logger.log, so a result reported synchronously inside
        // log() already finds it.
        pending = latch;
        logger.log(log);
        try {
            // The await result is ignored: send returns after one result or 5 seconds, whichever
            // comes first, and nothing is resent on timeout.
            latch.await(WAIT_SECONDS, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            // Restoring the interrupt flag keeps it visible to callers; send then returns at once.
            Thread.currentThread().interrupt();
        }
    }

    /** Called with every result of a crash log. */
    public void onLogTransferred(@NonNull LogEntry log) {
        // The argument is not inspected, so any call releases the latest send's latch. With no
        // send yet, pending is null and nothing happens; counting down a latch already at zero
        // also has no effect.
        CountDownLatch latch = pending;
        if (latch != null) {
            latch.countDown();
        }
    }
}
