/*
 * Implementations must return a non-null byte array for any given throwable.
 */
package com.pridalio.android.crash;

import androidx.annotation.NonNull;

/** Turns a throwable into the dump sent with a crash report. */
public interface CrashDumper {
    @NonNull
    byte[] dump(@NonNull Throwable error);
}
