/*
 * Default handling for a notification action. It cancels the tapped notification by id and
 * broadcasts ACTION_CLOSE_SYSTEM_DIALOGS to collapse the system panels. It then reports a
 * PushAction, built from the intent's type, id, channel and message, to registered listeners.
 * Subclasses that call super first get these steps before their own work.
 */
package com.pridalio.android.push.notification.action;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationManagerCompat;

import com.pridalio.android.push.listener.PushAction;
import com.pridalio.android.push.listener.PushListenerRegistry;

public class NotificationActionHandler {
    public void handle(@NonNull final Context context,
                       @NonNull final NotificationActionIntent intent) {

        NotificationManagerCompat.from(context).cancel(intent.getNotificationId());
        context.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));

        PushAction.Builder actionBuilder = PushAction.builder(intent.getActionType())
                .setNotificationId(intent.getNotificationId())
                .setNotificationChannel(intent.getChannelId())
                .setMessage(intent.getMessage());
        PushListenerRegistry.getInstance().notifyAction(actionBuilder.build());


    }
}
