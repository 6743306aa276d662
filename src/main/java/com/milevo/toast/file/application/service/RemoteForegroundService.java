/*
 * Runs background app work as a foreground service built on ForegroundService. It sets its own
 * notification id before the base onCreate posts the first notification, then gets the
 * AppRefresher instance. Its notification opens the launch activity with a fixed default title and
 * no body, so title and body extras from start requests have no visible effect.
 */
package com.milevo.toast.file.application.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.milevo.toast.file.R;
import com.milevo.toast.file.application.AppRefresher;
import com.milevo.toast.file.push.notification.NotificationBuilder;

public class RemoteForegroundService extends ForegroundService
{
    private AppRefresher remoteController;

    @Override
    public void onCreate() {
        // Must be set before super.onCreate(), which posts the notification with this id.
        notificationId = 123456789;
        super.onCreate();
        remoteController = AppRefresher.getInstance(getApplicationContext());
    }

    @Override
    protected Notification createNotification() {
        Context context = getApplicationContext();
        if (notificationBuilder == null) {
            notificationBuilder = new NotificationBuilder(context, context.getString(R.string.app_name_locale));
        }

        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        PendingIntent pendingIntent = PendingIntent.getActivity(context, notificationId, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        return notificationBuilder
                .buildBackgroundNotification(pendingIntent,
                        getString(R.string.background_notification),
                        null,
                        R.drawable.ic_notification_updownload)
                .build();
    }

    @Override
    public void onDestroy() {
        // The reference is dropped before the base teardown cancels the timer and unregisters the
        // receiver.
        remoteController = null;
        super.onDestroy();
    }
}
