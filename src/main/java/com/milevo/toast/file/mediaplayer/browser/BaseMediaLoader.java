/*
 * Shared base for the media loaders that turns a list of MediaMetadataCompat into playable browser
 * items, one per metadata, in the same order.
 */
package com.milevo.toast.file.mediaplayer.browser;

import android.net.Uri;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseMediaLoader implements MediaLoader {
    /**
     * Copies the media id, display title, URI, subtitle and description into the item's
     * description, and passes the metadata's whole bundle as extras.
     */
    protected List<MediaBrowserCompat.MediaItem> toMediaItems(List<MediaMetadataCompat> metadata) {
        List<MediaBrowserCompat.MediaItem> mediaItems = new ArrayList<>();

        for (MediaMetadataCompat item : metadata) {
            MediaDescriptionCompat description = new MediaDescriptionCompat.Builder()
                .setMediaId(item.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID))
                .setTitle(item.getString(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE))
                .setMediaUri(Uri.parse(item.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_URI)))
                .setSubtitle(item.getString(MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE))
                .setDescription(item.getString(MediaMetadataCompat.METADATA_KEY_DISPLAY_DESCRIPTION))
                .setExtras(item.getBundle())
                .build();

            MediaBrowserCompat.MediaItem mediaItem = new MediaBrowserCompat.MediaItem(description, MediaBrowserCompat.MediaItem.FLAG_PLAYABLE);
            mediaItems.add(mediaItem);
        }

        return mediaItems;
    }
}
