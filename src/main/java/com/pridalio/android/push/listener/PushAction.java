/*
 * Holds a user action taken on a notification. Instances are created only through Builder, where
 * the action type is fixed at construction and the other fields are set optionally. The private
 * constructor requires a channel and a message, so build() throws IllegalArgumentException when
 * either is missing. ActionType.from converts a string or a ButtonType into one of the four
 * constants by exact name.
 */
package com.pridalio.android.push.listener;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pridalio.android.push.message.ButtonInfo.ButtonType;
import com.pridalio.android.push.message.ToastPushMessage;

/**
 * 알림에 설정된 사용자 액션을 감지했을 때 사용하는 클래스이다.
 */
public class PushAction {

    @NonNull private final ActionType type;
    @NonNull private final String notificationChannel;
    @NonNull private final ToastPushMessage message;

    /**
     * Stays 0 if the builder never set an id.
     */
    private int notificationId;
    /**
     * Set only through Builder.setUserText; otherwise null.
     */
    @Nullable private CharSequence userText;

    @NonNull
    public ActionType getType() {
        return type;
    }

    @NonNull
    public String getNotificationChannel() {
        return notificationChannel;
    }

    @NonNull
    public ToastPushMessage getMessage() {
        return message;
    }

    public int getNotificationId() {
        return notificationId;
    }

    @Nullable
    public CharSequence getUserText() {
        return userText;
    }

    @NonNull
    @Override
    public String toString() {
        return "PushAction{" +
                "actionType='" + type.name() + '\'' +
                ", notificationId=" + notificationId +
                ", notificationChannel='" + notificationChannel + '\'' +
                ", message=" + message.toString() +
                ", userText=" + userText +
                '}';
    }

    public enum ActionType {
        /**
         * 텍스트 답장 버튼을 클릭함
         */
        REPLY,
        /**
         * 앱 열기 버튼을 클릭함
         */
        OPEN_APP,
        /**
         * 링크 열기 버튼을 클릭함
         */
        OPEN_URL,
        /**
         * 닫기 버튼을 클릭함
         */
        DISMISS;

        @NonNull
        public static ActionType from(@Nullable String type) {
            // Null and empty strings are rejected first. valueOf then matches names
            // case-sensitively and throws IllegalArgumentException for anything else; for example,
            // "reply" fails while "REPLY" works.
            if (TextUtils.isEmpty(type)) {
                throw new IllegalArgumentException("ActionType can not be null or empty.");
            }
            return ActionType.valueOf(type);
        }

        @NonNull
        public static ActionType from(@NonNull ButtonType type) {
            // UNKNOWN is rejected outright. Any other button type goes through from(String) by
            // name, so a name outside the four constants also throws.
            if (type == ButtonType.UNKNOWN) {
                throw new IllegalArgumentException(type.name() + "is not support action type.");
            }
            return ActionType.from(type.name());
        }
    }

    /**
     * The setters accept null, and validation is left to build().
     */
    public static class Builder {
        @NonNull private final ActionType type;
        @Nullable private String notificationChannel;
        private @Nullable
        ToastPushMessage message;

        private int notificationId;
        private @Nullable
        CharSequence userText;

        public Builder(@NonNull ActionType type) {
            this.type = type;
        }

        @NonNull
        public PushAction build() {
            return new PushAction(this);
        }

        @NonNull
        public Builder setMessage(@Nullable ToastPushMessage message) {
            this.message = message;
            return this;
        }

        @NonNull
        public Builder setNotificationChannel(@Nullable String notificationChannel) {
            this.notificationChannel = notificationChannel;
            return this;
        }

        @NonNull
        public Builder setNotificationId(int notificationId) {
            this.notificationId = notificationId;
            return this;
        }

        @NonNull
        public Builder setUserText(@Nullable CharSequence userText) {
            this.userText = userText;
            return this;
        }

    }

    @NonNull
    public static Builder builder(@NonNull ActionType actionType) {
        return new Builder(actionType);
    }

    private PushAction(@NonNull Builder builder) {
        // For example, builder(OPEN_APP).setMessage(m).build() with no channel set throws here.
        if (builder.notificationChannel == null || builder.message == null) {
            throw new IllegalArgumentException("notificationChannel and message can not bil null.");
        }

        this.type = builder.type;
        this.notificationId = builder.notificationId;
        this.notificationChannel = builder.notificationChannel;
        this.message = builder.message;
        this.userText = builder.userText;
    }
}
