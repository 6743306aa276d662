/*
 * Static string helpers that the archivers use to root, split and check entry paths, to detect the
 * archive type and to find app-specific storage.
 */
package com.milevo.toast.file.compress.archivers.l;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.milevo.toast.file.common.file.PathUtils;

import java.io.File;

public class ArchivePathUtils {

    public static String getArchiveType(final String archiveFilePath) {
        final String fileExtension = PathUtils.getExtension(archiveFilePath);

        // This is a substring test anywhere in the path, so "/a/b.tar.gz" gives "tar.gz" and every
        // other path falls back to the extension.
        if (archiveFilePath.contains("tar.gz")) {
            return "tar.gz";
        }

        return fileExtension;
    }

    public static int countPathSegments(final String path) {
        // The limit -1 keeps trailing empty pieces, so this counts separators: "/a" gives 1,
        // "/a/b" gives 2 and "/a/" gives 2.
        return path.split(File.separator, -1).length - 1;
    }

    public static String getParentPath(final String path) {
        // A single separator means a top-level entry such as "/a", whose parent is the root.
        if (countPathSegments(path) == 1) {
            return "/";
        }

        return PathUtils.getParentPath(path);
    }

    public static String getRootedPath(final String path) {
        String rootedPath = PathUtils.normalizePath(path);

        // Entry names inside an archive may lack a leading slash, and prefixing one makes
        // "dir/f.txt" and "/dir/f.txt" compare the same.
        if (rootedPath.indexOf(File.separator) != 0) {
            rootedPath = File.separator + rootedPath;
        }

        return rootedPath;
    }

    @Nullable
    public static String getTempDirectory(final Context context) {
        try {
            File cacheDirectory = PathUtils.getOrCreateDir(context.getExternalFilesDir(null), "TEMP_ARCHIVE");

            return cacheDirectory.getAbsolutePath();
        } catch (Throwable e) {
            // Any failure yields null, so callers must check before using the path.
            return null;
        }
    }

    public static boolean isInExternalDirectory(final Context context, final String archiveFilePath) {
        try {
            File externalDirectory = context.getExternalFilesDir(null);

            // This is a containment test, not a prefix test, and it is false when no external
            // files directory exists.
            return (externalDirectory != null && archiveFilePath.contains(externalDirectory.getAbsolutePath()));
        } catch (Throwable e) {
            return false;
        }
    }

    public static boolean isValidEntryPath(final String entryPath) {
        // Rejects empty names, the bare root, and any name with a ".." segment split on either
        // slash: "a/../b" fails, but "a/..b" passes.
        return !TextUtils.isEmpty(entryPath) && !entryPath.equals("/") && !hasParentReference(entryPath);
    }

    private static boolean hasParentReference(final String entryPath) {
        for (String segment : entryPath.split("[/\\\\]")) {
            if ("..".equals(segment)) {
                return true;
            }
        }

        return false;
    }
}
