/*
 * Builds the MediaMetadataCompat that the session connector publishes for the player's current
 * state. getMetadata first takes the ad flag and duration from the player. It then uses the
 * controller to find the queue item whose id equals the playback state's active queue item id.
 * That item's description supplies the title, subtitle, description text, icons, media id and URI,
 * and its extras are copied under keys that begin with the prefix. An empty timeline returns one
 * shared empty instance at once, and the album art comes from a thumbnail looked up for a local
 * path derived from the media id.
 */
package com.milevo.toast.file.mediaplayer.metadata;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.RatingCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Player;
import com.milevo.toast.file.application.AppApplication;
import com.milevo.toast.file.common.util.MediaUtil;
import com.milevo.toast.file.remote.RemoteConfig;

import java.util.List;

public class MediaMetadataProvider
    implements com.google.android.exoplayer2.ext.mediasession.MediaSessionConnector.MediaMetadataProvider {

    private final MediaControllerCompat controller;
    /**
     * Prepended to every extras key copied in getMetadata; a null argument becomes "" so keys are
     * copied unchanged. Example: prefix "q." and extras key "artist" give the metadata key
     * "q.artist".
     */
    private final String prefix;

    public MediaMetadataProvider(MediaControllerCompat controller, @Nullable String prefix) {
        this.controller = controller;
        this.prefix = (prefix == null) ? "" : prefix;
    }

    /**
     * Built once and shared. Every call where the current timeline is empty returns this same instance.
     */
    private static final MediaMetadataCompat EMPTY =
        new MediaMetadataCompat.Builder().build();

    @Override
    @NonNull
    public MediaMetadataCompat getMetadata(Player player) {
        if (player.getCurrentTimeline().isEmpty()) {
            return EMPTY;
        }

        MediaMetadataCompat.Builder builder = new MediaMetadataCompat.Builder();

        // The ad key is written only while an ad plays; otherwise it is absent rather than 0.
        if (player.isPlayingAd()) {
            builder.putLong(MediaMetadataCompat.METADATA_KEY_ADVERTISEMENT, 1);
        }

        // C.TIME_UNSET is Long.MIN_VALUE + 1. In that case, or when isCurrentWindowDynamic() is true, the
        // duration is written as -1.
        long duration = (player.isCurrentWindowDynamic() || player.getDuration() == C.TIME_UNSET)
            ? -1L :
            player.getDuration();
        builder.putLong(MediaMetadataCompat.METADATA_KEY_DURATION, duration);

        // The active id comes from the controller's playback state, not from the player, so the
        // lookup matches whatever the session last published.
        long activeQueueItemId = controller.getPlaybackState().getActiveQueueItemId();
        if (activeQueueItemId != MediaSessionCompat.QueueItem.UNKNOWN_ID) {
            List<MediaSessionCompat.QueueItem> queue = controller.getQueue();
            // Linear scan over the queue; a null queue ends the loop at once, and the metadata
            // then carries only the ad flag and duration.
            for (int i = 0; (queue != null) && (i < queue.size()); i++) {
                MediaSessionCompat.QueueItem queueItem = queue.get(i);
                if (queueItem.getQueueId() == activeQueueItemId) {
                    MediaDescriptionCompat description = queueItem.getDescription();

                    // extras
                    Bundle bundle = description.getExtras();
                    if (bundle != null) {
                        // Only String, CharSequence, Long, Integer, Bitmap and RatingCompat values
                        // are copied; other types are dropped. String must be tested before
                        // CharSequence, because a String also matches CharSequence and would then
                        // go through putText instead of putString.
                        for (String key : bundle.keySet()) {
                            Object value = bundle.get(key);
                            if (value instanceof String) {
                                builder.putString(prefix + key, (String)value);
                            }
                            else if (value instanceof CharSequence) {
                                builder.putText(prefix + key, (CharSequence)value);
                            }
                            else if (value instanceof Long) {
                                builder.putLong(prefix + key, (Long)value);
                            }
                            else if (value instanceof Integer) {
                                // Integer is widened because the builder has no int setter; an
                                // Integer 7 is stored as the long 7.
                                builder.putLong(prefix + key, (Integer)value);
                            }
                            else if (value instanceof Bitmap) {
                                builder.putBitmap(prefix + key, (Bitmap)value);
                            }
                            else if (value instanceof RatingCompat) {
                                builder.putRating(prefix + key, (RatingCompat)value);
                            }
                        }
                    }

                    // title
                    CharSequence title = description.getTitle();
                    if (title != null) {
                        // String.valueOf turns the CharSequence into a plain String, so styling
                        // spans are not kept; the same text goes under both title keys.
                        final String stringTitle = String.valueOf(title);
                        builder.putString(MediaMetadataCompat.METADATA_KEY_TITLE, stringTitle);
                        builder.putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE, stringTitle);
                    }

                    // subtitle
                    CharSequence subtitle = description.getSubtitle();
                    if (subtitle != null) {
                        builder.putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE, String.valueOf(subtitle));
                    }

                    // description
                    CharSequence descriptionText = description.getDescription();
                    if (descriptionText != null) {
                        builder.putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_DESCRIPTION, String.valueOf(descriptionText));
                    }

                    // icon bitmap
                    Bitmap iconBitmap = description.getIconBitmap();
                    if (iconBitmap != null) {
                        builder.putBitmap(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON, iconBitmap);
                    }

                    // icon uri
                    Uri iconUri = description.getIconUri();
                    if (iconUri != null) {
                        builder.putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON_URI, String.valueOf(iconUri));
                    }

                    // media id
                    String mediaId = description.getMediaId();
                    if (mediaId != null) {
                        builder.putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, mediaId);
                        // album art
                        String path = RemoteConfig.toLocalPath(mediaId);
                        Bitmap thumbnail =
                            MediaUtil.getEmbeddedThumbnail(AppApplication.appContext, path);
                        builder.putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, thumbnail);
                    }

                    // media uri
                    Uri mediaUri = description.getMediaUri();
                    if (mediaUri != null) {
                        builder.putString(MediaMetadataCompat.METADATA_KEY_MEDIA_URI, String.valueOf(mediaUri));
                    }

                    // Stops at the first queue item with the active id; later items with the same
                    // id are ignored.
                    break;
                }
            }
        }

        return builder.build();
    }

}
