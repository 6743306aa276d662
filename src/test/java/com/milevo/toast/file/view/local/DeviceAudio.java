/*
 * Registers a content provider under the MediaStore authority that answers audio queries from the
 * files actually present in the storage's Music folder. Every other URI goes to the MediaDatabase
 * it extends. A query whose first projected column is a count( expression gets a single count row.
 * Any other audio query gets one row per file in a fixed column set, whatever projection was asked
 * for.
 */
package com.milevo.toast.file.view.local;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.milevo.toast.file.view.drive.filelist.DriveJobOnServerTest;

import java.io.File;
import java.util.Arrays;

import org.robolectric.Robolectric;

/** The system's media database as the audio category asks it: the count and the rows of the audio files in Music. */
public class DeviceAudio extends DriveJobOnServerTest.MediaDatabase {

    /** Serves the audio files now in the storage's Music folder. */
    public static void serve() {
        Robolectric.setupContentProvider(DeviceAudio.class, MediaStore.AUTHORITY);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        if (!uri.equals(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI)) {
            return super.query(uri, projection, selection, args, sort);
        }
        File[] files = new File(Environment.getExternalStorageDirectory(), "Music").listFiles();
        // A missing Music folder gives null from listFiles, which is treated as no files.
        files = files == null ? new File[0] : files;
        // Sorting by path keeps row order and ids stable between queries, so id 1 is always the
        // first path.
        Arrays.sort(files);
        if (projection != null && projection[0].startsWith("count(")) {
            MatrixCursor count = new MatrixCursor(projection);
            count.addRow(new Object[]{files.length});
            return count;
        }
        MatrixCursor rows = new MatrixCursor(new String[]{"_id", "_data", "title", "_display_name", "mime_type", "date_modified", "_size"});
        for (int i = 0; i < files.length; i++) {
            // Ids start at 1, and every row claims audio/mpeg. date_modified is in seconds: the
            // file's milliseconds divided by 1000.
            rows.addRow(new Object[]{i + 1, files[i].getPath(), files[i].getName(), files[i].getName(), "audio/mpeg",
                    files[i].lastModified() / 1000, files[i].length()});
        }
        return rows;
    }
}
