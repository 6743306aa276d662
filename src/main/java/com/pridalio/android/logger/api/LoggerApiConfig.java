/*
 * Holds a process-wide debug switch that ApiClient reads on every send.
 */
package com.pridalio.android.logger.api;

/**
 * Settings of the log collector API client. In debug mode every request and response is written to
 * Logcat.
 */
public final class LoggerApiConfig {

    /**
     * Volatile, so a change made on one thread is seen by sends on others; false until set.
     */
    private static volatile boolean debugMode;

    private LoggerApiConfig() {
    }

    public static void setDebugMode(boolean debugMode) {
        LoggerApiConfig.debugMode = debugMode;
    }

    public static boolean isDebugMode() {
        return debugMode;
    }
}
