/*
 * Holds a fixed snapshot of the item now playing, read from a MediaMetadataCompat, and builds its
 * duration's display text once at construction. fromMediaMetadata takes album from the
 * display-description key and artist from the display-subtitle key. The static
 * convertDurationToText formats milliseconds into a minutes and seconds string from app resources.
 */
package com.milevo.toast.file.model.local.mediaplayer;

import android.support.v4.media.MediaMetadataCompat;

import com.milevo.toast.file.R;
import com.milevo.toast.file.application.AppApplication;

public class NowPlayingMetadata
{
    private final String mediaId;
    private final String title;
    private final String album;
    private final String artist;
    private final long duration;
    private final String durationText;

    public NowPlayingMetadata(String mediaId, String title, String album, String artist, long duration)
    {
        this.mediaId = mediaId;
        this.title = title;
        this.album = album;
        this.artist = artist;
        this.duration = duration;
        // Computed once here, so AppApplication.appContext must already be set before any instance
        // is built.
        durationText = convertDurationToText(duration);
    }

    public static String convertDurationToText(long duration) {
        String text;
        // Any negative duration gets the "unknown" resource string instead of a number.
        if (duration < 0) {
            text = AppApplication.appContext.getString(R.string.media_duration_unknown);
        } else {
            // Example: 125500 ms gives 125 seconds, then minute 2 and second 5, passed as (2, 5).
            // Hours are not split off, so 3700000 ms becomes 61 minutes 40 seconds.
            int second = (int) (duration / 1000);
            int minute = second / 60;
            second -= minute * 60;
            text = AppApplication.appContext.getString(R.string.media_duration_format,
                    minute, second);
        }

        return text;
    }

    public static NowPlayingMetadata fromMediaMetadata(MediaMetadataCompat metadata)
    {
        String mediaId = metadata.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID);
        String title = metadata.getString(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE);
        String album = metadata.getString(MediaMetadataCompat.METADATA_KEY_DISPLAY_DESCRIPTION);
        String artist = metadata.getString(MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE);
        long duration = metadata.getLong(MediaMetadataCompat.METADATA_KEY_DURATION);

        return new NowPlayingMetadata(mediaId, title, album, artist, duration);
    }

    public String getAlbum()
    {
        return album;
    }

    public String getArtist()
    {
        // Only artist gets a fallback, the literal "unknown" rather than the resource string. The
        // other getters return null as stored.
        return artist == null ? "unknown" : artist;
    }

    public long getDuration()
    {
        return duration;
    }

    public String getDurationText()
    {
        return durationText;
    }

    public String getMediaId()
    {
        return mediaId;
    }

    public String getTitle()
    {
        return title;
    }
}
