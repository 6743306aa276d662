/*
 * Runs the steps for one received push message in a fixed order. It first queues a RECEIVED
 * analytics event, then passes the message and the foreground state to the receive listeners, and
 * last decides whether to show a notification.
 */
package com.pridalio.android.push;

import android.app.ActivityManager;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pridalio.android.push.analytics.AnalyticsManager;
import com.pridalio.android.push.listener.PushListenerRegistry;
import com.pridalio.android.push.message.ToastPushMessage;
import com.pridalio.android.push.notification.NotificationOptions;
import com.pridalio.android.push.notification.ToastNotifications;

/**
 * Handles a received push message: reports its receipt, tells the receive listener, and shows a
 * notification unless the app is in the foreground (and foreground notifications are off).
 */
public final class PushMessageHandler {

    private static final String TAG = "PushMessageHandler";

    private PushMessageHandler() {
    }

    public static void handleMessage(@NonNull Context context, @NonNull ToastPushMessage message, @Nullable String from) {
        PushLog.debug(TAG, "Message received from " + from);
        AnalyticsManager.send(context, AnalyticsManager.create(context, "RECEIVED", message));

        boolean foreground = isForeground();
        PushListenerRegistry.getInstance().notifyMessageReceived(message, foreground);

        NotificationOptions options = ToastNotifications.getDefaultOptions(context);
        // A notification is shown when the app is not in the foreground; in the foreground it is
        // shown only if default options exist and enable it, so foreground with null options shows
        // nothing.
        if (!foreground || (options != null && options.isForegroundEnabled())) {
            ToastNotifications.showNotification(context, message);
        }
    }

    private static boolean isForeground() {
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
        // getMyMemoryState fills in the importance of this process; only IMPORTANCE_FOREGROUND
        // counts, so any lower importance is treated as background.
        ActivityManager.getMyMemoryState(info);
        return info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
    }
}
