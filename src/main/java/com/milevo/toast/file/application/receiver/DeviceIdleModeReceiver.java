/*
 * Reacts to device idle-mode broadcasts on Marshmallow and later. Whenever the device is found out
 * of idle mode, it tells RtcsClient the network has changed.
 */
package com.milevo.toast.file.application.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import com.milevo.toast.file.common.util.VersionUtils;
import com.milevo.toast.file.rtcs.RtcsClient;

public final class DeviceIdleModeReceiver extends BroadcastReceiver {
    private static boolean deviceIdleMode;

    public DeviceIdleModeReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (VersionUtils.isMarshmallowOrLater()) {
            // "power" is the value of Context.POWER_SERVICE.
            PowerManager pm = (PowerManager) context.getSystemService("power");
            deviceIdleMode = pm.isDeviceIdleMode();
            // The idle state is read again at receive time, not taken from the intent, and is
            // cached in the static field.
            if (!deviceIdleMode) {
                RtcsClient.getInstance().onNetworkChanged();
            }
        }

    }
}
