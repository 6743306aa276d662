package com.pridalio.android.push.listener;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Map;

@Deprecated
public interface LegacyPushListener extends PushListener {

    /**
     * 단말에 메시지를 받았을 때 수신을 리스너.
     *
     * @param context Context
     * @param pushInfo LegacyPushInfo 객체
     */
    @Deprecated
    void onReceive(@NonNull Context context, @NonNull LegacyPushInfo pushInfo);

    @Deprecated
    class LegacyPushInfo {

        @NonNull
        private Intent intent;
        @NonNull
        private CharSequence text;
        private int notificationId;
        @NonNull
        private String channel;
        @NonNull
        private Map<String, String> data;

        /**
         * LegacyPushInfo 생성자.
         *
         * @param intent 푸시 발생 시 launch 될 액티비티의 인텐트
         * @param text   푸시와 함께 수신한 메시지
         * @param notificationId 푸시 발생 시 생성된 노티피케이션 Id
         * @param channelId 푸시 발생 시 생성된 노티피케이션 채널 id
         * @param data 푸시 발생 시 전달된 추가 정보
         */
        public LegacyPushInfo(@NonNull Intent intent, @NonNull CharSequence text, int notificationId,
                              @Nullable String channelId, @NonNull Map<String, String> data) {
            this.intent = intent;
            this.text = text;
            this.notificationId = notificationId;
            // Stored as given, so channel can be null even though the field is marked NonNull.
            this.channel = channelId;
            this.data = data;
        }

        @NonNull
        public Intent getIntent() {
            return intent;
        }

        @NonNull
        public CharSequence getText() {
            return text;
        }

        public int getNotificationId() {
            return notificationId;
        }

        @Nullable
        public String getChannel() {
            return channel;
        }

        @NonNull
        public Map<String, String> getData() {
            return data;
        }


    }
}
