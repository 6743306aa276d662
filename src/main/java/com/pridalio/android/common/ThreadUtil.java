/*
 * Runs work on the main thread, synchronously when the caller is already there.
 */
package com.pridalio.android.common;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

public final class ThreadUtil {

    private ThreadUtil() {
    }

    /** Runs at once when already on the main thread, otherwise posts to it. */
    public static void runOnMainThread(@NonNull Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            // A new Handler on the main Looper queues the runnable; it runs later, after this
            // method returns.
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }
}
