/*
 * Hooks the process-wide default handler on the first setListener and keeps the old handler to
 * pass each crash on afterwards.
 */
package com.pridalio.android.crash;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Installs itself as the default uncaught exception handler when a listener is set. The listener
 * runs first, then the handler that was installed before.
 */
public class CrashExceptionHandler implements UncaughtCrashHook, Thread.UncaughtExceptionHandler {

    @Nullable
    private volatile UncaughtCrashListener listener;
    @Nullable
    private Thread.UncaughtExceptionHandler previous;

    @Override
    public synchronized void setListener(@NonNull UncaughtCrashListener listener) {
        this.listener = listener;
        // The identity check stops a repeated setListener from storing this object as its own
        // previous handler, which would make uncaughtException call itself endlessly; later calls
        // only swap the listener.
        if (Thread.getDefaultUncaughtExceptionHandler() != this) {
            previous = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(@NonNull Thread thread, @NonNull Throwable error) {
        // Read once into a local, since listener is volatile and may be replaced during the crash.
        UncaughtCrashListener l = listener;
        try {
            if (l != null) {
                l.onCrash(error);
            }
        } catch (Throwable ignored) {
            // Reporting must not stop the previous handler from running.
        }
        // Without a previous handler the error goes no further.
        if (previous != null) {
            previous.uncaughtException(thread, error);
        }
    }
}
