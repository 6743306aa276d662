/*
 * Declares the hook that catches process crashes and the callback it passes each caught throwable
 * to.
 */
package com.pridalio.android.crash;

import androidx.annotation.NonNull;

/** Catches crashes of the process and reports them to its listener. */
public interface UncaughtCrashHook {

    void setListener(@NonNull UncaughtCrashListener listener);

    interface UncaughtCrashListener {
        void onCrash(@NonNull Throwable error);
    }
}
