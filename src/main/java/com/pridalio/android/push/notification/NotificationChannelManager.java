/*
 * Manages a single notification channel for the SDK on Android 8.0 and later, with an id that is
 * generated once and stored in NotificationPreferences. resolveChannel ties the pieces together:
 * it reads the stored id, name and default options, looks the channel up through the system
 * NotificationManager, and then creates it, replaces it under a fresh id, or renames it. Lookups
 * map the alias "toast-default-channel" to the stored id. Create and delete refuse that alias and
 * "miscellaneous". getInstance creates one shared instance lazily.
 */
package com.pridalio.android.push.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import java.util.Arrays;
import java.util.UUID;

import com.pridalio.android.common.ObjectUtil;
import com.pridalio.android.common.StringUtil;
import com.pridalio.android.push.PushLog;
import com.pridalio.android.push.notification.util.NotificationUtils;

/**
 * Manages notification channels.
 */
class NotificationChannelManager {
    @NonNull
    private final Context appContext;
    @NonNull
    private final NotificationPreferences store;
    /**
     * Null when the system service is unavailable; createChannel, deleteChannel and findChannel
     * check it and log before doing anything.
     */
    @Nullable
    private final NotificationManager notificationManager;

    /**
     * Created on the first getInstance call and returned to every later caller, whatever context
     * they pass.
     */
    private static NotificationChannelManager sInstance;

    private NotificationChannelManager(@NonNull Context context) {
        // Only the application context is kept, so the shared instance never holds the caller's
        // context.
        this.appContext = context.getApplicationContext();

        this.store = NotificationPreferences.getInstance(appContext);
        this.notificationManager = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);

        if (notificationManager == null) {
            PushLog.warn("NotificationChannelManager", "NotificationChannelManager is not a supported system service.");
        }

        // A default channel name from the app's metadata, when present, is written to the store
        // and overrides any name saved earlier.
        NotificationMetaDataReader metaDataReader = NotificationMetaDataReader.create(appContext);
        if (metaDataReader.getDefaultChannelName() != null) {
            setChannelId(metaDataReader.getDefaultChannelName());
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    @NonNull
    private NotificationChannel buildChannel(@NonNull String channelId, @NonNull String channelName, @Nullable NotificationOptions options) {
        // Missing options fall back to the builder defaults: PRIORITY_HIGH with badges enabled.
        if (options == null) {
            options = NotificationOptions.createDefault();
        }

        NotificationChannel channel = new NotificationChannel(
                channelId,
                channelName,
                NotificationUtils.toChannelImportance(options.getPriority())
        );

        channel.enableLights(true);
        channel.enableVibration(true);
        channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
        // A badge is set only when the options allow it and the new channel reports that it can
        // show one.
        if (options.isBadgeEnabled() && channel.canShowBadge()) {
            channel.setShowBadge(true);
        }

        // Integer.MIN_VALUE marks an unset light color, so the channel keeps the system default.
        int color = options.getLightColor();
        if (color != Integer.MIN_VALUE) {
            channel.setLightColor(color);
        }
        long[] vibratePattern = options.getVibratePattern();
        if (vibratePattern != null) {
            channel.setVibrationPattern(vibratePattern);
        }
        Uri sound = options.getSound();
        if (sound != null) {
            channel.setSound(sound, new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                    .build());
        }

        // The boolean result is not checked, so the channel object is returned even when
        // registration was refused.
        createChannel(channel);

        return channel;
    }

    static NotificationChannelManager getInstance(@NonNull Context context) {
        if (sInstance == null) {
            sInstance = new NotificationChannelManager(context);
        }
        return sInstance;
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private boolean createChannel(@NonNull NotificationChannel channel) {
        if (notificationManager == null) {
            PushLog.warn("NotificationChannelManager", "NotificationChannelManager is not a supported system service.");
            return false;
        }

        String channelId = channel.getId();

        // The platform's "miscellaneous" id and the SDK alias are refused, so neither is ever
        // created under this class.
        if (channelId.equals("miscellaneous")
                || channelId.equals("toast-default-channel")) {
            PushLog.warn("NotificationChannelManager", "Can not create channel with default channel id.");
            return false;
        } else if (ObjectUtil.areEqual(channel, findChannel(channelId))) {
            PushLog.debug("NotificationChannelManager", "\"" + channelId + "\" channel already exists. Some properties may not be changed. e.g. sound, vibrate pattern, light color, ...");
        }

        notificationManager.createNotificationChannel(channel);
        PushLog.info("NotificationChannelManager", "\"" + channelId + "\" channel has been created.");

        return true;
    }

    /**
     * Returns true when the options differ from the live channel in importance, a light color that
     * is set, the vibration pattern, or a sound that is set. Example: options at PRIORITY_HIGH
     * against a channel whose importance came from PRIORITY_DEFAULT return true at the first
     * check.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    private boolean needsUpdate(@NonNull NotificationChannel channel, @NonNull NotificationOptions options) {
        if (channel.getImportance() != NotificationUtils.toChannelImportance(options.getPriority())) {
            return true;
        }

        int color = options.getLightColor();
        if (color != Integer.MIN_VALUE && channel.getLightColor() != color) {
            return true;
        }

        // Arrays.equals treats two nulls as equal, but a channel that has a pattern still differs
        // from options that have none.
        if (!Arrays.equals(channel.getVibrationPattern(), options.getVibratePattern())) {
            return true;
        }

        Uri sound = options.getSound();
        // An unset sound never forces an update by itself.
        return sound != null && !ObjectUtil.areEqual(channel.getSound(), sound);
    }

    @NonNull
    private String getChannelName() {
        // Falls back to the app name and saves it, so later calls read the same name from the
        // store.
        @Nullable String channelName = store.getDefaultChannelName();

        if (channelName == null) {
            channelName = NotificationUtils.getAppName(appContext);
            store.setDefaultChannelName(channelName);
        }

        return channelName;
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private void deleteChannel(@Nullable String channelId) {
        if (notificationManager == null) {
            PushLog.warn("NotificationChannelManager", "NotificationChannelManager is not a supported system service.");
            return;
        }

        if (StringUtil.isNullOrEmpty(channelId)
                || channelId.equals("miscellaneous")
                || channelId.equals("toast-default-channel")) {
            return;
        }

        notificationManager.deleteNotificationChannel(channelId);
        PushLog.info("NotificationChannelManager", "\"" + channelId + "\" channel has been deleted.");
    }

    @NonNull
    String getChannelId() {
        @Nullable String channelId = store.getDefaultChannelId();

        // The id is generated once and saved, so later calls reuse it until resolveChannel
        // replaces it.
        if (channelId == null) {
            channelId = "TOAST-" + UUID.randomUUID().toString();
            store.setDefaultChannelId(channelId);
        }

        return channelId;
    }

    /**
     * Stores the argument as the default channel name; the stored channel id is not touched.
     */
    void setChannelId(@NonNull String channelName) {
        store.setDefaultChannelName(channelName);
    }

    @NonNull
    @RequiresApi(api = Build.VERSION_CODES.O)
    NotificationChannel resolveChannel() {
        String channelId = getChannelId();
        String channelName = getChannelName();

        // Stored default options are preferred, and the builder defaults are used when none were
        // saved.
        @Nullable NotificationOptions options = store.getDefaultOptions();
        if (options == null) {
            options = NotificationOptions.createDefault();
        }

        @Nullable NotificationChannel channel = findChannel(channelId);

        if (channel == null) {
            return buildChannel(channelId, channelName, options);
        } else if (needsUpdate(channel, options)) {
            // The existing channel cannot take the changed settings, so it is deleted and
            // recreated. The new random id is saved before building, so getChannelId returns it
            // from then on.
            deleteChannel(channelId);

            String newChannelId = "TOAST-" + UUID.randomUUID().toString();
            store.setDefaultChannelId(newChannelId);

            return buildChannel(newChannelId, channelName, options);
        } else if (channel.getName() == null || !channelName.equals(channel.getName().toString())) {
            channel.setName(channelName);
        }

        return channel;
    }

    @Nullable
    @RequiresApi(api = Build.VERSION_CODES.O)
    NotificationChannel findChannel(@NonNull String channelId) {
        if (notificationManager == null) {
            PushLog.warn("NotificationChannelManager", "NotificationChannelManager is not a supported system service.");
            return null;
        }

        // The SDK alias resolves to the stored generated id; any other id is looked up unchanged.
        String targetChannelId = channelId.equals("toast-default-channel") ? getChannelId() : channelId;
        return notificationManager.getNotificationChannel(targetChannelId);
    }
}
