/*
 * Precondition checks that throw at once with the given message. The message goes through
 * String.valueOf, so a null message becomes the text null.
 */
package com.pridalio.android.paycoid.util;

import android.os.Looper;

public final class Validate {
    public static void notNull(Object ref, Object errorMessage) {
        if (ref == null) {
            throw new NullPointerException(String.valueOf(errorMessage));
        }
    }

    /**
     * Null and empty strings both throw IllegalArgumentException, unlike notNull, which throws
     * NullPointerException.
     */
    public static void notNullOrEmpty(String ref, Object errorMessage) {
        if (ref == null || ref.isEmpty()) {
            throw new IllegalArgumentException(String.valueOf(errorMessage));
        }
    }

    /**
     * Compares this thread's looper with the main looper; a thread with no looper fails
     * runningOnUiThread and passes runningOnWorkerThread.
     */
    public static void runningOnUiThread(Object errorMessage) {
        Looper mainLooper = Looper.getMainLooper();
        Looper myLooper = Looper.myLooper();

        if (!mainLooper.equals(myLooper)) {
            throw new IllegalStateException(String.valueOf(errorMessage));
        }
    }

    public static void runningOnWorkerThread(Object errorMessage) {
        Looper mainLooper = Looper.getMainLooper();
        Looper myLooper = Looper.myLooper();

        if (mainLooper.equals(myLooper)) {
            throw new IllegalStateException(String.valueOf(errorMessage));
        }
    }

    private Validate() {
    }
}
