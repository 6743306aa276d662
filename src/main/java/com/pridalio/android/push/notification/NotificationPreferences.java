package com.pridalio.android.push.notification;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pridalio.android.push.PushLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the SDK's default channel ID, channel name and notification options in one private
 * SharedPreferences file shared by the whole process.
 */
class NotificationPreferences {
    private static NotificationPreferences instance;

    @NonNull
    private SharedPreferences preferences;

    private NotificationPreferences(@NonNull Context context) {
        preferences = context.getSharedPreferences("com.pridalio.Notification.Preferences", Context.MODE_PRIVATE);
    }

    /**
     * Synchronized so concurrent first calls create a single instance; later calls ignore the
     * context they pass.
     */
    static synchronized NotificationPreferences getInstance(@NonNull Context context) {
        if (instance == null) {
            instance = new NotificationPreferences(context);
        }

        return instance;
    }

    /**
     * 채널 ID를 반환합니다.
     *
     * @return 설정된 채널 ID. 설정된 값이 없다면 {@code null} 을 반환합니다.
     **/
    @Nullable
    String getDefaultChannelId() {
        return preferences.getString("default-channel-id", null);
    }

    /**
     * 전역 알림 메시지 옵션을 저장합니다.
     *
     * @param options 지정된 알림 메시지 옵션. {@code null} 을 할당하면 설정이 삭제됩니다.
     **/
    void setDefaultOptions(@Nullable NotificationOptions options) {
        SharedPreferences.Editor editor = preferences.edit();

        if (options != null) {
            try {
                // Options are stored as their JSON text. If serialization throws, nothing is put
                // and the earlier stored value stays.
                editor.putString("default-options", options.toJson().toString());
            } catch (JSONException ex) {
                PushLog.error("NotificationPreferences", "Failed to set default notification options", ex);
            }
        } else {
            editor.remove("default-options");
        }

        // apply() writes to disk in the background, but the getters see the new value at once.
        editor.apply();
    }

    /**
     * 채널 ID를 설정합니다.
     *
     * @param channel 설정할 채널 ID. {@code null} 값을 지정할 수 있습니다.
     **/
    void setDefaultChannelId(@Nullable String channel) {
        SharedPreferences.Editor editor = preferences.edit();
        // Passing null removes the key, so getDefaultChannelId() returns null afterwards.
        editor.putString("default-channel-id", channel);
        editor.apply();
    }

    /**
     * SDK 채널의 이름을 반환합니다.
     *
     * @return 설정된 채널 이름. 설정된 값이 없다면 {@code null} 을 반환합니다.
     **/
    @Nullable
    String getDefaultChannelName() {
        return preferences.getString("default-channel-name", null);
    }

    /**
     * SDK 채널의 이름을 설정합니다.
     *
     * @param name 설정할 채널 이름. {@code null} 값을 지정할 수 있습니다.
     **/
    void setDefaultChannelName(@Nullable String name) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("default-channel-name", name);
        editor.apply();
    }

    /**
     * 전역 알림 메시지 옵션을 반환합니다.
     *
     * @return 설정된 기본 알림 메시지 옵션이 없으면 {@code null} 을 반환합니다.
     * @see NotificationPreferences#setDefaultOptions(NotificationOptions)
     **/
    @Nullable
    NotificationOptions getDefaultOptions() {
        String json = preferences.getString("default-options", null);
        if (json == null) {
            return null;
        }

        try {
            // Stored JSON that cannot be parsed is logged and reported as null; the stored text
            // itself is not removed.
            return new NotificationOptions(new JSONObject(json));
        } catch (JSONException ex) {
            PushLog.error("NotificationPreferences", "Failed to get default notification options", ex);
        }

        return null;
    }
}
