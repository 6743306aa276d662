/*
 * Records the current Wi-Fi signal strength as a level from 0 to levelCount, using the RSSI
 * reported by WifiManager. The level stays -1 until the first reading is taken while Wi-Fi is
 * enabled.
 */
package com.milevo.toast.file.application.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

public final class WifiStrengthReceiver extends BroadcastReceiver {
    private static int levelCount = 4;
    private static int signalLevel = -1;

    public WifiStrengthReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // "wifi" is the value of Context.WIFI_SERVICE; the application context is used to get it.
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService("wifi");
        // With Wi-Fi disabled, the last stored level is kept unchanged.
        if (!wifiManager.isWifiEnabled()) {
            return;
        }

        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        // Passing levelCount + 1 = 5 levels gives a result from 0 to 4.
        signalLevel = WifiManager.calculateSignalLevel(wifiInfo.getRssi(), levelCount + 1);
    }
}
