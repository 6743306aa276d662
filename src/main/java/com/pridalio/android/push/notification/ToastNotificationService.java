/*
 * Handles a tap on an SDK notification on the worker thread that IntentService provides. When the
 * extras carry a ToastPushMessage, it may send an "OPENED" analytics event, then notifies the
 * registered listeners, then tries to open the message's click action URL. Opening the URL ends
 * handling. Otherwise the PendingIntent stored in the extras is sent.
 */
package com.pridalio.android.push.notification;

import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

import androidx.annotation.Nullable;

import com.pridalio.android.common.StringUtil;
import com.pridalio.android.push.PushLog;
import com.pridalio.android.push.analytics.AnalyticsEvent;
import com.pridalio.android.push.analytics.AnalyticsManager;
import com.pridalio.android.push.listener.PushListenerRegistry;
import com.pridalio.android.push.message.ToastPushMessage;
import com.pridalio.android.push.notification.util.NotificationUtils;

/**
 * A background system service that notification pending intent is launched.
 */
public class ToastNotificationService extends IntentService {
    private static final String TAG = ToastNotificationService.class.getSimpleName();

    public ToastNotificationService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        // With no extras there is neither a message nor a content intent to act on.
        if (intent == null || intent.getExtras() == null) {
            PushLog.warn(TAG, "Failed to handle notification intent: intent or bundle is null");
            return;
        }

        Context context = getApplicationContext();
        Bundle data = intent.getExtras();

        // Any other Parcelable type, or a missing key, skips the message handling and goes on to
        // the content intent.
        Parcelable message = data.getParcelable("com.pridalio.android.push.notification.message");
        if (message instanceof ToastPushMessage) {
            ToastPushMessage pushMessage = (ToastPushMessage) message;

            if (pushMessage.isAnalyticsEnabled()) {
                AnalyticsEvent event = AnalyticsManager.create(context, "OPENED", pushMessage);

                // An invalid event is dropped without sending.
                if (event.isValid()) {
                    AnalyticsManager.send(context, event);
                }
            }

            // Listeners are notified whether or not analytics is enabled.
            PushListenerRegistry.getInstance().notifyMessageClick(pushMessage);

            String clickAction = pushMessage.getClickAction();
            if (!StringUtil.isNullOrEmpty(clickAction)) {
                // Opening the URL returns early, so the content intent is not sent.
                if (NotificationUtils.openUrl(context, clickAction)) {
                    return;
                }
                // Falls back to the content intent when the url can not be opened
                PushLog.warn(TAG, "Failed to open url: " + clickAction);
            }
        }

        Parcelable contentIntent = data.getParcelable("com.pridalio.android.push.notification.contentIntent");
        // Reached when there is no message, no click action, or the URL could not be opened.
        // Nothing happens unless the extra is a PendingIntent.
        if (contentIntent instanceof PendingIntent) {
            try {
                ((PendingIntent) contentIntent).send();
            } catch (PendingIntent.CanceledException e) {
                // Thrown when the PendingIntent was cancelled; the error is only logged.
                PushLog.error(TAG, "Failed to send pending intent for notification", e);
            }
        }
    }
}
