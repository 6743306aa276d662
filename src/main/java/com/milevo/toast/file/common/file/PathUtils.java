/*
 * Static helpers for "/"-separated path strings, for java.io.File and for content URIs through the
 * ContentResolver. Many public names are one-line aliases that forward to a single implementation.
 * The name and parent helpers go through stripTrailingSlashes, and normalizePath adds slash
 * collapsing for the callers that need it. File-system helpers report a missing or unlistable file
 * through their return value instead of throwing. The only shared state is the cached storage map,
 * which is built and read under the class lock in loadStorageMap.
 */
package com.milevo.toast.file.common.file;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.OpenableColumns;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Path, file name, MIME type and file-system helpers for local paths ("/" separated) and content URIs.
 */
public final class PathUtils {
    /**
     * Only "/" is treated as a separator; a backslash is an ordinary character in names.
     */
    private static final String SEPARATOR = "/";
    /**
     * This has no trailing slash, so it matches both the folder itself and paths under it.
     */
    private static final String ANDROID_DATA = "/Android/data";

    private PathUtils() {
    }

    // ---- names and extensions

    /** Last path segment; a trailing slash is ignored. */
    public static String getFileName(String path) {
        if (path == null) {
            return null;
        }
        String trimmed = stripTrailingSlashes(path);
        // For a bare name, lastIndexOf gives -1, and the +1 keeps the whole string. So "/a/b/"
        // gives "b", "b.txt" stays "b.txt", and "/" gives an empty name.
        return trimmed.substring(trimmed.lastIndexOf('/') + 1);
    }

    /**
     * An alias of getFileName(String), like the other one-line forwarders here; changing the
     * target changes every alias.
     */
    public static String getName(String path) {
        return getFileName(path);
    }

    public static String getFileNameFromPath(String path) {
        return getFileName(path);
    }

    /** Display name of a content URI, or the last segment of a file URI. */
    public static String getFileName(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        // Only content URIs are queried; file and other schemes go straight to the path part.
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            try (Cursor cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
                if (cursor != null && cursor.moveToFirst() && !cursor.isNull(0)) {
                    return cursor.getString(0);
                }
            } catch (RuntimeException ignored) {
                // falls back to the path segment
            }
        }
        // This is reached when there was no row, the name was null or the query threw.
        // uri.getPath() can be null, and getFileName then returns null.
        return getFileName(uri.getPath());
    }

    public static String getFileNameFromUri(Context context, Uri uri) {
        return getFileName(context, uri);
    }

    /** Extension after the last dot of the name, lower-cased, without the dot; "" when there is none. */
    public static String getExtension(String path) {
        String name = getFileName(path);
        if (name == null) {
            return "";
        }
        int dot = name.lastIndexOf('.');
        // A trailing dot counts as no extension. "a." gives "", "a.TAR.GZ" gives "gz", and
        // ".bashrc" gives "bashrc". Locale.ROOT keeps the lower-casing independent of the device
        // language.
        return dot < 0 || dot == name.length() - 1 ? "" : name.substring(dot + 1).toLowerCase(Locale.ROOT);
    }

    public static String getFileExtension(String path) {
        return getExtension(path);
    }

    /** Name without its extension. */
    public static String getBaseName(String path) {
        String name = getFileName(path);
        if (name == null) {
            return null;
        }
        int dot = name.lastIndexOf('.');
        // A leading dot is kept as part of the name, so ".bashrc" stays ".bashrc". Only the last
        // extension is cut, so "a.tar.gz" gives "a.tar".
        return dot <= 0 ? name : name.substring(0, dot);
    }

    /** Name an entry takes when its archive gives none: the archive's name without its last extension. */
    public static String getDefaultName(String archivePath) {
        return getBaseName(archivePath);
    }

    /** A file name for the local path that is safe on every file system: its hash code, in hex. */
    public static String makeFileName(String path) {
        // Normalising first makes "/a//b/" and "/a/b" give the same name. The hash is printed as
        // unsigned hex of at most eight digits. A null path throws NullPointerException.
        return Integer.toHexString(normalizePath(path).hashCode());
    }

    /** Replaces the characters that file systems forbid in a name with "_". */
    public static String sanitizeFileName(String name) {
        // The forbidden characters are backslash, colon, asterisk, question mark, double quote,
        // angle brackets, pipe and control characters. A "/" is not replaced.
        return name == null ? null : name.replaceAll("[\\\\:*?\"<>|\\p{Cntrl}]", "_");
    }

    /** Puts a zero-width space after each character so that a long name can wrap anywhere. */
    public static String insertZeroWidthSpaces(String text) {
        if (TextUtils.isEmpty(text)) {
            return text;
        }
        // The capacity is exact because every character gains one more, including the last: "ab"
        // becomes four chars.
        StringBuilder builder = new StringBuilder(text.length() * 2);
        for (int i = 0; i < text.length(); i++) {
            builder.append(text.charAt(i)).append('\u200B');
        }
        return builder.toString();
    }

    // ---- joining and normalising

    /** Joins a folder and a name with exactly one "/" between them. */
    public static String joinPath(String folder, String name) {
        // An empty or null side returns the other side unchanged, so two nulls give null.
        if (TextUtils.isEmpty(folder)) {
            return name;
        }
        if (TextUtils.isEmpty(name)) {
            return folder;
        }
        boolean folderSlash = folder.endsWith(SEPARATOR);
        boolean nameSlash = name.startsWith(SEPARATOR);
        // When both sides carry a slash, only one slash is dropped. "/a/" with "/b" gives "/a/b",
        // but "/a/" with "//b" gives "/a//b".
        if (folderSlash && nameSlash) {
            return folder + name.substring(1);
        }
        // If exactly one side has the slash, the two are concatenated. If neither has one, a slash
        // is inserted: "/a" and "b" give "/a/b".
        return folderSlash || nameSlash ? folder + name : folder + SEPARATOR + name;
    }

    public static String combine(String folder, String name) {
        return joinPath(folder, name);
    }

    public static String combinePath(String folder, String name) {
        return joinPath(folder, name);
    }

    public static String join(String folder, String name) {
        return joinPath(folder, name);
    }

    /** Parent folder of the path; "/" for a top-level entry and null for a bare name. */
    public static String getParentPath(String path) {
        if (path == null) {
            return null;
        }
        String trimmed = stripTrailingSlashes(path);
        int slash = trimmed.lastIndexOf('/');
        if (slash < 0) {
            return null;
        }
        // The slash sits at index 0 only for a top-level entry such as "/x", or for "/" itself,
        // and both give "/". For example, "/a/b/" strips to "/a/b" and gives "/a".
        return slash == 0 ? SEPARATOR : trimmed.substring(0, slash);
    }

    /**
     * The path cut at its last "/", which is dropped: "/a/b.txt" gives "/a", "/a/b/" gives "/a/b",
     * "/a" and a bare name give "". The archivers take a file entry's folder part from it.
     */
    public static String trimTrailingSlash(String path) {
        if (path == null) {
            return null;
        }
        // For a bare name, Math.max turns the -1 from lastIndexOf into 0, which gives "" instead
        // of throwing StringIndexOutOfBoundsException.
        return path.substring(0, Math.max(path.lastIndexOf('/'), 0));
    }

    private static String stripTrailingSlashes(String path) {
        if (path == null) {
            return null;
        }
        String trimmed = path;
        // The length check keeps a lone "/" so the root never becomes empty; "a///" gives "a".
        while (trimmed.length() > 1 && trimmed.endsWith(SEPARATOR)) {
            trimmed = trimmed.substring(0, trimmed.length() - 1);
        }
        return trimmed;
    }

    /** Collapses repeated slashes and drops a trailing one. */
    public static String normalizePath(String path) {
        if (path == null) {
            return null;
        }
        // Slashes are collapsed before the trailing one is stripped, so "//a///b//" gives "/a/b".
        // Neither "." nor ".." is resolved.
        return stripTrailingSlashes(path.replaceAll("/{2,}", SEPARATOR));
    }

    public static String toFilePath(String path) {
        return normalizePath(path);
    }

    /** A folder path as stored for auto upload: normalised and ending with "/". */
    public static String normalizeFolderPath(String path) {
        String normalized = normalizePath(path);
        // "/" already ends with the separator and is returned as is. "/a//b" gives "/a/b/", and
        // null stays null.
        return normalized == null || normalized.endsWith(SEPARATOR) ? normalized : normalized + SEPARATOR;
    }

    /** A path for display: the primary storage root is left out. */
    public static String getDisplayPath(String path) {
        if (path == null) {
            return null;
        }
        // The root is read on every call. Paths on other storages come back normalised but not
        // shortened.
        String root = Environment.getExternalStorageDirectory().getAbsolutePath();
        String normalized = normalizePath(path);
        if (normalized.equals(root)) {
            return SEPARATOR;
        }
        // Matching on root + "/" keeps a sibling folder whose name merely begins with the root's
        // last segment from being cut. "<root>/DCIM/a.jpg" gives "/DCIM/a.jpg".
        return normalized.startsWith(root + SEPARATOR) ? normalized.substring(root.length()) : normalized;
    }

    /** The name a local file is uploaded under: the last part of its normalised path. */
    public static String getUploadPath(String filePath) {
        return getFileName(normalizePath(filePath));
    }

    /**
     * The folder the user is browsing by default: the camera folder of the primary storage, as a
     * folder path ending with "/" like the auto upload candidates it is matched against.
     */
    public static String getCurrentFolderPath() {
        File camera = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        // Returns null when DCIM/Camera is missing or is a file; the folder is not created.
        return camera.isDirectory() ? normalizeFolderPath(camera.getAbsolutePath()) : null;
    }

    // ---- MIME types

    /** MIME type from the extension, or null when it is unknown. */
    public static String getMimeType(String path) {
        String extension = getExtension(path);
        // The empty-extension check keeps MimeTypeMap from being asked for "". The lookup uses the
        // lower-cased extension, so "A.JPG" is found.
        return extension.isEmpty() ? null : MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
    }

    public static String getMimeType(String path, String defaultType) {
        String type = getMimeType(path);
        return type == null ? defaultType : type;
    }

    public static String getMimeTypeFromPath(String path) {
        return getMimeType(path, "application/octet-stream");
    }

    public static String getMimeTypeFromUri(Context context, Uri uri) {
        String type = context.getContentResolver().getType(uri);
        // The provider's own type wins. Only when it reports none is the type guessed from the
        // display name, and after that octet-stream is used.
        return type != null ? type : getMimeType(getFileName(context, uri), "application/octet-stream");
    }

    public static String getMimeTypeFromUri(Context context, String uri) {
        return getMimeTypeFromUri(context, Uri.parse(uri));
    }

    // ---- content URIs

    /** The file path a content URI of the external storage provider stands for, else its path part. */
    public static String getPathFromUri(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if (DocumentsContract.isDocumentUri(context, uri)) {
            // The document id is split at its first colon into a volume and a relative path; the
            // limit of 2 keeps later colons in the path. Only the "primary" volume is mapped, so
            // "primary:DCIM/a.jpg" becomes "<primary root>/DCIM/a.jpg". Anything else falls
            // through to uri.getPath().
            String[] idParts = DocumentsContract.getDocumentId(uri).split(":", 2);
            if (idParts.length == 2 && "primary".equalsIgnoreCase(idParts[0])) {
                return joinPath(Environment.getExternalStorageDirectory().getAbsolutePath(), idParts[1]);
            }
        }
        return uri.getPath();
    }

    public static long getUriFileSize(Context context, Uri uri) {
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.SIZE}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst() && !cursor.isNull(0)) {
                return cursor.getLong(0);
            }
        } catch (RuntimeException ignored) {
            // size unknown
        }
        // A result of 0 covers both an empty file and an unknown size: no row, a null SIZE column,
        // or a failed query.
        return 0;
    }

    public static long getFileSize(Context context, Uri uri) {
        return getUriFileSize(context, uri);
    }

    /** True when the app holds a persisted permission for the tree or document URI. */
    public static boolean hasUriAccess(Context context, Uri uri) {
        if (uri == null) {
            return false;
        }
        for (android.content.UriPermission permission : context.getContentResolver().getPersistedUriPermissions()) {
            // Matching is by string prefix of the persisted URI, so a document under a granted
            // tree counts. Only write grants count; a read-only grant gives false.
            if (uri.toString().startsWith(permission.getUri().toString()) && permission.isWritePermission()) {
                return true;
            }
        }
        return false;
    }

    // ---- the file system

    public static boolean exists(String path) {
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }

    public static boolean exists(File parent, String name) {
        return new File(parent, name).exists();
    }

    public static boolean isPathValid(String path) {
        return exists(path);
    }

    public static boolean isDirectory(String path) {
        return !TextUtils.isEmpty(path) && new File(path).isDirectory();
    }

    public static boolean isDirectory(File file) {
        return file != null && file.isDirectory();
    }

    public static boolean isDirectoryEmpty(File directory) {
        // list() is null for a missing path, a plain file or an unreadable folder, and all of
        // these report true. The directory must not be null.
        String[] names = directory.list();
        return names == null || names.length == 0;
    }

    public static long getFileSize(String path) {
        // File.length() is also 0 for a missing file, so a 0 does not prove the file exists.
        return TextUtils.isEmpty(path) ? 0 : new File(path).length();
    }

    /**
     * The file's last-modified time in milliseconds (0 when missing): auto upload keeps the latest one it uploaded
     * as its folder's lower bound on the media's date modified.
     */
    public static long getFileLength(String path) {
        return TextUtils.isEmpty(path) ? 0 : new File(path).lastModified();
    }

    /** Number of entries directly in the folder; 0 when it can't be listed. */
    public static int getChildCount(String folderPath) {
        // The folderPath must not be null, because new File(null) throws NullPointerException.
        String[] names = new File(folderPath).list();
        return names == null ? 0 : names.length;
    }

    /** Number of files in the folder and its sub-folders. */
    public static long countFiles(File folder) {
        File[] children = folder.listFiles();
        if (children == null) {
            return 0;
        }
        long count = 0;
        for (File child : children) {
            // Folders themselves add nothing; only files are counted, and unreadable sub-folders
            // add 0. A folder with two files and a sub-folder holding one file gives 3.
            count += child.isDirectory() ? countFiles(child) : 1;
        }
        return count;
    }

    /** The app's default folder under parent, made when it does not exist yet. */
    public static File resolveFile(File parent, String name) {
        return getOrCreateDir(parent, name);
    }

    /** The child folder, made when it does not exist yet. */
    public static File getOrCreateDir(File parent, String name) {
        File directory = new File(parent, name);
        if (!directory.exists()) {
            // mkdirs also creates missing parents. The File is returned whether or not creation
            // succeeded.
            directory.mkdirs();
        }
        return directory;
    }

    public static File createDirectory(File parent, String name) {
        return getOrCreateDir(parent, name);
    }

    public static File getDownloadDirectory() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
    }

    /** Renames the file within its folder; false when the rename failed. */
    public static boolean renameFile(File file, String newName) {
        // The newName is a name, not a path, and the renamed file stays beside the old one. The
        // passed File object keeps the old path.
        return file.renameTo(new File(file.getParentFile(), newName));
    }

    /** Deletes the file, or the folder with everything in it. */
    public static boolean delete(File file) {
        if (file == null || !file.exists()) {
            return false;
        }
        // File.delete fails on a folder that still has entries, so the folder is emptied first.
        // clearDirectory calls delete on each child, which removes a tree bottom-up. The result is
        // only for the top entry, so a child that could not be deleted leaves the folder in place
        // and gives false.
        if (file.isDirectory()) {
            clearDirectory(file);
        }
        return file.delete();
    }

    public static boolean delete(String path) {
        return !TextUtils.isEmpty(path) && delete(new File(path));
    }

    public static boolean deleteFile(File file) {
        return delete(file);
    }

    public static boolean deleteFile(String path) {
        return delete(path);
    }

    public static boolean deletePath(String path) {
        return delete(path);
    }

    /** Deletes everything in the folder and keeps the folder. */
    public static void clearDirectory(File folder) {
        // A null folder or one that cannot be listed is left alone. Failures on single children
        // are ignored.
        File[] children = folder == null ? null : folder.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
    }

    public static void clearDirectory(String folderPath) {
        if (!TextUtils.isEmpty(folderPath)) {
            clearDirectory(new File(folderPath));
        }
    }

    // ---- storages and app folders

    /** The Android/data folder of every storage, where apps keep their external files and caches. */
    public static List<File> getAppDataDirs(Context context) {
        // Each storage's Android/data folder: the parent of this app's own folder there.
        List<File> dirs = new ArrayList<>();
        for (File dir : context.getExternalCacheDirs()) {
            // Each entry is "<storage>/Android/data/<package>/cache", so going two parents up
            // gives "<storage>/Android/data". Entries are null for a storage that is not
            // available, and those are skipped.
            if (dir != null && dir.getParentFile() != null && dir.getParentFile().getParentFile() != null) {
                dirs.add(dir.getParentFile().getParentFile());
            }
        }
        return dirs;
    }

    /** True when the path lies in a folder of this app (internal or external), where no permission is needed. */
    public static boolean isAppPath(Context context, String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        List<File> dirs = new ArrayList<>();
        for (File dir : getAppDataDirs(context)) {
            dirs.add(new File(dir, context.getPackageName()));
        }
        // The list covers "<storage>/Android/data/<package>" on every storage plus the internal
        // files and cache folders.
        dirs.add(context.getFilesDir());
        dirs.add(context.getCacheDir());
        for (File dir : dirs) {
            String root = dir.getAbsolutePath();
            // Requiring equality or a prefix that ends in "/" stops a sibling folder whose name
            // merely begins with the app folder's name from matching. The path is compared as
            // given, without normalising.
            if (path.equals(root) || path.startsWith(root + SEPARATOR)) {
                return true;
            }
        }
        return false;
    }

    /** Folders that scans leave out: the Android/data folder of every storage. */
    public static List<String> getExcludedPaths(Context context) {
        List<String> excluded = new ArrayList<>();
        for (String root : loadStorageMap(context, false).values()) {
            // Each storage root in the cached map gains "/Android/data", giving one entry per
            // storage found.
            excluded.add(root + ANDROID_DATA);
        }
        return excluded;
    }

    /** True for a path in a hidden folder or in an Android/data folder. */
    public static boolean isExcluded(String path) {
        // Any "/." segment counts as hidden, so "/a/.thumbnails/x" is excluded. The Android/data
        // test is a substring match on any storage, with or without a part after it.
        return path != null && (path.contains(ANDROID_DATA + SEPARATOR) || path.endsWith(ANDROID_DATA) || path.contains("/."));
    }

    /** Whether a stored download folder must be checked before use: only while the external storage is mounted. */
    public static boolean shouldCheckDownloadPath() {
        // Only the primary storage's state is read. A read-only mount is a different state, so it
        // also gives false.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * This is set only inside loadStorageMap, under the class lock, and it holds an unmodifiable
     * map.
     */
    private static Map<String, String> cachedStorageMap;

    /**
     * Storage roots by ExternalStorageType name: the primary storage is EXTERNAL_STORAGE, the first
     * removable storage SD_CARD, the others USB. Read again when refresh is set.
     */
    public static synchronized Map<String, String> loadStorageMap(Context context, boolean refresh) {
        // The method is static synchronized, so concurrent first calls do not both build the map.
        // A cache hit returns a fresh HashMap that the caller may change.
        if (cachedStorageMap != null && !refresh) {
            return new HashMap<>(cachedStorageMap);
        }
        Map<String, String> map = new HashMap<>();
        // The primary root comes from Environment, which is why the loop below skips index 0 of
        // the files dirs, the primary one.
        map.put("EXTERNAL_STORAGE", Environment.getExternalStorageDirectory().getAbsolutePath());
        File[] dirs = context.getExternalFilesDirs(null);
        for (int i = 1; i < dirs.length; i++) {
            // The entry is null for a storage that is not mounted now, and it takes no key.
            if (dirs[i] == null) {
                continue;
            }
            String path = dirs[i].getAbsolutePath();
            int end = path.indexOf(ANDROID_DATA);
            // The root is the part before "/Android/data", so
            // "/storage/ABCD-1234/Android/data/<pkg>/files" gives "/storage/ABCD-1234". If the
            // marker is missing, the whole files dir is used.
            String root = end > 0 ? path.substring(0, end) : path;
            // The first removable storage takes SD_CARD, and each later one is put under the
            // single USB key. With several, the last one written is the one that remains there.
            map.put(map.containsKey("SD_CARD") ? "USB" : "SD_CARD", root);
        }
        cachedStorageMap = Collections.unmodifiableMap(map);
        return map;
    }
}
