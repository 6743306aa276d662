/*
 * Turns a push message's button list into notification actions, each firing a
 * NotificationActionIntent broadcast that carries the action type, notification id, channel and
 * message. Open-URL buttons add their link as a parameter. Reply buttons get a RemoteInput under a
 * fresh random key, stored as a parameter so ReplyAction can read the typed text back. Below API
 * 24 reply buttons are dropped, so the result can hold fewer actions than there are buttons.
 */
package com.pridalio.android.push.notification.action;

import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.core.app.RemoteInput;

import com.pridalio.android.push.listener.PushAction;
import com.pridalio.android.push.message.ButtonInfo;
import com.pridalio.android.push.message.ToastPushMessage;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.UUID;

public class ButtonActionsBuilder {
    /**
     * The caller's list is kept, not copied, and read on each buildActions call.
     */
    private List<ButtonInfo> buttons;

    public ButtonActionsBuilder(@NonNull List<ButtonInfo> buttonInfos) {
        buttons = buttonInfos;
    }

    /**
     * Returns a new list in button order, and an empty button list gives an empty list.
     * notificationId and channelId go into every intent so the handler can cancel that
     * notification.
     */
    public List<NotificationCompat.Action> buildActions(@NonNull Context context,
                                                              int notificationId,
                                                              @NonNull String channelId,
                                                              @NonNull ToastPushMessage message) {
        List<NotificationCompat.Action> actions = new ArrayList<>();

        for (ButtonInfo button : buttons) {
            ButtonInfo.ButtonType buttonType = button.getButtonType();
            NotificationActionIntent.IntentBuilder intentBuilder =
                    new NotificationActionIntent.IntentBuilder(context)
                            .setActionType(PushAction.ActionType.from(buttonType))
                            .setNotificationId(notificationId)
                            .setChannelId(channelId)
                            .setMessage(message);

            // Only OPEN_URL and REPLY need extra data. Every other type falls through to the plain
            // action built below, with no parameters.
            switch (buttonType) {
                case OPEN_URL:
                    intentBuilder.putParameter(NotificationActionIntent.IntentParameter.OPEN_URL_LINK, button.getLink());
                    break;
                case REPLY:
                    // 답장 버튼은 API 24 이상에서만 추가한다.
                    if (Build.VERSION.SDK_INT < 24) {
                        // continue skips the shared action creation at the end of the loop, so no
                        // button appears for this entry.
                        continue;
                    }

                    // A new UUID per call keeps reply keys distinct between buttons and
                    // notifications. The same string keys both the RemoteInput and the
                    // REPLY_INPUT_ID parameter, so the sender and ReplyAction agree.
                    String resultKey = UUID.randomUUID().toString();
                    intentBuilder.putParameter(NotificationActionIntent.IntentParameter.REPLY_INPUT_ID, resultKey);

                    RemoteInput remoteInput = new RemoteInput.Builder(resultKey)
                            .setLabel(button.getHint())
                            .build();
                    // Request code 0 is shared by every action. Each built intent carries its own
                    // random data URI, so the PendingIntents stay separate.
                    // Mutable, so the system can add the typed reply to the intent.
                    PendingIntent actionIntent = PendingIntent.getBroadcast(context, 0, intentBuilder.build(),
                            PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE : 0));
                    NotificationCompat.Action.Builder replyAction =
                            new NotificationCompat.Action.Builder(0, button.getName(), actionIntent);
                    replyAction.addRemoteInput(remoteInput);
                    // Lets the system offer generated reply choices for this input.
                    replyAction.setAllowGeneratedReplies(true);
                    actions.add(replyAction.build());
                    // The reply action is already added, so continue avoids adding a second, plain
                    // action for the same button.
                    continue;
                default:
                    break;
            }

            // Non-reply actions need no filled-in data, so they are immutable from API 23 (M) on.
            PendingIntent actionIntent = PendingIntent.getBroadcast(context, 0, intentBuilder.build(),
                    PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0));
            actions.add(new NotificationCompat.Action(0, button.getName(), actionIntent));
        }

        return actions;
    }

}
