/*
 * An explicit broadcast Intent that carries one notification action's type, notification id,
 * channel id, message and optional string parameters. IntentBuilder fills it when the notification
 * is built. fromIntent rebuilds it from the received broadcast by reading back the same extra keys
 * that populateExtras writes, so the two must stay in step. Each instance gets a random data URI,
 * which keeps PendingIntents that share a request code apart.
 */
package com.pridalio.android.push.notification.action;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pridalio.android.push.PushLog;
import com.pridalio.android.push.listener.PushAction;
import com.pridalio.android.push.message.ToastPushMessage;

import java.util.EnumMap;
import java.util.Map;
import java.util.UUID;

class NotificationActionIntent extends Intent {
    private static final String TAG = NotificationActionIntent.class.getSimpleName();
    private final PushAction.ActionType actionType;

    private final int notificationId;

    @NonNull
    private final String channelId;
    @NonNull
    private final ToastPushMessage message;
    @NonNull
    private final EnumMap<IntentParameter, String> parameters;

    /**
     * 전달된 빌더 객체로부터 새로운 {@link NotificationActionIntent} 클래스의 객체를 생성합니다.
     *
     * @param builder {@link IntentBuilder}
     **/
    private NotificationActionIntent(IntentBuilder builder) {
        // Targets the receiver class directly, so the broadcast goes only to that component.
        super(builder.context, NotificationActionReceiver.class);

        actionType = builder.actionType;
        notificationId = builder.notificationId;
        channelId = builder.channelId;
        message = builder.message;
        // The builder's map is taken as is. Later putParameter calls on the same builder would
        // change this intent's parameters too.
        parameters = builder.parameters;

        populateExtras();
    }

    /**
     * 전달된 파라미터 객체로부터 새로운 {@link NotificationActionIntent} 클래스의 객체를 생성합니다.
     *
     * @param intent        전달된 {@link Intent} 객체
     * @param actionType    전달된 액션 타입
     * @param notificationId    전달된 알림 ID
     * @param channelId channelId
     * @param message       전달된 {@link ToastPushMessage} 객체
     * @param parameters    전달된 {@link IntentParameter} 값
     **/
    private NotificationActionIntent(@NonNull Intent intent,
                                     PushAction.ActionType actionType,
                                     int notificationId,
                                     @NonNull String channelId,
                                     @NonNull ToastPushMessage message,
                                     @NonNull EnumMap<IntentParameter, String> parameters) {
        // Copies the received intent, so data the system added on delivery stays on this object,
        // such as the reply input read by ReplyAction.
        super(intent);

        this.actionType = actionType;
        this.notificationId = notificationId;
        this.channelId = channelId;
        this.message = message;
        this.parameters = parameters;

        // Writes the extras again from the parsed values and sets a new random data URI on the
        // copy.
        populateExtras();
    }

    /**
     * Parameter extras are keyed by the enum constant's name, e.g. OPEN_URL_LINK, which is exactly
     * what fromIntent checks for.
     */
    private void populateExtras() {
        putExtra("toast.push.action.type", actionType.toString());
        putExtra("toast.push.action.notification.id", notificationId);
        putExtra("toast.push.action.notification.channel", channelId);
        putExtra("toast.push.action.message", message);

        for (Map.Entry<IntentParameter, String> entry : parameters.entrySet()) {
            putExtra(entry.getKey().toString(), entry.getValue());
        }

        // 고유한 data URI로 PendingIntent가 서로 구분되도록 한다.
        Uri dataUri = new Uri.Builder()
                .scheme("notification")
                .authority("action")
                .appendQueryParameter("uuid", UUID.randomUUID().toString())
                .build();
        setData(dataUri);
    }

    @NonNull
    PushAction.ActionType getActionType() {
        return actionType;
    }

    @Nullable
    String getParameter(IntentParameter parameter) {
        // Returns null when the parameter was never put, e.g. REPLY_INPUT_ID on an open-URL
        // action.
        return parameters.get(parameter);
    }

    int getNotificationId() {
        return notificationId;
    }

    @NonNull
    String getChannelId() {
        return channelId;
    }

    @NonNull
    ToastPushMessage getMessage() {
        return message;
    }

    /**
     * {@link NotificationActionIntent} 객체를 생성하는 빌더.
     **/
    static class IntentBuilder {
        private Context context;
        private int notificationId;

        private PushAction.ActionType actionType;
        private ToastPushMessage message;
        private EnumMap<IntentParameter, String> parameters;
        private String channelId;

        /**
         * Parameters start empty. build does no checking, so fields never set stay 0 or null.
         */
        IntentBuilder(@NonNull Context context) {
            this.context = context;
            this.parameters = new EnumMap<>(IntentParameter.class);
        }

        IntentBuilder setNotificationId(int id) {
            this.notificationId = id;
            return this;
        }

        IntentBuilder setActionType(PushAction.ActionType actionType) {
            this.actionType = actionType;
            return this;
        }

        IntentBuilder setMessage(ToastPushMessage message) {
            this.message = message;
            return this;
        }

        IntentBuilder putParameter(IntentParameter parameter, String value) {
            this.parameters.put(parameter, value);
            return this;
        }

        IntentBuilder setChannelId(String channelId) {
            this.channelId = channelId;
            return this;
        }

        /**
         * Each call makes a new intent with its own random data URI, but every intent shares this
         * builder's parameter map.
         */
        NotificationActionIntent build() {
            return new NotificationActionIntent(this);
        }
    }

    @Nullable
    public static NotificationActionIntent fromIntent(@NonNull Intent intent) {
        // All four core extras must be present; otherwise the intent was not produced by
        // populateExtras and null is returned.
        if (!intent.hasExtra("toast.push.action.type") ||
                !intent.hasExtra("toast.push.action.notification.id") ||
                !intent.hasExtra("toast.push.action.notification.channel") ||
                !intent.hasExtra("toast.push.action.message")) {
            return null;
        }

        PushAction.ActionType actionType = PushAction.ActionType.from(intent.getStringExtra("toast.push.action.type"));
        // The -1 default makes a missing or wrong-typed id fail the check below, while id 0
        // passes.
        int notificationId = intent.getIntExtra("toast.push.action.notification.id", -1);
        if (notificationId < 0) {
            PushLog.debug(TAG, "notification id MUST be positive");
            return null;
        }
        String channelId = intent.getStringExtra("toast.push.action.notification.channel");
        // A null or empty channel id is rejected.
        if (TextUtils.isEmpty(channelId)) {
            return null;
        }

        Parcelable parcelableExtra = intent.getParcelableExtra("toast.push.action.message");
        // instanceof also rejects null, so a missing or foreign parcelable leads to null.
        if (!(parcelableExtra instanceof ToastPushMessage)) {
            return null;
        }
        ToastPushMessage message = (ToastPushMessage) parcelableExtra;

        EnumMap<IntentParameter, String> parameters = new EnumMap<>(IntentParameter.class);
        // Only parameters present as extras are copied, so getParameter returns null for absent
        // ones.
        for (IntentParameter key : IntentParameter.values()) {
            if (intent.hasExtra(key.toString())) {
                parameters.put(key, intent.getStringExtra(key.toString()));
            }
        }

        return new NotificationActionIntent(intent, actionType, notificationId, channelId, message, parameters);
    }

    /**
     * Constant names double as extra keys, so renaming one breaks reading intents already handed
     * out in PendingIntents.
     */
    protected static enum IntentParameter {
        REPLY_INPUT_ID,
        OPEN_URL_LINK
    }

}
