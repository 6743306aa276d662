/*
 * Runs as the foreground service for auto upload and builds its notification from the base class's
 * title and body. When those are missing, it uses the latest count event delivered by intent.
 */
package com.milevo.toast.file.updownload.autoupload;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.milevo.toast.file.R;
import com.milevo.toast.file.application.service.ForegroundService;
import com.milevo.toast.file.push.notification.NotificationBuilder;
import com.milevo.toast.file.updownload.event.autoupload.AutoUploadCountEvent;

/**
 * Foreground service kept while auto upload runs. Its notification shows the progress carried by
 * the AutoUploadCountEvent under ARG_AUTO_UPLOAD_COUNT_EVENT.
 */
public class AutoUploadService extends ForegroundService {
    private AutoUploadCountEvent countEvent;

    @Override
    public void onCreate() {
        // Assigned before super.onCreate so the base class's creation steps already see this id;
        // it is also the request code of the notification's PendingIntent.
        notificationId = 87654322;
        super.onCreate();
    }

    @Override
    protected void readNotificationExtras(Intent intent) {
        super.readNotificationExtras(intent);
        // An intent without the extra leaves the previous event in place, so the progress text
        // persists across intents that don't carry it.
        if (intent != null && intent.hasExtra("ARG_AUTO_UPLOAD_COUNT_EVENT")) {
            countEvent = intent.getParcelableExtra("ARG_AUTO_UPLOAD_COUNT_EVENT");
        }
    }

    @Override
    protected Notification createNotification() {
        Context context = getApplicationContext();
        if (notificationBuilder == null) {
            notificationBuilder = new NotificationBuilder(context, context.getString(R.string.app_name_locale));
        }
        // Explicit text always wins. The progress line, for example formatted with currentPosition
        // 3 and totalCount 10, is used only when no body was set, and the body stays null if
        // neither is present.
        String title = notificationTitle != null ? notificationTitle : getString(R.string.auto_upload_notification_title);
        String body = notificationBody;
        if (body == null && countEvent != null) {
            body = getString(R.string.auto_upload_notification_progress, countEvent.currentPosition, countEvent.totalCount);
        }
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        PendingIntent pendingIntent = PendingIntent.getActivity(context, notificationId, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        return notificationBuilder
                .buildBackgroundNotification(pendingIntent, title, body, R.drawable.ic_notification_updownload)
                .build();
    }
}
