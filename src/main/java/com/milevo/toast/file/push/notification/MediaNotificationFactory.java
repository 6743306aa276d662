/*
 * Builds the media-style notification for a media session from the metadata and playback state of
 * that session. The constructor creates the four transport actions and the stop intent once. Each
 * is a media-button pending intent, so a tap is delivered to the session as a media key.
 * createNotification reads state through a controller bound to the given token and picks play or
 * pause for the middle button. It then fills in the text and artwork, falling back to a bundled
 * cover image when no embedded thumbnail can be read.
 */
package com.milevo.toast.file.push.notification;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.RemoteException;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationCompat.Action;
import androidx.core.content.ContextCompat;
import androidx.media.app.NotificationCompat.MediaStyle;
import androidx.media.session.MediaButtonReceiver;

import com.milevo.toast.file.R;
import com.milevo.toast.file.application.AppApplication;
import com.milevo.toast.file.common.util.MediaUtil;
import com.milevo.toast.file.remote.RemoteConfig;
import com.pridalio.android.toastappbase.log.BaseLog;

public class MediaNotificationFactory {

    private final Context context;

    private final Action prevAction;
    private final Action playAction;
    private final Action pauseAction;
    private final Action nextAction;
    /**
     * Used both as the MediaStyle cancel intent and as the delete intent, so swiping the
     * notification away sends ACTION_STOP to the session.
     */
    private final PendingIntent cancelIntent;

    public MediaNotificationFactory(final Context context) {
        this.context = context;
        prevAction = new Action(R.drawable.ic_media_prev_filled, "prev",
                MediaButtonReceiver.buildMediaButtonPendingIntent(context, PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS));
        playAction = new Action(R.drawable.ic_media_play_filled, "play",
                MediaButtonReceiver.buildMediaButtonPendingIntent(context, PlaybackStateCompat.ACTION_PLAY));
        pauseAction = new Action(R.drawable.ic_media_pause_filled, "pause",
                MediaButtonReceiver.buildMediaButtonPendingIntent(context, PlaybackStateCompat.ACTION_PAUSE));
        nextAction = new Action(R.drawable.ic_media_next_filled, "next",
                MediaButtonReceiver.buildMediaButtonPendingIntent(context, PlaybackStateCompat.ACTION_SKIP_TO_NEXT));
        cancelIntent = MediaButtonReceiver.buildMediaButtonPendingIntent(context, PlaybackStateCompat.ACTION_STOP);
    }

    /**
     * Returns null when the session has no metadata or description yet, so callers must check
     * before posting. RemoteException comes from binding or querying the controller.
     */
    @Nullable
    public android.app.Notification createNotification(final MediaSessionCompat.Token token) throws RemoteException {
        final MediaControllerCompat mediaController = new MediaControllerCompat(context, token);

        final MediaMetadataCompat mediaMetadata = mediaController.getMetadata();
        if (mediaMetadata == null) {
            return null;
        }

        final MediaDescriptionCompat description = mediaMetadata.getDescription();
        if (description == null) {
            return null;
        }

        final PlaybackStateCompat playbackState = mediaController.getPlaybackState();

        // "audio playing" must match the channel id created in NotificationBuilder. On Oreo and
        // later, a notification posted to a channel that was never created is not shown.
        final NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "audio playing");

        // Actions are added in a fixed order (prev, play or pause, next), so indices 0, 1 and 2 in
        // setShowActionsInCompactView always mean these three buttons.
        builder.addAction(prevAction);
        // Buffering counts as playing, so pause stays visible while a track loads. A null playback
        // state falls through to the play button.
        if (playbackState != null && isPlaying(playbackState.getState())) {
            builder.addAction(pauseAction);
        } else {
            builder.addAction(playAction);
        }
        builder.addAction(nextAction);

        MediaStyle mediaStyle = new MediaStyle()
                .setCancelButtonIntent(cancelIntent)
                .setMediaSession(token)
                .setShowActionsInCompactView(0, 1, 2)
                .setShowCancelButton(false);

        // setOnlyAlertOnce keeps a rebuilt notification with the same id from sounding again on
        // every play/pause change. The colour is resolved through the application context rather
        // than the field.
        return builder.setContentIntent(mediaController.getSessionActivity())
                .setContentTitle(description.getTitle())
                .setContentText(description.getSubtitle())
                .setDeleteIntent(cancelIntent)
                .setLargeIcon(loadAlbumArt(description.getMediaId()))
                .setOnlyAlertOnce(true)
                .setSmallIcon(R.drawable.ic_small_notification)
                .setColor(ContextCompat.getColor(AppApplication.appContext, R.color.media_notification_highlight))
                .setColorized(true)
                .setStyle(mediaStyle)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .build();
    }

    private boolean isPlaying(final int state) {
        return state == PlaybackStateCompat.STATE_BUFFERING || state == PlaybackStateCompat.STATE_PLAYING;
    }

    @Nullable
    private Bitmap loadAlbumArt(final String mediaId) {
        // A null media id skips the path lookup and goes straight to the bundled cover.
        if (mediaId == null) {
            return loadDefaultAlbumArt();
        }
        // Any failure while mapping the id to a local path or reading its embedded thumbnail is
        // logged and replaced by the default cover, so one bad file never stops the notification.
        try {
            String path = RemoteConfig.toLocalPath(mediaId);
            return MediaUtil.getEmbeddedThumbnail(context, path);
        } catch (Exception e) {
            BaseLog.d(e);
        }
        return loadDefaultAlbumArt();
    }

    private Bitmap loadDefaultAlbumArt() {
        try {
            // Decoding a drawable can run out of memory, so the error is caught and null is
            // returned. The notification is then built without a large icon rather than crashing.
            return BitmapFactory.decodeResource(context.getResources(), R.drawable.notification_cover);
        } catch (OutOfMemoryError e) {
            BaseLog.d("getDefaultAlbumArt OutOfMemory - ", e);
            return null;
        }
    }
}
