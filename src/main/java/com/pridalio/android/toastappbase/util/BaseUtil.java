/*
 * Reads identifiers of the app and device: the advertising ID from Play services on a worker
 * thread, and the installer and version name from PackageManager at once. Each failure ends in no
 * callback or an empty string rather than an exception.
 */
package com.pridalio.android.toastappbase.util;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

public final class BaseUtil {

    private BaseUtil() {
    }

    /**
     * Looks up the advertising ID on a background thread and passes it to the listener there.
     * When the user limits ad tracking or Play services cannot answer, nothing is passed.
     */
    public static void getAdId(@NonNull final Application application, @NonNull final OnAdIdListener listener) {
        // Each call starts a new thread named "ad-id", since getAdvertisingIdInfo blocks and may
        // not run on the main thread. The listener therefore also runs off the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(application);
                    // Exceptions, and the LinkageError thrown when Play services classes are
                    // absent at run time, are swallowed below, so the listener may never be
                    // called.
                    if (info != null && !info.isLimitAdTrackingEnabled() && info.getId() != null) {
                        listener.onAdId(info.getId());
                    }
                } catch (Exception | LinkageError e) {
                    // No advertising ID on this device.
                }
            }
        }, "ad-id").start();
    }

    /** The installer package (e.g. "com.android.vending"), or "" when unknown. */
    @NonNull
    @SuppressWarnings("deprecation")
    public static String getApplicationInstallerPackageName(@NonNull Application application) {
        try {
            // getInstallerPackageName throws IllegalArgumentException when the package is not
            // installed; that case yields "", as a null result does.
            String installer = application.getPackageManager().getInstallerPackageName(application.getPackageName());
            return installer != null ? installer : "";
        } catch (IllegalArgumentException e) {
            return "";
        }
    }

    /** The version name, or "" when it cannot be read. */
    @NonNull
    public static String getApplicationVersionName(@NonNull Context context) {
        try {
            // Flags 0 ask for no extra package details; only versionName is read.
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name != null ? name : "";
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public interface OnAdIdListener {
        void onAdId(@Nullable String adId);
    }
}
