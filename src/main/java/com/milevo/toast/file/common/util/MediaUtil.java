/*
 * Classifies paths by MIME substring, builds MediaStore selection strings with matching argument
 * arrays, and runs ContentResolver queries for file counts, total sizes, thumbnail or album-art
 * paths and embedded pictures. Each selection builder is paired with an argument builder:
 * placeholders are filled by position, so branch order and term counts on both sides must stay in
 * step. Thumbnail lookups first resolve a row id, then hand it to getMediaPath, which picks the
 * table from the MEDIA_TYPE ordinal. Embedded pictures are kept as raw bytes in a process-wide LRU
 * cache keyed by URI string.
 */
package com.milevo.toast.file.common.util;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.LruCache;
import android.webkit.MimeTypeMap;

import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;
import androidx.documentfile.provider.DocumentFile;

import com.google.android.gms.common.util.ArrayUtils;
import com.milevo.toast.file.R;
import com.milevo.toast.file.common.file.DocumentFileHelper;
import com.milevo.toast.file.common.file.MediaStoreHelper;
import com.milevo.toast.file.common.file.PathUtils;
import com.milevo.toast.file.remote.RemoteConfig;
import com.milevo.toast.file.view.GATHER_TYPE;
import com.pridalio.android.toastappbase.log.BaseLog;

public class MediaUtil {

    /**
     * Substring test, so any MIME containing "gif", such as "image/gif", matches; a path with no
     * known MIME gives false.
     */
    public static boolean isGif(String path) {
        String mime = PathUtils.getMimeType(path);
        return mime != null && mime.contains("gif");
    }

    public static boolean isImageExceptPsd(String path) {
        String mime = PathUtils.getMimeType(path);
        // PSD is rejected by its lowercased extension, so "A.PSD" fails even when its MIME
        // contains "image/".
        return mime != null && mime.contains("image/") && !PathUtils.getExtension(path).toLowerCase().equals("psd");
    }

    public static boolean isAudio(String path) {
        String mime = PathUtils.getMimeType(path);
        // The "ogg" test also accepts MIME values such as "application/ogg" that lack the word
        // audio.
        return mime != null && (mime.contains("audio") || mime.contains("ogg"));
    }

    public static boolean isVideo(String path) {
        String mime = PathUtils.getMimeType(path);
        return mime != null && mime.contains("video");
    }

    /**
     * The ordinal indexes the content URI arrays here and in MediaStoreHelper, so the constant
     * order decides which table a lookup queries.
     */
    public enum MEDIA_TYPE {
        IMAGE, VIDEO, AUDIO, FILE
    }

    @SuppressLint("NewApi")
    public static boolean isMediaFile(final String path) {
        String mime = PathUtils.getMimeType(path);

        if (mime == null) {
            return false;
        }

        // Unlike isAudio, a MIME such as "application/ogg" does not count here, since only these
        // three substrings are checked.
        return (mime.contains("image") || mime.contains("video") || mime.contains("audio"));
    }


    /**
     * Indexed by MEDIA_TYPE.ordinal(), so the order must stay IMAGE, VIDEO, AUDIO, FILE; FILE maps
     * to the files table. The audio entry is the albums table, so AUDIO lookups take album ids.
     */
    private final static Uri[] CONTENT_URIS = {
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
            MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
            MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI,
            MediaStore.Files.getContentUri("external")};

    /**
     * Sized in bytes through sizeOf. The cap is an eighth of the app's maximum heap, in bytes of
     * embedded picture data, keyed by URI string.
     */
    private final static LruCache<String, byte[]> THUMBNAIL_CACHE = new LruCache<String, byte[]>((int) (Runtime.getRuntime().maxMemory() / 8)) {
        @Override
        protected int sizeOf(String key, byte[] value) {
            return value == null ? 0 : value.length;
        }
    };

    /**
     * One placeholder, filled by the single "%.apk" pattern from getApkPatterns when both come
     * from the isApk branch.
     */
    private static String buildDataLikeSelection() {
        StringBuilder sb = new StringBuilder();
        sb.append("_data");
        sb.append(" like? ");
        return sb.toString();
    }


    /**
     * 파일 확장자 기반으로 mimetype 필터를 만든다
     */
    public static String buildMimeTypeSelection(DOCUMENT_TYPE documentType) {
        // One placeholder per extension, filled by getMimeTypes in the same order; PDF gives one
        // term, WORD gives two joined by " or ".
        int extensionCount = documentType.extensions.length;
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < extensionCount; i++) {
            sb.append("mime_type");
            sb.append(" like? ");
            // The separator goes only between terms, so the string never ends on " or ".
            if (i < extensionCount - 1) {
                sb.append(" or ");
            }
        }
        return sb.toString();
    }

    /**
     * Recent, apk 등 특정한 조건으로 파일을 설렉션할때 사용한다
     */
    @Nullable
    public static String buildSelection(boolean isApk, boolean isRecent, boolean isDocument, DOCUMENT_TYPE documentType) {
        // The branch order must match buildSelectionArgs so the placeholders get the right values;
        // APK gathers also set isDocument, so isApk has to be tested first.
        if (isApk) {
            return buildDataLikeSelection();
        } else if (isDocument) {
            return buildMimeTypeSelection(documentType);
        } else if (isRecent) {
            return buildRecentSelection();
        }
        // A null selection, paired with null arguments, makes the query return every row of the
        // URI.
        return null;
    }

    private static String[] getApkPatterns() {
        // The leading % wildcard lets the pattern match any _data value ending in ".apk".
        return new String[]{"%.apk"};
    }


    /**
     * ex) mimetype like ? or mimetype like? or _data like? or _data like ?
     */
    public static String buildSelectionWithPaths(String... paths) {
        // Every mime term ends with " or ", so at least one path is needed for the string to end
        // on a term; with "apk" and "zip" there are 11 mime terms plus two _data terms, 13
        // placeholders in all.
        int extensionCount = DOCUMENT_TYPE.ALL.extensions.length;
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < extensionCount; i++) {
            sb.append("mime_type");
            sb.append(" like? ");
            sb.append(" or ");
        }
        int length = paths.length;
        for (int i = 0; i < length; i++) {
            sb.append("_data");
            sb.append(" like? ");
            if (i < length - 1) {
                sb.append(" or ");
            }
        }
        return sb.toString();
    }


    public static String[] getMimeTypes(DOCUMENT_TYPE documentType) {
        String[] extensions = documentType.extensions;
        int length = extensions.length;
        String[] mimeTypes = new String[length];

        MimeTypeMap instance = MimeTypeMap.getSingleton();
        // Each slot holds the MIME that Android's MimeTypeMap maps to the extension at the same
        // index; with no wildcard, LIKE compares the whole mime_type value.
        for (int i = 0; i < length; i++) {
            String extension = extensions[i];
            mimeTypes[i] = instance.getMimeTypeFromExtension(extension);
        }

        return mimeTypes;
    }

    @Nullable
    public static String[] buildSelectionArgs(boolean isApk, boolean isRecent, boolean isDocument, DOCUMENT_TYPE documentType) {
        // Mirrors buildSelection branch for branch, so each argument count equals that selection's
        // placeholder count.
        if (isApk) {
            return getApkPatterns();
        } else if (isDocument) {
            return getMimeTypes(documentType);
        } else if (isRecent) {
            return buildRecentArgs();
        }
        return null;
    }

    /**
     * 확장자 기반의 path 설렉션 스트링
     * <p>
     * ex) ["mimetype", "mimetype", "_data", "_data"]
     */
    public static String[] buildSelectionArgsWithPaths(String... paths) {
        String[] extensions = DOCUMENT_TYPE.ALL.extensions;
        int extensionLength = extensions.length;
        int length = extensionLength + paths.length;

        // The first slots hold MIME strings for the mime_type terms, the rest hold _data suffix
        // patterns, matching the term order of buildSelectionWithPaths.
        String[] mimeTypes = new String[length];

        MimeTypeMap instance = MimeTypeMap.getSingleton();

        for (int i = 0; i < extensionLength; i++) {
            String extension = extensions[i];
            mimeTypes[i] = instance.getMimeTypeFromExtension(extension);
        }

        for (int i = extensionLength; i < length; i++) {
            // Example: paths "apk" and "zip" fill the last two slots with "%.apk" and "%.zip",
            // giving 13 values.
            mimeTypes[i] = "%." + paths[i - extensionLength];
        }

        return mimeTypes;
    }

    @TargetApi(23)
    public static String buildMediaSelection() {

        StringBuilder sb = new StringBuilder();
        // The parentheses keep the whole or-chain together, so the "and" that buildRecentSelection
        // puts in front applies to every term, not just the first.
        sb.append("( ");
        sb.append("media_type=1 ");
        sb.append("or media_type=3 ");
        sb.append("or media_type=2 ");

        // These must equal the paths given in getApkSelectionArgs, or the _data placeholders
        // receive the wrong patterns.
        String[] paths = {"apk", "zip"};

        sb.append("or ");
        sb.append(buildSelectionWithPaths(paths));
        sb.append(" )");

        return sb.toString();
    }

    /**
     * Contains no placeholders, so it is queried with null arguments.
     */
    public static String buildMediaTypeSelection() {
        StringBuilder sb = new StringBuilder();
        sb.append("( ");
        sb.append("media_type=1 ");
        sb.append("or media_type=3 ");
        sb.append("or media_type=2 )");
        return sb.toString();
    }

    public static String[] getApkSelectionArgs() {
        return buildSelectionArgsWithPaths("apk", "zip");
    }

    public static String buildRecentSelection() {
        StringBuilder sb = new StringBuilder();
        // The date placeholder comes first, matching the first element of buildRecentArgs.
        sb.append("date_added >? and ");
        sb.append(buildMediaSelection());
        return sb.toString();
    }

    public static String[] buildRecentArgs() {

        // Scaling by 0.001 turns the millisecond value into seconds for the date_added comparison.
        long sevenDaysBefore = CalendarOffsets.daysBefore(System.currentTimeMillis(), 7, false);

        // The date value is placed first, then the 13 values from getApkSelectionArgs, giving 14
        // values for the 14 placeholders of buildRecentSelection.
        return ArrayUtils
                .concat(new String[][]{{String.valueOf(sevenDaysBefore * 0.001)}, getApkSelectionArgs()});
    }

    public static long getFileCount(Context context, GATHER_TYPE gatherType) {
        MEDIA_TYPE mediaType = RemoteConfig.gatherToMediaType(gatherType);
        // APK sets both isDocument and isApk; buildSelection tests isApk first, so APK gathers use
        // the "%.apk" pattern rather than the document MIME list.
        boolean isDocument = gatherType == GATHER_TYPE.DOCUMENT || gatherType == GATHER_TYPE.APK;
        boolean isApk = gatherType == GATHER_TYPE.APK;
        boolean isRecent = gatherType == GATHER_TYPE.RECENT;

        long count = 0L;
        Uri uri = MediaStoreHelper.MEDIA_CONTENT_URIS[mediaType.ordinal()];
        // The count(_id) aggregate yields one row whose column 0 holds the number of matching
        // rows.
        String[] projection = new String[]{"count(_id)"};
        DOCUMENT_TYPE documentType = DOCUMENT_TYPE.ALL;
        String selection = buildSelection(isApk, isRecent, isDocument, documentType);
        String[] selectionArgs = buildSelectionArgs(isApk, isRecent, isDocument, documentType);
        String sortOrder = isRecent ? "date_modified DESC" : null;
        try (Cursor cursor = context.getContentResolver().query(uri
                , projection
                , selection
                , selectionArgs
                , sortOrder)) {
            if (cursor != null && cursor.moveToFirst()) {
                // Stays 0 when the cursor is null or has no rows.
                count = cursor.getInt(0);
            }
        }

        return count;
    }

    @WorkerThread
    public static long getTotalSize(Context context, GATHER_TYPE gatherType) {
        // -1 when the size can't be queried on this platform version
        if (!VersionUtils.supportsMediaSizeQuery()) {
            return -1L;
        }
        MEDIA_TYPE mediaType = RemoteConfig.gatherToMediaType(gatherType);
        boolean isDocument = gatherType == GATHER_TYPE.DOCUMENT || gatherType == GATHER_TYPE.APK;
        boolean isApk = gatherType == GATHER_TYPE.APK;
        boolean isRecent = gatherType == GATHER_TYPE.RECENT;

        long totalSize = 0L;
        Uri uri = MediaStoreHelper.MEDIA_CONTENT_URIS[mediaType.ordinal()];
        DOCUMENT_TYPE documentType = DOCUMENT_TYPE.ALL;
        String selection = buildSelection(isApk, isRecent, isDocument, documentType);
        String[] selectionArgs = buildSelectionArgs(isApk, isRecent, isDocument, documentType);
        String sortOrder = isRecent ? "date_modified DESC" : null;
        // A null projection returns all columns, which is what lets _data and _size be read below.
        try (Cursor cursor = context.getContentResolver().query(uri
                , null
                , selection
                , selectionArgs
                , sortOrder)) {
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    String path = cursor.getString(cursor.getColumnIndex("_data"));
                    // Rows whose file is missing or excluded are skipped, so the sum counts only
                    // listed files that pass PathUtils' checks.
                    if (PathUtils.exists(path) && !PathUtils.isExcluded(path)) {
                        totalSize += cursor.getLong(cursor.getColumnIndex("_size"));
                    }
                } while (cursor.moveToNext());
            }
        }

        return totalSize;
    }

    /**
     * Projections for getMediaPath: the row id plus the one column it reads as the result.
     */
    private static class STORAGE_CONTENT {
        public static final String[] AUDIO = {
                MediaStore.Audio.Albums._ID,
                MediaStore.Audio.Albums.ALBUM_ART
        };
        public static final String[] VIDEOS = {MediaStore.Video.Thumbnails._ID, MediaStore.Video.Thumbnails.DATA};
        public static final String[] IMAGES = {MediaStore.Images.Thumbnails._ID, MediaStore.Images.Thumbnails.DATA};
    }

    /**
     * The same "_id=?" filter for each table, filled with the id passed to getMediaPath.
     */
    private static class STORAGE_SELECTION {
        public static final String AUDIO = MediaStore.Audio.Albums._ID + "=?";
        public static final String VIDEOS = MediaStore.Video.Thumbnails._ID + "=?";
        public static final String IMAGES = MediaStore.Images.Thumbnails._ID + "=?";
    }

    /**
     * IMAGE, VIDEO and FILE look up the row by _id and return its _data. The Thumbnails column
     * names equal the media ones ("_id", "_data"), so this is the media file's own path. AUDIO
     * looks up an album id and returns ALBUM_ART. Gives null when no row matches.
     */
    @Nullable
    public static String getMediaPath(Context context, int id,
                                      MEDIA_TYPE mediaType) {
        // The table comes from CONTENT_URIS, so AUDIO queries the albums table and expects an
        // album id.
        Uri contentUri = CONTENT_URIS[mediaType.ordinal()];

        String selection = MediaStore.Files.FileColumns._ID + "=?";

        Cursor cursor = null;
        String path = null;
        String[] selectionArgs = new String[]{String.valueOf(id)};
        String mediaDataName = "_id";
        // Each case sets mediaDataName to the column read from the first row below.
        switch (mediaType) {
            case IMAGE:
                cursor = context.getContentResolver().query(contentUri, STORAGE_CONTENT.IMAGES, STORAGE_SELECTION.IMAGES, selectionArgs, null);
                mediaDataName = MediaStore.Images.Thumbnails.DATA;
                break;
            case AUDIO:
                cursor = context.getContentResolver().query(contentUri, STORAGE_CONTENT.AUDIO, STORAGE_SELECTION.AUDIO, selectionArgs, null);
                mediaDataName = MediaStore.Audio.Albums.ALBUM_ART;
                break;
            case VIDEO:
                cursor = context.getContentResolver().query(contentUri, STORAGE_CONTENT.VIDEOS, STORAGE_SELECTION.VIDEOS, selectionArgs, null);
                mediaDataName = MediaStore.Video.Thumbnails.DATA;
                break;
            case FILE:
                // A null projection returns all columns, which includes the _data column read
                // below.
                cursor = context.getContentResolver().query(contentUri, null, selection, selectionArgs, null);
                mediaDataName = MediaStore.Files.FileColumns.DATA;
                break;
            default:
                return getResourceUri(mediaType);
        }

        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    // Only the first matching row is read.
                    int idx = cursor.getColumnIndex(mediaDataName);
                    path = cursor.getString(idx);
                }
            } finally {
                cursor.close();
            }
        }

        return path;
    }

    //파일의 id를 반환
    private static int getFileId(Context context, String folderPath) {
        MEDIA_TYPE mediaType = MEDIA_TYPE.FILE;
        // Looks up the folder's own row by exact _data value in the files table.
        Uri fileUri = MediaStoreHelper.MEDIA_CONTENT_URIS[mediaType.ordinal()];
        String[] projection = new String[]{MediaStore.Files.FileColumns._ID};
        String[] selectionArgs = new String[]{folderPath};

        // Stays -1 when the cursor is null or nothing matches; getFolderThumbnailPath treats -1 as
        // no folder row.
        int id = -1;
        try (Cursor cursor = context.getContentResolver().query(fileUri
                , projection
                , MediaStore.Files.FileColumns.DATA + "=?"
                , selectionArgs
                , null)) {
            if (cursor != null && cursor.moveToFirst()) {
                id = cursor.getInt(0);
            }
        }

        return id;
    }

    //폴더의 thumbnail 이미지를 반환
    @Nullable
    public static String getFolderThumbnailPath(Context context, String folderPath) {
        // Missing, excluded or non-directory paths return null before any query runs.
        if (!PathUtils.exists(folderPath) || PathUtils.isExcluded(folderPath) || !PathUtils.isDirectory(folderPath)) {
            return null;
        }

        int id = getFileId(context, folderPath);
        if (id == -1) {
            return null;
        }

        MEDIA_TYPE mediaType = MEDIA_TYPE.FILE;
        Uri fileUri = MediaStoreHelper.MEDIA_CONTENT_URIS[mediaType.ordinal()];
        // Filled by position: the folder's row id for PARENT, then the value 1 for MEDIA_TYPE.
        String[] selectionArgs = new String[]{String.valueOf(id), String.valueOf(1)};

        String thumbnailPath = null;
        try (Cursor cursor = context.getContentResolver().query(fileUri
                , null
                , MediaStore.Files.FileColumns.PARENT + "=?" + " AND " + MediaStore.Files.FileColumns.MEDIA_TYPE + "=?"
                , selectionArgs
                , MediaStore.Files.FileColumns.DATE_MODIFIED + " DESC")) {
            if (cursor != null && cursor.moveToFirst()) {
                id = cursor.getInt(cursor.getColumnIndex(MediaStore.Files.FileColumns._ID));
                // The child's id is passed as IMAGE, so getMediaPath queries the images table by
                // that id and returns its _data.
                thumbnailPath = getMediaPath(context, id, MEDIA_TYPE.IMAGE);
            }
        }

        return thumbnailPath;
    }

    @Nullable
    public static String getThumbnailPath(Context context, String path) {

        // The MIME decides both the table queried here and the table getMediaPath uses later.
        MEDIA_TYPE contentType = getMediaType(path);

        Uri uri = MediaStoreHelper.MEDIA_CONTENT_URIS[contentType.ordinal()];

        String selection = MediaStore.MediaColumns.DATA + "=?";

        String[] selectionArgs = new String[]{path};

        String result = null;
        try (Cursor cursor = context.getContentResolver().query(uri
                , null//projection
                , selection
                , selectionArgs
                , null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int id;

                if (contentType == MEDIA_TYPE.AUDIO) {
                    // Audio takes the row's album id, because getMediaPath looks AUDIO up in the
                    // albums table and returns its album art.
                    id = cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID));

                } else if (contentType == MEDIA_TYPE.VIDEO) {
                    id = cursor.getInt(cursor.getColumnIndex(MediaStore.Video.Media._ID));

                } else {
                    // FILE paths also land here; the column name is "_id", which the files table
                    // has as well.
                    id = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID));
                }
                result = getMediaPath(context, id, contentType);
            }
        }
        return result;
    }

    public static String getResourceUri(MEDIA_TYPE mediaType) {
        // Builds an android.resource URI from the package name and the numeric drawable id chosen
        // by getDefaultIconRes.
        return "android.resource://com.milevo.toast.file/" + getDefaultIconRes(mediaType);
    }

    public static int getDefaultIconRes(MEDIA_TYPE mediaType) {
        int defaultRes = R.drawable.ic_place_holder_document;
        switch (mediaType) {

            case IMAGE:
                defaultRes = R.drawable.ic_place_holder_image;
                break;
            case AUDIO:
                defaultRes = R.drawable.ic_place_holder_music;
                break;
            case VIDEO:
                defaultRes = R.drawable.ic_place_holder_video;
                break;
            case FILE:
            default:
                // FILE and any other value fall back to the document placeholder.
                defaultRes = R.drawable.ic_place_holder_document;
                break;
        }
        return defaultRes;
    }

    private static MEDIA_TYPE getMediaType(String path) {

        // Stays FILE when the MIME is unknown or contains none of the three substrings.
        MEDIA_TYPE mediaType = MEDIA_TYPE.FILE;

        String mimeType = PathUtils.getMimeType(path);
        if (mimeType != null) {
            // Video is tested before audio and image, so a MIME containing both video and audio
            // counts as VIDEO.
            if (mimeType.contains("video")) {
                mediaType = MEDIA_TYPE.VIDEO;
            } else if (mimeType.contains("audio")) {
                mediaType = MEDIA_TYPE.AUDIO;
            } else if (mimeType.contains("image")) {
                mediaType = MEDIA_TYPE.IMAGE;
            }
        }
        return mediaType;
    }

    public static Bitmap getImageThumbnail(Context context, String path) {
        ContentResolver contentResolver = context.getContentResolver();
        // Looks up the image's _id by exact _data value; a path not in the images table yields
        // null.
        Cursor cursor = contentResolver.query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                , new String[]{MediaStore.MediaColumns._ID}
                , MediaStore.MediaColumns.DATA + "=?"
                , new String[]{path}
                , null);

        Bitmap bitmap = null;
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    int idx = cursor.getColumnIndex(MediaStore.MediaColumns._ID);
                    int videoId = cursor.getInt(idx);
                    BitmapFactory.Options options = null;
                    // MINI_KIND asks MediaStore for its smaller stored thumbnail; null options use
                    // default decoding.
                    bitmap = MediaStore.Images.Thumbnails.getThumbnail(
                            contentResolver
                            , videoId
                            , MediaStore.Images.Thumbnails.MINI_KIND
                            , options);
                }
            } finally {
                cursor.close();
            }
        }

        return bitmap;
    }

    /**
     * Returns the path itself for non-PSD images and videos and null for everything else, audio
     * and unknown MIME included.
     */
    public static String filterPlayableMedia(String source) {
        String mime = PathUtils.getMimeType(source);
        if (mime == null) {
            return null;
        }

        if (isImageExceptPsd(source) || mime.contains("video")) {
            return source;
        }

        return null;
    }

    @Nullable
    public static Bitmap getEmbeddedThumbnail(Context context, String source) {
        Bitmap result = null;

        // Null or empty sources return null before any lookup.
        if (source == null || source.isEmpty()) {
            return null;
        }

        Uri uri = MediaItems.parseUri(source);
        DocumentFile documentFile = DocumentFileHelper.getDocumentFile(context, source);
        // Invalid URIs, directories and files that do not exist return null without opening the
        // retriever.
        if (uri == Uri.EMPTY || uri == null || documentFile.isDirectory() || !documentFile.exists()) {
            return null;
        }

        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        byte[] data = null;

        BitmapFactory.Options options = new BitmapFactory.Options();
        try {
            // Bytes are cached by URI string, so a cache hit skips opening the file with the
            // retriever.
            data = THUMBNAIL_CACHE.get(uri.toString());
            if (data == null) {
                retriever.setDataSource(context, uri);
                data = retriever.getEmbeddedPicture();
                THUMBNAIL_CACHE.put(uri.toString(), data);
            }
            if (data != null) {
                // The first decode reads only the picture's dimensions into options, without
                // allocating pixels.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeByteArray(data, 0, data.length, options);
                int width = 200;
                int height = 200;
                // The 200 by 200 target and the value 4 go to BitmapUtils, and the result sets the
                // sample size for the second decode.
                options.inSampleSize = BitmapUtils.calculateInSampleSize(options, width, height, 4);
                options.inJustDecodeBounds = false;
                // The second decode builds the bitmap at the reduced sample size.
                result = BitmapFactory.decodeByteArray(data, 0, data.length, options);
            }
        } catch (Throwable t) {
            // Any error, including decode failures, is only logged; result then stays null.
            BaseLog.d("Throwable : " + t.getMessage() + ",uri : " + uri);
        } finally {
            try {
                // Released in finally so the retriever is freed on both the success and the error
                // path.
                retriever.release();
            } catch (java.io.IOException ignored) {
                // release() declares IOException from API 29 on; the retriever is done either way
            }
        }

        return result;
    }

    /**
     * Extension lists per document kind; ALL has 11 entries, which sets the number of mime_type
     * terms in buildSelectionWithPaths and of MIME values in buildSelectionArgsWithPaths.
     */
    public enum DOCUMENT_TYPE {
        ALL(new String[]{"doc", "docx", "ppt", "pptx", "xls", "xlsx", "pdf", "txt", "hwp", "csv", "rtf"}),
        PDF(new String[]{"pdf"}),
        WORD(new String[]{"doc", "docx"}),
        EXCEL(new String[]{"xls", "xlsx"}),
        PPT(new String[]{"ppt", "pptx",});


        public final String[] extensions;

        DOCUMENT_TYPE(String[] extensions) {
            this.extensions = extensions;
        }
    }


}
