/*
 * Handles a reply button. It cancels the notification, reads the typed RemoteInput text using the
 * key stored in REPLY_INPUT_ID, and reports a PushAction carrying that text to listeners, even
 * when the text is null. When text exists and a DEPRECATED_RECEIVE_ACTION listener is registered,
 * it also builds a LegacyPushInfo from the intent's extras and calls that listener on the main
 * thread. It does not call the base handle, so no close-dialogs broadcast is sent.
 */
package com.pridalio.android.push.notification.action;

import android.app.RemoteInput;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationManagerCompat;

import com.pridalio.android.common.ThreadUtil;
import com.pridalio.android.push.PushLog;
import com.pridalio.android.push.listener.LegacyPushListener;
import com.pridalio.android.push.listener.PushAction;
import com.pridalio.android.push.listener.PushListener;
import com.pridalio.android.push.listener.PushListenerRegistry;

import java.util.HashMap;
import java.util.Map;

public class ReplyAction extends NotificationActionHandler {

    private static final String TAG = "b";

    @Nullable
    private CharSequence getReplyText(@NonNull NotificationActionIntent intent) {
        // Below API 20 this returns null without reading any results, so the reply is reported
        // with null text.
        if (Build.VERSION.SDK_INT < 20) {
            return null;
        }
        String resultKey = intent.getParameter(NotificationActionIntent.IntentParameter.REPLY_INPUT_ID);
        if (resultKey == null) {
            PushLog.debug(TAG, "Input id is null.");
            return null;
        }

        // Results are read from the delivered intent, using the UUID key that ButtonActionsBuilder
        // set for this button.
        Bundle results = RemoteInput.getResultsFromIntent(intent);
        if (results == null) {
            PushLog.debug(TAG, "Bundle in RemoteInput is null.");
            return null;
        }

        // Null when the results hold nothing under that key.
        return results.getCharSequence(resultKey);
    }

    private void sendReplyResult(@NonNull NotificationActionIntent intent,
                                 @Nullable CharSequence userText) {
        PushAction.Builder actionBuilder = PushAction.builder(intent.getActionType())
                .setNotificationId(intent.getNotificationId())
                .setNotificationChannel(intent.getChannelId())
                .setMessage(intent.getMessage())
                .setUserText(userText);
        PushListenerRegistry.getInstance().notifyAction(actionBuilder.build());
    }

    @Override
    public void handle(@NonNull final Context context,
                       @NonNull NotificationActionIntent intent) {
        NotificationManagerCompat.from(context).cancel(intent.getNotificationId());
        CharSequence replyText = getReplyText(intent);
        // Listeners are notified before the null check below, so a reply with no text still
        // reaches them.
        sendReplyResult(intent, replyText);

        if (replyText == null) {
            PushLog.debug(TAG, "UserText is null.");
            return;
        }

        final PushListener listener = PushListenerRegistry.getInstance().getListener(PushListener.Type.DEPRECATED_RECEIVE_ACTION);
        if (listener != null) {
            final Map<String, String> customData = new HashMap<>();

            // Every non-null extra is turned into a string via toString for the legacy custom
            // data. This includes the SDK's own keys, such as the action type and the message.
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                for (String k : bundle.keySet()) {
                    Object v = bundle.get(k);
                    if (v != null) {
                        customData.put(k, v.toString());
                    }
                }
            }

            final LegacyPushListener.LegacyPushInfo info =
                    new LegacyPushListener.LegacyPushInfo(
                            intent,
                            replyText,
                            intent.getNotificationId(),
                            intent.getChannelId(),
                            customData);

            // The listener runs later on the main thread; context, info and listener are final so
            // the Runnable can capture them.
            ThreadUtil.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    ((LegacyPushListener) listener).onReceive(context, info);
                }
            });
        }
    }
}
