/*
 * Tracks whether the screen is on, and runs a 5-minute timer while it is off. When the timer ends
 * and RemoteConfig's update time passes the freshness check, a doze-mode background notification
 * is shown. Screen-off also records in GeneralPreferences that the user has left.
 */
package com.milevo.toast.file.application.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;

import com.milevo.toast.file.application.preferences.GeneralPreferences;
import com.milevo.toast.file.common.util.FormatUtils;
import com.milevo.toast.file.push.notification.NotificationHelper;
import com.milevo.toast.file.remote.RemoteConfig;

public class ScreenReceiver extends BroadcastReceiver {

    /**
     * Set on every broadcast, before the timer can start, so onFinish always has a context to use.
     */
    private Context appContext;
    /**
     * Runs once for 300000 ms, which is 5 minutes; onTick does nothing.
     */
    private final CountDownTimer dozeTimer = new CountDownTimer(300000L, 300000L) {
        @Override
        public void onTick(long millis) {
        }

        @Override
        public void onFinish() {
            // The notification is shown only when FormatUtils.isStale returns false for
            // RemoteConfig's update time within a 300000 ms window; otherwise nothing happens and
            // the timer is not restarted.
            if (!FormatUtils.isStale(RemoteConfig.getUpdateTime(), 300000)) {
                NotificationHelper.getInstance(appContext).showBackgroundNotification(NotificationHelper.BACKGROUND_NOTIFICATION_TYPE.DOZE_MODE);
                dozeTimer.cancel();
            }
        }
    };

    public static boolean screenOn = true;

    public static boolean isScreenOn() {
        return screenOn;
    }

    /**
     * Cancelling before start means every screen-off begins a full 5-minute period, and screen-on
     * simply stops the timer.
     */
    private void restartDozeTimer() {
        if (screenOn) {
            dozeTimer.cancel();
        } else {
            dozeTimer.cancel();
            dozeTimer.start();
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        appContext = context.getApplicationContext();
        String action = intent.getAction();

        if (action == null) {
            return;
        }

        if (action.equals(Intent.ACTION_SCREEN_OFF)) {
            GeneralPreferences.setUserLeave(Boolean.TRUE);
            screenOn = false;
            restartDozeTimer();
        } else if (action.equals(Intent.ACTION_SCREEN_ON)) {
            screenOn = true;
            restartDozeTimer();
        }
    }

}
