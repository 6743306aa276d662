/*
 * Classifies the device's active network as none, Wi-Fi, mobile, or connected without validated
 * internet access, and separately answers whether any network is connected. Both public methods
 * start from the same active NetworkInfo lookup. On API 23 and up, getNetworkType also asks the
 * active network's capabilities whether the system validated its internet access.
 */
package com.milevo.toast.file.common.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;

/**
 * The kind of the active network.
 */
public final class NetworkUtil {
    /** No connected network. */
    public static final int NETWORK_NONE = 0;
    public static final int NETWORK_WIFI = 1;
    public static final int NETWORK_MOBILE = 2;
    /** A connected network that the system found without internet access. */
    public static final int NETWORK_OFFLINE = 3;

    private NetworkUtil() {
    }

    @SuppressWarnings("deprecation")
    public static int getNetworkType(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        if (info == null || !info.isConnected()) {
            return NETWORK_NONE;
        }
        if (VersionUtils.isAtLeastMarshmallow()) {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkCapabilities capabilities = manager.getNetworkCapabilities(manager.getActiveNetwork());
            // Null capabilities skip the validation test, so the type check below still answers.
            if (capabilities != null && !capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)) {
                return NETWORK_OFFLINE;
            }
        }
        // Every connected type other than TYPE_MOBILE, ethernet for example, is reported as
        // NETWORK_WIFI.
        return info.getType() == ConnectivityManager.TYPE_MOBILE ? NETWORK_MOBILE : NETWORK_WIFI;
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isConnected();
    }

    @SuppressWarnings("deprecation")
    private static NetworkInfo getActiveNetworkInfo(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager is treated the same as having no network.
        return manager == null ? null : manager.getActiveNetworkInfo();
    }
}
