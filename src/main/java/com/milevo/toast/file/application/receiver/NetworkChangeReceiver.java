/*
 * Keeps the device's current network type and connection state in static fields so other code can
 * read them. Helper methods combine that state with the Wi-Fi-only preferences to decide whether
 * traffic is blocked. The constructor seeds the state, and each connectivity broadcast updates it
 * before AppRefresher, auto upload and FTP are notified, so they see the new values.
 */
package com.milevo.toast.file.application.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;

import com.milevo.toast.file.application.AppRefresher;
import com.milevo.toast.file.application.preferences.AppPreferences;
import com.milevo.toast.file.common.util.VersionUtils;
import com.milevo.toast.file.common.util.NetworkUtil;
import com.milevo.toast.file.ftp.util.FtpServiceManager;
import com.milevo.toast.file.updownload.autoupload.AutoUploadManager;

public final class NetworkChangeReceiver extends BroadcastReceiver {

    /**
     * -1 until the constructor or a broadcast sets it.
     */
    private static int networkType = -1;

    private static boolean connected = true;

    /**
     * true for about 5 seconds after the device connects on a different network type.
     */
    private static boolean networkChanging;

    /**
     * Fires once: because the tick interval equals the duration, onFinish alone clears the flag.
     */
    private final CountDownTimer changeTimer = new CountDownTimer(5000L, 5000L) {
        @Override
        public void onTick(long millis) {
        }

        @Override
        public void onFinish() {
            networkChanging = false;
        }
    };

    public NetworkChangeReceiver(Context context) {
        networkType = NetworkUtil.getNetworkType(context);
        connected = networkType != NetworkUtil.NETWORK_NONE;
    }

    /**
     * Blocked when disconnected, or when Wi-Fi-only auto upload is set and the device is on mobile
     * data.
     */
    public static boolean isCellularBlocked() {
        return !connected || isWifiRestricted();
    }

    /**
     * Same rule as isCellularBlocked, but driven by the general Wi-Fi-only preference.
     */
    public static boolean isNetworkBlocked() {
        return !connected || isMobileRestricted();
    }

    public static boolean isMobileRestricted() {
        return AppPreferences.isWifiOnly() && networkType == NetworkUtil.NETWORK_MOBILE;
    }

    public static boolean isWifiRestricted() {
        return AppPreferences.isWifiOnlyAutoUpload() && networkType == NetworkUtil.NETWORK_MOBILE;
    }

    public static boolean isNetworkChanging() {
        return networkChanging;
    }

    public static boolean isConnected() {
        return connected;
    }

    public static boolean isOffline() {
        return networkType == NetworkUtil.NETWORK_OFFLINE;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        int type = NetworkUtil.getNetworkType(context);
        boolean connected = type != NetworkUtil.NETWORK_NONE;

        // Switching type, for example from Wi-Fi to mobile, restarts the 5-second window; losing
        // the connection does not start one.
        if (connected && type != networkType) {
            networkChanging = true;
            changeTimer.cancel();
            changeTimer.start();
        }

        networkType = type;
        // Qualified because the local variable hides the static field of the same name.
        NetworkChangeReceiver.connected = connected;

        AppRefresher.notifyNetworkChanged();

        // Auto upload is told of the change only when AppPreferences allows it.
        if (AppPreferences.isCanAutoUploadSafely()) {
            AutoUploadManager.getInstance().onNetworkChanged();
        }

        // The FTP service is restarted on Nougat and later whenever the new type is not offline.
        if (!isOffline() && VersionUtils.isNougatOrLater()) {
            FtpServiceManager.restartFtpService(context.getApplicationContext());
        }
    }
}
