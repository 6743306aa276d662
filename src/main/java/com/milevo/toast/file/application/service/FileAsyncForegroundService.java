/*
 * Runs file transfer work as a foreground service built on ForegroundService. It sets its own
 * notification id before the base onCreate posts the first notification. Its notification opens
 * the app's launch activity and shows the title and body from the last start intent, or a default
 * title when none was given.
 */
package com.milevo.toast.file.application.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.milevo.toast.file.R;
import com.milevo.toast.file.push.notification.NotificationBuilder;

public class FileAsyncForegroundService extends ForegroundService
{
    @Override
    public void onCreate() {
        // Must be set before super.onCreate(), because the base onCreate at once calls
        // createNotification and startForeground with this id; otherwise the base default of -1
        // would be used.
        notificationId = 87654321;
        super.onCreate();
    }

    @Override
    protected Notification createNotification() {
        Context context = getApplicationContext();
        // The builder is made once and reused for later refreshes; the base onDestroy sets it back
        // to null.
        if (notificationBuilder == null) {
            notificationBuilder = new NotificationBuilder(context, context.getString(R.string.app_name_locale));
        }

        // On the first call from onCreate no extras have been read yet, so the default string is
        // shown. The body is passed through as is and may be null.
        String notificationTitle = this.notificationTitle == null ? getString(R.string.background_notification) : this.notificationTitle;

        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        PendingIntent pendingIntent = PendingIntent.getActivity(context, notificationId, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        return notificationBuilder
                .buildFileAsyncNotification(pendingIntent, notificationTitle, notificationBody, R.drawable.ic_notification_updownload)
                .build();
    }
}
