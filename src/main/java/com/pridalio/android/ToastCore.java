/*
 * Holds one shared instance carrying the launch ID, user ID, advertising ID and a stored fallback
 * device ID; ToastSdk writes the IDs, and getDeviceId prefers the advertising ID. RemoteLogger
 * builds a LogEntry per message and hands it to ToastLogger, falling back to ToastLog when that
 * logger throws IllegalStateException.
 */
package com.pridalio.android;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pridalio.android.logger.LogEntry;
import com.pridalio.android.logger.ToastLogLevel;
import com.pridalio.android.logger.ToastLogger;

import java.util.Map;
import java.util.UUID;

/**
 * Process-wide state shared by the SDK modules: user ID, device ID and the ID of this launch.
 */
public final class ToastCore {

    private static final String PREFS_NAME = "com.pridalio.android.ToastCore";
    private static final String KEY_DEVICE_ID = "device-id";

    private static final ToastCore INSTANCE = new ToastCore();

    /** New for every process, so logs of one launch can be grouped. */
    private final String initId = UUID.randomUUID().toString();
    /**
     * Volatile so a value set on one thread is seen by readers on another without locking.
     */
    @Nullable
    private volatile String userId;
    @Nullable
    private volatile String advertisingId;
    @Nullable
    private String deviceId;

    private ToastCore() {
    }

    public static ToastCore getInstance() {
        return INSTANCE;
    }

    @Nullable
    public String getUserId() {
        return userId;
    }

    void setUserId(@Nullable String userId) {
        this.userId = userId;
    }

    void setAdvertisingId(@Nullable String advertisingId) {
        this.advertisingId = advertisingId;
    }

    @NonNull
    public String getInitId() {
        return initId;
    }

    /**
     * The advertising ID when known, otherwise an ID generated once and kept in preferences.
     */
    @NonNull
    public synchronized String getDeviceId(@NonNull Context context) {
        // Copied to a local first so the check and the return see the same value even if
        // setAdvertisingId runs meanwhile.
        String adId = advertisingId;
        // An empty advertising ID counts as unknown, so "" falls through to the stored ID.
        if (adId != null && !adId.isEmpty()) {
            return adId;
        }
        // The ID is cached in the field, so preferences are read at most once per process, and the
        // written value is reused by later launches.
        if (deviceId == null) {
            SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            deviceId = prefs.getString(KEY_DEVICE_ID, null);
            if (deviceId == null) {
                deviceId = UUID.randomUUID().toString();
                prefs.edit().putString(KEY_DEVICE_ID, deviceId).apply();
            }
        }
        return deviceId;
    }

    /**
     * Sends SDK-internal logs through the Toast Logger; before the logger is initialized they go to
     * Logcat only.
     */
    public static final class RemoteLogger {

        private static RemoteLogger instance;

        private RemoteLogger() {
        }

        public static synchronized RemoteLogger getInstance(@NonNull Context context) {
            if (instance == null) {
                instance = new RemoteLogger();
            }
            return instance;
        }

        public void log(@NonNull String tag, @NonNull ToastLogLevel level, @NonNull String message,
                        @Nullable Map<String, Object> fields) {
            LogEntry data = LogEntry.builder()
                    .setLogType(tag)
                    .setLogLevel(level)
                    .setBody(message)
                    .addUserFields(fields)
                    .build();
            // Only IllegalStateException is caught; any other exception from ToastLogger reaches
            // the caller. The fallback line is written only in debug mode.
            try {
                ToastLogger.log(data);
            } catch (IllegalStateException notInitialized) {
                ToastLog.debug(tag, level + " " + message + " " + fields);
            }
        }
    }
}
