/*
 * Turns local audio files into media-session objects: MediaMetadataCompat for a player session and
 * MediaBrowserCompat.MediaItem for a browser. A media id is mapped to its local path with
 * RemoteConfig.toLocalPath, the path becomes a Uri through getUri, and buildMetadata is the shared
 * base that extractMetadata and createMediaItem build on. Tags read from the file fill album,
 * artist and duration, while the title always comes from the caller.
 */
package com.milevo.toast.file.common.util;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.text.TextUtils;

import com.milevo.toast.file.remote.RemoteConfig;
import com.pridalio.android.toastappbase.log.BaseLog;

import java.io.File;

/**
 * Builds the media-session metadata and browser items of local audio files. The media id is the
 * file's remote path, the media URI its local file.
 */
public final class MediaItems {
    private MediaItems() {
    }

    /** The Uri of a local path or of a content/file Uri string; Uri.EMPTY for an empty source. */
    public static Uri getUri(String source) {
        if (TextUtils.isEmpty(source)) {
            return Uri.EMPTY;
        }
        return source.startsWith("content://") || source.startsWith("file://")
                ? Uri.parse(source) : Uri.fromFile(new File(source));
    }

    public static Uri parseUri(String source) {
        // Same result as getUri.
        return getUri(source);
    }

    /** Metadata holding only the media id, enough to find a queue item. */
    public static MediaMetadataCompat createMetadata(String mediaId) {
        return new MediaMetadataCompat.Builder()
                .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, mediaId)
                .build();
    }

    /**
     * The parameter order here is album, artist, against artist, album in createMediaItem. The
     * artist also serves as the display subtitle.
     */
    public static MediaMetadataCompat buildMetadata(String mediaId, String localPath, String title,
                                                    String album, String artist) {
        return new MediaMetadataCompat.Builder()
                .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, mediaId)
                .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_URI, getUri(localPath).toString())
                .putString(MediaMetadataCompat.METADATA_KEY_TITLE, title)
                .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE, title)
                .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE, artist)
                .putString(MediaMetadataCompat.METADATA_KEY_ALBUM, album)
                .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, artist)
                .build();
    }

    /**
     * Metadata of the local file of the media id, with album, artist and duration read from the
     * file; the title is the given name.
     */
    public static MediaMetadataCompat extractMetadata(Context context, String mediaId, String title) {
        String localPath = RemoteConfig.toLocalPath(mediaId);
        String album = null;
        String artist = null;
        long duration = 0;
        // With no local path nothing is read, and the metadata keeps a null album and artist and a
        // zero duration.
        if (!TextUtils.isEmpty(localPath)) {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                // setDataSource with a context accepts both the file and the content Uris that
                // getUri produces.
                retriever.setDataSource(context, getUri(localPath));
                album = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM);
                artist = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
                String durationText = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                // The duration tag is text in milliseconds; a missing tag stays 0, and non-numeric
                // text throws NumberFormatException, which is caught below.
                duration = durationText == null ? 0 : Long.parseLong(durationText);
            } catch (Exception e) {
                // A read failure is only logged; fields read before it are kept and metadata is
                // still returned.
                BaseLog.d(e);
            } finally {
                // release has its own try so a failure there cannot escape the finally block and
                // replace the result.
                try {
                    retriever.release();
                } catch (Exception ignored) {
                }
            }
        }
        MediaMetadataCompat metadata = buildMetadata(mediaId, localPath, title, album, artist);
        // The builder copies the base metadata and adds the duration, which buildMetadata has no
        // parameter for.
        return new MediaMetadataCompat.Builder(metadata)
                .putLong(MediaMetadataCompat.METADATA_KEY_DURATION, duration)
                .build();
    }

    public static MediaBrowserCompat.MediaItem createMediaItem(String mediaId, String localPath, String title,
                                                              String artist, String album) {
        MediaMetadataCompat metadata = buildMetadata(mediaId, localPath, title, album, artist);
        // The metadata bundle goes into the description's extras, so a browser client gets album
        // and artist along with title and subtitle.
        MediaDescriptionCompat description = new MediaDescriptionCompat.Builder()
                .setMediaId(mediaId)
                .setTitle(title)
                .setSubtitle(artist)
                .setMediaUri(getUri(localPath))
                .setExtras(metadata.getBundle())
                .build();
        // Flagged as playable only, so clients treat it as an item to play, not a folder to
        // browse.
        return new MediaBrowserCompat.MediaItem(description, MediaBrowserCompat.MediaItem.FLAG_PLAYABLE);
    }
}
