package com.pridalio.android.push.notification;

import android.app.PendingIntent;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pridalio.android.push.message.ToastPushMessage;
import com.pridalio.android.push.notification.util.NotificationUtils;

/**
 * Provides access to the platform's notification system.
 */
public final class ToastNotifications {
    /**
     * Returns the currently in use default {@link NotificationOptions}.
     *
     * @param context the current context
     * @return default options if set, otherwise {@code null}
     */
    @Nullable
    public static NotificationOptions getDefaultOptions(@NonNull Context context) {
        // Reads whatever options the poster singleton currently holds, so the result is null until
        // options are set.
        return NotificationPoster.getInstance(context).getDefaultOptions();
    }

    /**
     * Creates and shows a notification containing the received message.
     *
     * @param context the current context
     * @param message the received message to use for creating a notification
     */
    public static void showNotification(@NonNull Context context, @NonNull ToastPushMessage message) {
        PendingIntent contentIntent = NotificationUtils.createLaunchPendingIntent(context);

        // The alias "toast-default-channel" is passed rather than a real id. findChannel in the
        // channel manager maps it to the stored generated channel id.
        NotificationPoster.getInstance(context).showMessage(
                "toast-default-channel",
                message,
                contentIntent
        );
    }
}
