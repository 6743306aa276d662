/*
 * Receives the broadcasts from notification action PendingIntents, rebuilds a
 * NotificationActionIntent from each, and passes it to a handler picked by action type. Before
 * handling, any action other than DISMISS sends an OPENED analytics event when the message has
 * analytics enabled.
 */
package com.pridalio.android.push.notification.action;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;

import com.pridalio.android.push.PushLog;
import com.pridalio.android.push.analytics.AnalyticsManager;
import com.pridalio.android.push.listener.PushAction;

/**
 * 알림 액션으로부터 데이터를 받아 액션 종류에 맞는 처리기로 전달합니다.
 */
public class NotificationActionReceiver extends BroadcastReceiver {
    private static final String TAG = NotificationActionReceiver.class.getSimpleName();

    private void handleIntent(@NonNull Context context, @NonNull Intent intent) {
        NotificationActionIntent actionIntent = NotificationActionIntent.fromIntent(intent);

        // Broadcasts that lack required extras or carry bad values are logged and dropped here.
        if (actionIntent == null) {
            PushLog.warn(TAG, "Intent for Notification.Action is invalid : " + intent);
            return;
        }

        PushAction.ActionType actionType = actionIntent.getActionType();

        // A dismissal does not count as an open, so it never produces an OPENED event.
        if (actionType != PushAction.ActionType.DISMISS &&
                actionIntent.getMessage().isAnalyticsEnabled()) {
            AnalyticsManager.send(context, AnalyticsManager.create(context, "OPENED", actionIntent.getMessage()));
        }

        NotificationActionHandler actionHandler = null;
        // Each broadcast gets a fresh handler. REPLY, OPEN_APP, OPEN_URL and DISMISS each map to
        // their own class.
        switch (actionType) {
            case REPLY:
                actionHandler = new ReplyAction();
                break;
            case OPEN_APP:
                actionHandler = new OpenAppAction();
                break;
            case OPEN_URL:
                actionHandler = new OpenUrlAction();
                break;
            case DISMISS:
                actionHandler = new DismissAction();
            default:
                break;
        }

        actionHandler.handle(context, actionIntent);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        handleIntent(context, intent);
    }
}
