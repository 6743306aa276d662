/*
 * Closes a Closeable, ignoring null and dropping any IOException from close; unchecked exceptions
 * still reach the caller.
 */
package com.pridalio.android.push.util;

import androidx.annotation.Nullable;

import java.io.Closeable;
import java.io.IOException;

public final class IoUtils {

    private IoUtils() {
    }

    public static void closeQuietly(@Nullable Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException ignored) {
            // Nothing to do.
        }
    }
}
