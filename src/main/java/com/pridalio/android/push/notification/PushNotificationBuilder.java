/*
 * Builds a NotificationCompat notification from a push message and options and hands it to a
 * Callback instead of posting it. show applies the base settings, badge, big text and sound. It
 * returns at once when there is no rich message. For a rich message it also posts a group summary
 * and adds buttons. When a large icon or media image is present, the images are fetched on a
 * separate executor and the callback runs on that thread. Otherwise the callback runs on the
 * calling thread.
 */
package com.pridalio.android.push.notification;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.pridalio.android.common.StringUtil;
import com.pridalio.android.push.PushLog;
import com.pridalio.android.push.executor.ExecutorFactory;
import com.pridalio.android.push.message.ButtonInfo;
import com.pridalio.android.push.message.GroupInfo;
import com.pridalio.android.push.message.LargeIconInfo;
import com.pridalio.android.push.message.MediaInfo;
import com.pridalio.android.push.message.RichMessage;
import com.pridalio.android.push.message.ToastPushMessage;
import com.pridalio.android.push.notification.action.ButtonActionsBuilder;
import com.pridalio.android.push.notification.util.BitmapScaler;
import com.pridalio.android.push.notification.util.ImageFetcher;
import com.pridalio.android.push.notification.util.NotificationUtils;

import java.util.List;
import java.util.concurrent.ExecutorService;

/**
 * Creates a notification to be displayed to the user.
 */
class PushNotificationBuilder {
    private final static String TAG = "d";
    /**
     * A separate executor used only to fetch images for show, apart from the SDK's default
     * executor.
     */
    private final static ExecutorService EXECUTOR = new ExecutorFactory("push-notification").create();

    /**
     * Used by show as the notification id it passes to the callback, and passed to the button
     * actions.
     */
    private final int id;
    @NonNull
    private final String channelId;
    @NonNull
    private final ToastPushMessage message;
    @Nullable
    private final PendingIntent contentIntent;

    PushNotificationBuilder(int id, @NonNull String channelId,
                            @NonNull ToastPushMessage message, @Nullable PendingIntent contentIntent) {
        this.id = id;
        this.channelId = channelId;
        this.message = message;
        this.contentIntent = contentIntent;
    }

    /**
     * Fetches and scales the large icon and sets it on the builder. The bitmap is returned so
     * loadMedia can tell whether a large icon already exists.
     */
    @Nullable
    @WorkerThread
    private Bitmap loadLargeIcon(@NonNull Context context, @Nullable LargeIconInfo imageInfo,
                                 @NonNull NotificationCompat.Builder builder) {
        if (imageInfo == null || StringUtil.isNullOrEmpty(imageInfo.getSource())) {
            return null;
        }

        Bitmap bitmap = null;
        ImageFetcher fetcher = new ImageFetcher(imageInfo.getSource());

        try {
            // get() blocks until the fetch finishes, which is why this runs on a worker thread.
            // Any failure leaves bitmap null.
            bitmap = BitmapScaler.scaleBitmap(context, fetcher.fetch(context).get());
        } catch (Exception e) {
            PushLog.error(TAG, "failed to load large icon image", e);
        }

        // Also called with null after a failed fetch, which leaves the notification without a
        // large icon.
        builder.setLargeIcon(bitmap);
        return bitmap;
    }

    private static NotificationCompat.Builder createBuilder(@NonNull Context context,
                                                            @NonNull String channelId, @Nullable NotificationOptions options) {
        if (options == null) {
            options = NotificationOptions.createDefault();
        }

        // Integer.MIN_VALUE means no small icon is set, so the app's default small icon is used
        // instead.
        int smallIcon = options.getSmallIcon() != Integer.MIN_VALUE ? options.getSmallIcon() : NotificationUtils.getDefaultSmallIcon(context);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(smallIcon)
                .setPriority(options.getPriority())
                .setAutoCancel(true)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setWhen(System.currentTimeMillis());

        // Collects a system-default flag for each unset option. Example: light color set, no
        // vibration pattern and no sound give DEFAULT_VIBRATE | DEFAULT_SOUND.
        int defaults = 0;

        int color = options.getColor();
        if (color != Integer.MIN_VALUE) {
            // A background color is applied only when set, and it also turns on colorization.
            builder.setColorized(true).setColor(color);
        }

        color = options.getLightColor();
        if (color != Integer.MIN_VALUE) {
            builder.setLights(color, options.getLightOnMs(), options.getLightOffMs());
        } else {
            defaults |= NotificationCompat.DEFAULT_LIGHTS;
        }

        long[] vibratePattern = options.getVibratePattern();
        if (vibratePattern != null) {
            builder.setVibrate(vibratePattern);
        } else {
            defaults |= NotificationCompat.DEFAULT_VIBRATE;
        }

        Uri sound = options.getSound();
        if (sound != null) {
            builder.setSound(sound);
        } else {
            defaults |= NotificationCompat.DEFAULT_SOUND;
        }

        // One setDefaults call applies all collected flags; zero means every one of the three was
        // given explicitly.
        builder.setDefaults(defaults);

        return builder;
    }

    private void setBadgeIcon(int badgeCount, int type, @NonNull NotificationCompat.Builder builder) {
        // only work in Oreo or later
        builder.setBadgeIconType(type);
    }

    /**
     * Makes long bodies expandable. A BigPictureStyle set later in loadMedia replaces this style.
     */
    private void setBigText(@Nullable CharSequence body, @NonNull NotificationCompat.Builder builder) {
        if (body == null) {
            return;
        }

        NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
        style.bigText(body);
        builder.setStyle(style);
    }

    /**
     * Fetches the media image and shows it as a big picture. Failures are logged, and the
     * notification stays as it was.
     */
    @WorkerThread
    private void loadMedia(@NonNull Context context, @Nullable MediaInfo mediaInfo,
                           @Nullable Bitmap largeIcon, @NonNull NotificationCompat.Builder builder) {
        if (mediaInfo == null || StringUtil.isNullOrEmpty(mediaInfo.getSource())) {
            return;
        }

        ImageFetcher fetcher = new ImageFetcher(mediaInfo.getSource());

        try {
            Bitmap bitmap = fetcher.fetch(context).get();
            if (bitmap == null) {
                return;
            }

            // Without a large icon, a scaled copy of the media image becomes the large icon.
            if (largeIcon == null) {
                largeIcon = BitmapScaler.scaleBitmap(context, bitmap);
                builder.setLargeIcon(largeIcon);
            }

            NotificationCompat.BigPictureStyle style = new NotificationCompat.BigPictureStyle();
            style.bigPicture(bitmap);
            if (mediaInfo.isExpandable()) {
                // Expandable media hides the large icon in the expanded view; otherwise the large
                // icon stays visible there.
                style.bigLargeIcon(null);
            } else {
                style.bigLargeIcon(largeIcon);
            }

            builder.setStyle(style);
        } catch (Exception e) {
            PushLog.error(TAG, "failed to load media image", e);
        }
    }

    /**
     * Resolves a raw resource name from the message into an android.resource URI and plays it on
     * the notification stream.
     */
    private static void setSound(@NonNull Context context, @Nullable String sound, @NonNull NotificationCompat.Builder builder) {
        if (StringUtil.isNullOrEmpty(sound)) {
            return;
        }

        int resourceId = NotificationUtils.getResourceId(context, sound, "raw");
        // Only a positive resource id is used; otherwise the builder keeps the sound settings from
        // createBuilder.
        if (resourceId > 0) {
            Uri soundUri = new Uri.Builder()
                    .scheme(ContentResolver.SCHEME_ANDROID_RESOURCE)
                    .authority(context.getPackageName())
                    .appendPath(String.valueOf(resourceId))
                    .build();
            builder.setSound(soundUri, AudioManager.STREAM_NOTIFICATION);
        }
    }

    private static void applyGroup(@NonNull Context context, @NonNull String channelId,
                                   @Nullable GroupInfo group, @NonNull NotificationCompat.Builder builder) {
        // Grouping is skipped when there is no key and on versions below Android 7.0.
        if (group == null || StringUtil.isNullOrEmpty(group.getKey())) {
            return;
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return;
        }

        String key = group.getKey();
        String description = group.getDescription();
        // Masking keeps the low 28 bits, so the id is never negative. For example, a hash of -1
        // gives 268435455. Equal keys give equal ids, so a new summary replaces the old one.
        int groupId = key.hashCode() & 0xfffffff;

        String appName = NotificationUtils.getAppName(context);

        NotificationCompat.InboxStyle groupStyle = new NotificationCompat.InboxStyle()
                .setBigContentTitle(appName)
                .setSummaryText(description);

        // The summary uses default options on the same channel, with the app name as title and the
        // group description as text.
        NotificationCompat.Builder groupBuilder = createBuilder(context, channelId, null)
                .setContentTitle(appName)
                .setContentText(group.getDescription())
                .setStyle(groupStyle)
                .setGroupSummary(true)
                .setGroup(key);

        // The summary is posted right away, before the callback receives the child notification.
        NotificationManagerCompat.from(context).notify(groupId, groupBuilder.build());

        builder.setGroup(key);
    }

    private void addButtons(@NonNull Context context, @Nullable List<ButtonInfo> buttons,
                            @NonNull NotificationCompat.Builder builder) {
        // A null or empty list adds no actions.
        if (buttons == null || buttons.size() == 0) {
            return;
        }

        ButtonActionsBuilder actionsBuilder = new ButtonActionsBuilder(buttons);
        // The actions receive this notification's id, channel and message.
        List<NotificationCompat.Action> actions = actionsBuilder.buildActions(context, id, channelId, message);

        for (NotificationCompat.Action action : actions) {
            builder.addAction(action);
        }
    }

    @AnyThread
    void show(@NonNull Context context,
              @Nullable NotificationOptions options, @NonNull final Callback callback) {
        // Base settings come first; later steps add to this same builder or override its settings.
        final NotificationCompat.Builder builder = createBuilder(context, channelId, options)
                .setContentTitle(message.getTitle())
                .setContentText(message.getBody())
                .setContentIntent(contentIntent);

        // Null options count as badge-enabled, matching the default options.
        boolean badgeEnabled = options == null || options.isBadgeEnabled();
        if (badgeEnabled) {
            final int number = message.getBadgeNumber();
            setBadgeIcon(number, NotificationCompat.BADGE_ICON_NONE, builder);
        }

        setBigText(message.getBody(), builder);
        setSound(context, message.getSound(), builder);

        RichMessage richMessage = message.getRichMessage();
        // A plain message is complete at this point and is delivered synchronously.
        if (richMessage == null) {
            callback.onNotification(id, builder.build());
            return;
        }

        GroupInfo group = richMessage.getGroup();
        applyGroup(context, channelId, group, builder);

        addButtons(context, richMessage.getButtons(), builder);

        final LargeIconInfo largeIcon = richMessage.getLargeIcon();
        final MediaInfo media = richMessage.getMedia();

        // The callback runs on EXECUTOR after both fetches, so callers must not rely on being on
        // their own thread.
        if (largeIcon != null || media != null) {
            // Images are fetched off the calling thread
            EXECUTOR.execute(new Runnable() {
                @Override
                public void run() {
                    Bitmap largeIconBitmap = loadLargeIcon(context, largeIcon, builder);
                    loadMedia(context, media, largeIconBitmap, builder);

                    // loadLargeIcon runs before loadMedia, so an image from either step ends up in
                    // the built notification.
                    callback.onNotification(id, builder.build());
                }
            });
        } else {
            callback.onNotification(id, builder.build());
        }
    }

    /**
     * Receives the built notification and its id; show calls it once on each of its paths.
     */
    public interface Callback {
        void onNotification(int notificationId, @NonNull Notification notification);
    }
}
