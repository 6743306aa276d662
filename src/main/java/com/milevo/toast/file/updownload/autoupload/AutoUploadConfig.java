/*
 * Keeps the auto upload media type as an enum ordinal in AppPreferences and turns it into
 * MediaStore selection strings. getMediaType reads the stored ordinal on every call, so each
 * selection builder reflects the current setting and nothing is cached. The selection strings
 * carry ? placeholders. Their arguments come from the matching helpers, getApkExtensions and
 * getSelectionArgs, and must follow the placeholders' order. hasMediaFiles ties these together by
 * querying MediaStore.Files for one folder.
 */
package com.milevo.toast.file.updownload.autoupload;

import android.database.Cursor;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.annotation.StringRes;

import com.milevo.toast.file.R;
import com.milevo.toast.file.application.AppApplication;
import com.milevo.toast.file.application.preferences.AppPreferences;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Auto upload settings: which media types are uploaded (stored by ordinal in AppPreferences) and
 * the MediaStore selections that pick those files.
 */
public class AutoUploadConfig {

    /**
     * Ordinals are what AppPreferences stores, so reordering or inserting constants changes the
     * meaning of values already saved. Each selection is a MediaStore media_type condition that
     * the builders below extend with AND clauses.
     */
    public enum MediaType {
        PHOTO_AND_VIDEO(R.string.auto_upload_media_type_photo_and_video, "media_type IN (1, 3)"),
        PHOTO(R.string.auto_upload_media_type_photo, "media_type = 1"),
        VIDEO(R.string.auto_upload_media_type_video, "media_type = 3");

        private final int stringRes;
        private final String selection;

        MediaType(@StringRes int stringRes, String selection) {
            this.stringRes = stringRes;
            this.selection = selection;
        }

        @StringRes
        public int getStringRes() {
            return stringRes;
        }
    }

    /** An unset or unknown stored value means photos and videos. */
    public static MediaType getMediaType() {
        int stored = AppPreferences.getMediaTypeAutoUpload();
        MediaType[] values = MediaType.values();
        // Stored ordinals outside the array fall back instead of throwing: with three constants, 1
        // gives PHOTO while -1 or 5 gives PHOTO_AND_VIDEO.
        return stored >= 0 && stored < values.length ? values[stored] : MediaType.PHOTO_AND_VIDEO;
    }

    /**
     * No range check is made here; getMediaType absorbs out-of-range values when it reads them
     * back.
     */
    public static void setMediaType(int ordinal) {
        AppPreferences.setMediaTypeAutoUpload(ordinal);
    }

    /** Display names in ordinal order. */
    public static String[] getMediaTypeNames() {
        MediaType[] values = MediaType.values();
        String[] names = new String[values.length];
        // An index picked from this array is therefore the ordinal that setMediaType expects.
        for (int i = 0; i < values.length; i++) {
            names[i] = AppApplication.appContext.getString(values[i].getStringRes());
        }
        return names;
    }

    /** The camera and screenshot folders, each with a trailing slash. */
    public static List<String> getUploadFolders() {
        List<String> folders = new ArrayList<>();
        File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        folders.add(new File(dcim, "Camera").getAbsolutePath() + "/");
        folders.add(new File(dcim, "Screenshots").getAbsolutePath() + "/");
        folders.add(new File(pictures, "Screenshots").getAbsolutePath() + "/");
        return folders;
    }

    /** Files of the chosen media type; takes the arguments of getApkExtensions. */
    public static String getMediaTypeSelection() {
        return getMediaType().selection + " AND _data NOT LIKE ?";
    }

    public static String[] getApkExtensions() {
        return new String[]{"%.apk"};
    }

    /**
     * Files of the chosen media type directly inside a folder and modified after a time; takes
     * the three arguments of getSelectionArgs.
     */
    public static String getRecentMediaFileSelection() {
        return getMediaType().selection + " AND _data LIKE ? AND _data NOT LIKE ? AND date_modified > ?";
    }

    /** Folder pattern ("/a/b/%"), subfolder pattern ("/a/b/%/%"), modified after (seconds). */
    public static String[] getSelectionArgs(String folderPattern, String subfolderPattern, String modifiedAfterSeconds) {
        return new String[]{folderPattern, subfolderPattern, modifiedAfterSeconds};
    }

    /** Whether the folder directly holds files of the chosen media type. */
    public static boolean hasMediaFiles(String folderPath) {
        // Normalizing to one trailing slash makes both patterns well formed: "/x/Camera" becomes
        // "/x/Camera/%" for files under it, and "/x/Camera/%/%" excludes anything in a deeper
        // folder.
        String slash = folderPath.endsWith("/") ? folderPath : folderPath + "/";
        // A modified-after of -1 lets date_modified > ? match any file, which turns the
        // recent-file selection into a plain presence check.
        String[] args = getSelectionArgs(slash + "%", slash + "%/%", "-1");
        // Try-with-resources skips closing when the query returns null, and the null check below
        // then reports no files.
        try (Cursor cursor = AppApplication.appContext.getContentResolver().query(
                MediaStore.Files.getContentUri("external"), new String[]{"_id"},
                getRecentMediaFileSelection(), args, null)) {
            return cursor != null && cursor.getCount() > 0;
        }
    }
}
