/*
 * Removes a file's MediaStore row by first finding its content URI from the file path.
 * getMediaContentUri searches each URI in MEDIA_CONTENT_URIS in order for a row whose _data column
 * equals the path. deleteMediaContent then deletes through the first URI found.
 */
package com.milevo.toast.file.common.file;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.pridalio.android.toastappbase.log.BaseLog;

public class MediaStoreHelper {
    /**
     * Images, video and audio are searched before the general files table, so a media file
     * resolves to its typed collection.
     */
    public static final Uri[] MEDIA_CONTENT_URIS = {
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
            MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
            MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
            MediaStore.Files.getContentUri("external")
    };

    /**
     * Returns true only when at least one row was deleted. A missing row or any exception gives
     * false.
     */
    public static boolean deleteMediaContent(Context context, String filePath) {
        int rowDeleted = 0;
        try {
            Uri mediaUri = getMediaContentUri(context, filePath);
            if (mediaUri != null) {
                rowDeleted = context.getContentResolver().delete(mediaUri, null, null);
            }
        } catch (Exception e) {
            BaseLog.e("deleteMediaContent> ex: " + e);
        }
        return rowDeleted > 0;
    }

    private static Uri getMediaContentUri(Context context, String filePath) {
        Uri mediaUri = null;
        Uri[] uriArr = MEDIA_CONTENT_URIS;
        int length = uriArr.length;
        int i = 0;
        // Stops at the first collection with a match, e.g. a row with _id 42 in the video table
        // gives the video URI with "/42" appended.
        while (i < length) {
            Uri uri = uriArr[i];
            try {
                Cursor query = context.getContentResolver().query(uri, new String[] { "_id" }, "_data=? ", new String[] { filePath }, null);

                if (query != null) {
                    try {
                        if (query.moveToFirst()) {
                            mediaUri = Uri.withAppendedPath(uri, "" + query.getInt(query.getColumnIndex("_id")));
                        }
                    } catch (Throwable e) {
                        // Closes the cursor when reading fails, keeps any failure from close as
                        // suppressed, then rethrows. Exceptions reach the outer catch, which logs
                        // them and moves on to the next URI.
                        try {
                            throw e;
                        } catch (Throwable e2) {
                            try {
                                query.close();
                            } catch (Throwable e3) {
                                e.addSuppressed(e3);
                            }
                            throw e2;
                        }
                    }
                }
                if (query != null) {
                    query.close();
                }
            } catch (Exception e) {
                BaseLog.d("getMediaContentUri > ", e);
            }
            if (mediaUri != null) {
                break;
            }
            i++;
        }
        return mediaUri;
    }
}
