/*
 * Stands in for the external storage documents provider so that a picked document can be read back
 * from real files. pick registers the provider and builds a "primary:" document URI for a path
 * under the storage root. It delivers that URI to the activity as the chooser's RESULT_OK, both as
 * data and as ClipData. Later queries and opens on that URI map it back to the same file through
 * file(uri).
 */
package com.milevo.toast.file.view.local;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.provider.OpenableColumns;

import com.milevo.toast.file.view.drive.filelist.DriveJobOnServerTest;

import java.io.File;

import org.robolectric.Robolectric;

/** The device's documents provider, as the system's chooser hands its files out: "primary:" ids under the storage root. */
public class DeviceDocuments extends DriveJobOnServerTest.MediaDatabase {
    public static final String AUTHORITY = "com.android.externalstorage.documents";

    /** The chooser the activity opened hands back the file at the path under the storage root, as a picked document. */
    public static void pick(Activity activity, Intent chooser, String path) {
        Robolectric.setupContentProvider(DeviceDocuments.class, AUTHORITY);
        Uri picked = DocumentsContract.buildDocumentUri(AUTHORITY, "primary:" + path);
        Intent result = new Intent().setData(picked);
        result.setClipData(ClipData.newRawUri(null, picked));
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, result);
    }

    private static File file(Uri uri) {
        // Assumes every document id starts with "primary:"; the rest is taken as a path relative
        // to the storage root.
        return new File(Environment.getExternalStorageDirectory(), DocumentsContract.getDocumentId(uri).substring("primary:".length()));
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        File file = file(uri);
        // Without a projection, only the display name and size are returned.
        String[] columns = projection != null ? projection : new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE};
        MatrixCursor cursor = new MatrixCursor(columns);
        // A missing file yields an empty cursor rather than an error.
        if (file.exists()) {
            Object[] row = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) {
                switch (columns[i]) {
                    case DocumentsContract.Document.COLUMN_DOCUMENT_ID: row[i] = DocumentsContract.getDocumentId(uri); break;
                    case OpenableColumns.DISPLAY_NAME: row[i] = file.getName(); break;
                    case OpenableColumns.SIZE: row[i] = file.length(); break;
                    case DocumentsContract.Document.COLUMN_MIME_TYPE: row[i] = "text/plain"; break;
                    // Unlike date_modified in DeviceAudio, this value stays in milliseconds.
                    case DocumentsContract.Document.COLUMN_LAST_MODIFIED: row[i] = file.lastModified(); break;
                    case DocumentsContract.Document.COLUMN_FLAGS: row[i] = 0; break;
                    // Columns not listed above are returned as null.
                    default: row[i] = null;
                }
            }
            cursor.addRow(row);
        }
        return cursor;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
        // The file is opened read-only whatever mode is asked for; a missing file surfaces as
        // FileNotFoundException from open.
        return ParcelFileDescriptor.open(file(uri), ParcelFileDescriptor.MODE_READ_ONLY);
    }
}
