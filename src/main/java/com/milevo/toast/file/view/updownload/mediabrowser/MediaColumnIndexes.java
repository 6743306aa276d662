/*
 * Looks up, once per cursor, the column positions a media row reader needs, so rows can be read by
 * index rather than by name. The name, MIME type and modified-date columns are looked up for every
 * type, while primaryIndex and durationIndex depend on the media type, and images get -1 for
 * duration.
 */
package com.milevo.toast.file.view.updownload.mediabrowser;

import android.database.Cursor;

import com.milevo.toast.file.common.util.MediaUtil;

class MediaColumnIndexes {
    final int displayNameIndex;
    final int mimeTypeIndex;
    final int dateModifiedIndex;
    final int primaryIndex;
    final int durationIndex;

    MediaColumnIndexes(MediaUtil.MEDIA_TYPE mediaType, Cursor cursor) {
        this.displayNameIndex = cursor.getColumnIndex("_display_name");
        this.mimeTypeIndex = cursor.getColumnIndex("mime_type");
        this.dateModifiedIndex = cursor.getColumnIndex("date_modified");
        // Any position that getColumnIndex cannot find is -1, the same value images get for
        // durationIndex.
        switch (mediaType) {
            case IMAGE:
                this.primaryIndex = cursor.getColumnIndex("_id");
                this.durationIndex = -1;
                return;
            case AUDIO:
                // Audio rows use the album column as their primary key, not the row's own id.
                this.primaryIndex = cursor.getColumnIndex("album_id");
                this.durationIndex = cursor.getColumnIndex("duration");
                return;
            case VIDEO:
                this.primaryIndex = cursor.getColumnIndex("_id");
                this.durationIndex = cursor.getColumnIndex("duration");
                return;
            // Any other enum value stops construction here.
            default:
                throw new IllegalArgumentException("MediaType is invalid - " + mediaType);
        }
    }
}
