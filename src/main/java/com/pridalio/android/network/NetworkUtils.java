/*
 * Queries the active network through ConnectivityManager's deprecated NetworkInfo API and
 * registers receivers for connectivity-change broadcasts.
 */
package com.pridalio.android.network;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import androidx.annotation.NonNull;

public final class NetworkUtils {

    private NetworkUtils() {
    }

    @SuppressWarnings("deprecation")
    private static NetworkInfo getActiveNetworkInfo(@NonNull Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager gives null, which the callers below treat as no network.
        return manager == null ? null : manager.getActiveNetworkInfo();
    }

    /**
     * The type of the active network (ConnectivityManager.TYPE_MOBILE 0, TYPE_WIFI 1, ...), or -1
     * when there is none.
     */
    public static int getNetworkType(@NonNull Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info == null ? -1 : info.getType();
    }

    public static boolean isNetworkConnected(@NonNull Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        // A network can be active without being connected; both must hold for true.
        return info != null && info.isConnected();
    }

    @SuppressWarnings("deprecation")
    public static void registerReceiver(@NonNull Context context, @NonNull NetworkReceiver receiver) {
        // Registers on the application context, so the receiver is not bound to the caller's
        // activity or service lifetime.
        context.getApplicationContext().registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }
}
