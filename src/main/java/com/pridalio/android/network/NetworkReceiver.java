package com.pridalio.android.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.pridalio.android.ToastLog;

/**
 * Broadcast receiver to check for changes to the network connection.
 *
 */
public abstract class NetworkReceiver extends BroadcastReceiver {

    /**
     * Tag name for logs
     */
    private static final String TAG = NetworkReceiver.class.getSimpleName();

    /**
     * This is the type of the last active network seen. It is null before the first broadcast and
     * after a broadcast with no active network.
     */
    private Integer lastNetworkType;

    @Override
    public void onReceive(final Context context, final Intent intent) {
        final String action = intent.getAction();

        // Other actions registered on this receiver are ignored.
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action) == false) {
            return;
        }

        final ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return;
        }

        final NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // Repeated broadcasts for the same network type are swallowed, so subscribers hear only
        // about real changes.
        if (isSameAsLastNetwork(networkInfo) == false) {
            onNetworkChanged(networkInfo);
        }
    }

    /**
     * Called when the type of the active network is changed or there is no active network.
     *
     * @param networkInfo info of the active network
     */
    public abstract void onNetworkChanged(final NetworkInfo networkInfo);

    /**
     * Check that it is the same as the last received network.
     *
     * @param networkInfo info of the received network
     * @return {@code true} if same as the last network, {@code false} otherwise
     */
    private boolean isSameAsLastNetwork(final NetworkInfo networkInfo) {
        // A null type never matches, so "no active network" is reported on every broadcast, even
        // several in a row.
        Integer networkType = networkInfo != null ? networkInfo.getType() : null;

        if (lastNetworkType != null
                && networkType != null
                && lastNetworkType.equals(networkType)) {
            ToastLog.debug(TAG, "It is the same network type"
                    + "as the last received network type"
                    + " (" + lastNetworkType + ": " + networkInfo.isConnected() + ").");
            return true;
        }

        // The new type is stored before returning, so the next broadcast compares against it.
        lastNetworkType = networkType;
        return false;
    }
}
