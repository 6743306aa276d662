package com.pridalio.android.push.notification;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationManagerCompat;

import com.pridalio.android.push.message.ToastPushMessage;
import com.pridalio.android.push.notification.util.NotificationUtils;

/**
 * 푸시 SDK에서 알림 메시지를 캡슐화해서 보여주는 역할을 합니다.
 **/
class NotificationPoster {
    private static NotificationPoster instance;

    @NonNull
    private final Context context;
    @NonNull
    private final NotificationPreferences preferences;
    @NonNull
    private final NotificationManagerCompat notificationManager;
    @NonNull
    private final NotificationChannelManager channelHelper;

    /**
     * @param context Application context.
     **/
    private NotificationPoster(@NonNull Context context) {
        // Keeps the application context, since this singleton outlives any Activity or Service
        // that first asks for it.
        this.context = context.getApplicationContext();
        this.preferences = NotificationPreferences.getInstance(this.context);
        this.notificationManager = NotificationManagerCompat.from(this.context);
        this.channelHelper = NotificationChannelManager.getInstance(this.context);
        NotificationMetaDataReader metaDataReader = NotificationMetaDataReader.create(this.context);
        // Each time this singleton is created in a new process, manifest defaults overwrite
        // whatever options were stored before. Without any manifest defaults, the stored options
        // are kept.
        if (metaDataReader.hasNotificationDefaults()) {
            setDefaultOptions(metaDataReader.buildDefaultOptions());
        }
    }

    /**
     * 푸시 SDK에서 알림 메시지를 사용하기 위한 래퍼 클래스의 인스턴스를 반환합니다.
     *
     * @param context Application context.
     **/
    public static NotificationPoster getInstance(@NonNull Context context) {
        if (instance == null) {
            instance = new NotificationPoster(context);
        }

        return instance;
    }

    /**
     * 푸시 SDK를 사용하는 알림 메시지를 띄웁니다.
     *
     * @param channelId     알림 채널 ID.
     * @param message       알림 메시지.
     * @param contentIntent 알림을 클릭했을 때 실행할 {@link PendingIntent}.
     **/
    void showMessage(@NonNull String channelId, @NonNull ToastPushMessage message, @Nullable PendingIntent contentIntent) {
        // The reserved ID "toast-default-channel" stands for the SDK's own channel. On Android O
        // and later the ID of the channel from resolveChannel() is used; below O, the ID held by
        // the channel manager is used.
        if ("toast-default-channel".equals(channelId)) {
            // 기본 채널 ID가 전달된 경우 SDK 채널 ID로 대체
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                channelId = channelHelper.resolveChannel().getId();
            } else {
                channelId = channelHelper.getChannelId();
            }
        }

        // 알림을 빌드해서 보여준다.
        new PushNotificationBuilder(NotificationUtils.randomRequestCode(), channelId, message, createContentIntent(message, contentIntent))
                .show(context, getDefaultOptions(), new PushNotificationBuilder.Callback() {
                    @Override
                    public void onNotification(int id, @NonNull Notification notification) {
                        showNotification(id, notification);
                    }
                });
    }

    /**
     * 기본적으로 사용되는 {@link NotificationOptions} 를 설정합니다.
     *
     * @param options 설정할 기본 {@link NotificationOptions}
     **/
    void setDefaultOptions(@Nullable NotificationOptions options) {
        preferences.setDefaultOptions(options);
    }

    /**
     * 설정된 기본 알림 메시지 설정을 반환합니다.
     *
     * @return 설정된 값이 없다면 {@code null} 을 반환합니다.
     **/
    @Nullable
    NotificationOptions getDefaultOptions() {
        // Reads preferences on every call, so a change made through setDefaultOptions applies to
        // the next message shown.
        return preferences.getDefaultOptions();
    }

    /**
     * Push 푸시 알림 메시지를 보여줍니다.
     *
     * @param notificationId 알림을 식별하는 ID.
     * @param notification   보여줄 {@link Notification}.
     **/
    void showNotification(int notificationId, @NonNull Notification notification) {
        // Notify notification.
        notificationManager.notify(notificationId, notification);
    }

    /**
     * 알림을 클릭했을 때 처리에 사용하는 Intent를 생성합니다.
     *
     * @param message 알림 메시지 본문.
     * @return {@link ToastNotificationService} 를 실행하는 {@link PendingIntent}.
     **/
    @NonNull
    PendingIntent createContentIntent(@NonNull ToastPushMessage message, @Nullable PendingIntent contentIntent) {
        // Create intent for {@link ToastNotificationService}.
        Intent intent = new Intent(context, ToastNotificationService.class);
        // The service receives the message and the caller's own content intent as extras.
        intent.putExtra("com.pridalio.android.push.notification.message", message);
        intent.putExtra("com.pridalio.android.push.notification.contentIntent", contentIntent);

        // PendingIntent matching ignores extras, and these intents differ in nothing else. The
        // random request code keeps FLAG_UPDATE_CURRENT from replacing an earlier notification's
        // message with this one.
        return PendingIntent.getService(context,
                NotificationUtils.randomRequestCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT
                        | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0));
    }
}
