/*
 * Argument and thread checks that throw with the caller's message; the string and null checks
 * return the value so a check can sit inside an assignment.
 */
package com.pridalio.android.common;

import android.os.Looper;

import androidx.annotation.Nullable;

public final class Preconditions {

    private Preconditions() {
    }

    /**
     * @throws IllegalArgumentException if the value is null or empty
     */
    public static String checkNotEmpty(@Nullable String value, String message) {
        if (value == null || value.isEmpty()) {
            throw new IllegalArgumentException(message);
        }
        return value;
    }

    /**
     * @throws NullPointerException if the value is null
     */
    public static <T> T checkNotNull(@Nullable T value, String message) {
        if (value == null) {
            throw new NullPointerException(message);
        }
        return value;
    }

    /**
     * @throws IllegalStateException if called on the main thread
     */
    public static void checkNotMainThread(String message) {
        // Compares the current thread's Looper with the main one; a thread without a Looper has
        // null and passes.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException(message);
        }
    }
}
