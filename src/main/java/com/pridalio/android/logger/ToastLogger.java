package com.pridalio.android.logger;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pridalio.android.SdkUsageAudit;
import com.pridalio.android.ToastLog;
import com.pridalio.android.ToastSdk;
import com.pridalio.android.crash.UserFieldsProvider;
import com.pridalio.android.logger.api.LoggerApiConfig;

import java.util.Map;

/**
 * Static entry point that wraps a single CrashLogger created by initialize().
 */
public final class ToastLogger {

    @Nullable
    private static CrashLogger logger;
    private static boolean initialized;

    /**
     * Initializes the Toast Logger
     *
     * @param loggerConfiguration
     *              the configuration for the Toast Logger
     */
    synchronized public static void initialize(@NonNull ToastLoggerConfiguration loggerConfiguration) {
        // Must run after ToastSdk.initialize, because createLogger() reads the application context
        // from ToastSdk.
        if (!ToastSdk.isInitialized()) {
            throw new IllegalStateException("You must initialize the Toast SDK by calling ToastSdk.initialize(Context).");
        }

        // A repeated call only warns; the new configuration is ignored.
        if (initialized) {
            ToastLog.warn("ToastLogger", "ToastLogger has already been initialized.");
            return;
        }
        // Debug mode is only ever switched on here, never off.
        if (ToastSdk.isDebugMode()) {
            LoggerApiConfig.setDebugMode(true);
        }
        logger = createLogger(loggerConfiguration);
        // Set after createLogger() succeeds, so if creation throws, a later call can retry.
        initialized = true;
        SdkUsageAudit.trackUsage(ToastSdk.getApplicationContext(), "l&c");
    }

    /**
     * Logs an event.
     *
     * @param logData the data that will be logged
     */
    public static void log(@NonNull LogEntry logData) {
        // This and the other public methods throw IllegalStateException until initialize() has
        // completed.
        requireLogger().dispatch(logData);
    }

    /**
     * Logs an exception or error.
     *
     * @param providedTag the identifier for this exception or error
     * @param exception the exception or error
     * @param userFields custom properties and values which should also be submitted
     */
    public static void logException(@NonNull String providedTag, @NonNull Throwable exception, @Nullable Map<String, Object> userFields) {
        requireLogger().recordException(providedTag, exception, userFields);
    }

    /**
     * Sets the callback of the logger.
     *
     * @param callback the callback to be called
     */
    public static void setListener(@Nullable UserFieldsProvider callback) {
        requireLogger().setCallback(callback);
    }

    /**
     * Adds a custom field to logs.
     *
     * @param fieldName the name of the field
     * @param fieldValue the value of the field
     */
    public static void setUserField(@NonNull String fieldName, @Nullable Object fieldValue) {
        requireLogger().setUserField(fieldName, fieldValue);
    }

    @NonNull
    private synchronized static CrashLogger requireLogger() {
        // Read under the class lock into a local so the null check and return see the same value.
        CrashLogger tempLogger = logger;
        if (tempLogger == null) {
            throw new IllegalStateException("You must initialize the Toast Logger by calling ToastLogger.initialize(ToastLoggerConfiguration).");
        }
        return tempLogger;
    }

    private static CrashLogger createLogger(@NonNull ToastLoggerConfiguration configuration) {
        Context context = ToastSdk.getApplicationContext();
        return new CrashLogger(context, configuration.getAppKey(), configuration.getServiceZone(), configuration.isEnabled());
    }
}
