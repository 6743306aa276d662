/*
 * Stores the application context and a debug flag on first initialize, starts ActivityTracker when
 * that context is an Application, and forwards user and advertising IDs to ToastCore.
 */
package com.pridalio.android;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pridalio.android.appinfo.ActivityTracker;

/**
 * Entry point of the SDK: holds the application context, the debug flag and the user ID.
 */
public final class ToastSdk {

    private static final String SDK_VERSION = "0.21.0";

    @Nullable
    private static Context applicationContext;
    private static boolean debugMode;

    private ToastSdk() {
    }

    /**
     * Only the first call takes effect. Debug mode follows the application's debuggable flag.
     */
    public static synchronized void initialize(@NonNull Context context) {
        // A non-null context marks initialization as done, so later calls with another context
        // change nothing.
        if (applicationContext != null) {
            return;
        }
        // Falls back to the given context when it has no application context.
        applicationContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        ApplicationInfo info = applicationContext.getApplicationInfo();
        // The flag comes from FLAG_DEBUGGABLE in the app's own manifest flags; a null
        // ApplicationInfo gives false.
        debugMode = info != null && (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        // ActivityTracker needs an Application to register lifecycle callbacks; with any other
        // Context, activities are not tracked.
        if (applicationContext instanceof Application) {
            ActivityTracker.init((Application) applicationContext);
        }
    }

    public static synchronized boolean isInitialized() {
        return applicationContext != null;
    }

    public static synchronized Context getApplicationContext() {
        return applicationContext;
    }

    /**
     * Not synchronized: debugMode is written once under the lock in initialize and read here
     * without it.
     */
    public static boolean isDebugMode() {
        return debugMode;
    }

    @NonNull
    public static String getSdkVersion() {
        return SDK_VERSION;
    }

    @Nullable
    public static String getUserId() {
        return ToastCore.getInstance().getUserId();
    }

    public static void setUserId(@Nullable String userId) {
        ToastCore.getInstance().setUserId(userId);
    }

    /**
     * The advertising ID, when known, is used as the device ID of logs.
     */
    public static void setAdvertisingId(@Nullable String advertisingId) {
        ToastCore.getInstance().setAdvertisingId(advertisingId);
    }
}
