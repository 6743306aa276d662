/*
 * Copies, moves and deletes files and folder trees through the DocumentFile helpers, so paths on
 * removable storage can be written. copyTree and moveTree recurse. For a folder they create the
 * target with DocumentFileManager.makeFolder, confirm it exists, then handle each listed child
 * inside it. Plain files go to copyFile or moveFileInternal. copyFile streams bytes between
 * content URIs with Okio. moveFileInternal chooses between a rename, a document move, and a copy
 * followed by deleting the source, based on the two storage flags.
 */
package com.milevo.toast.file.common.file;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;

import androidx.documentfile.provider.DocumentFile;

import com.milevo.toast.file.common.util.IoUtils;
import com.milevo.toast.file.common.util.VersionUtils;
import com.pridalio.android.toastappbase.log.BaseLog;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import okio.BufferedSink;
import okio.Okio;
import okio.Sink;
import okio.Source;

public class FileOperations {

    /**
     * A source counts as a folder if either its DocumentFile or its java.io.File says so. Returns
     * false when the source is missing, when the target folder cannot be confirmed, or when any
     * child copy fails.
     */
    public static boolean copyTree(Context mContext, String sourcePath, String targetDir, String targetName) {
        if (!DocumentFileHelper.exists(mContext, sourcePath)) {
            return false;
        }

        DocumentFile docFile = DocumentFileHelper.getDocumentFile(mContext, sourcePath);
        File srcFile = new File(sourcePath);
        if (docFile.isDirectory() || srcFile.isDirectory()) {
            DocumentFileManager.makeFolder(mContext, targetDir, targetName);
            // makeFolder's result is not used, so the new folder's existence is checked directly
            // before children are copied into it.
            if (!DocumentFileHelper.exists(mContext, PathUtils.combine(targetDir, targetName))) {
                return false;
            }

            // Once a child fails, the remaining children are skipped
            boolean allCopied = true;
            List<DocumentFile> documentFileList = DocumentFileHelper.listFiles(mContext, srcFile, false);
            for (DocumentFile file : documentFileList) {
                boolean result = allCopied && copyTree(mContext, PathUtils.combine(sourcePath, file.getName()), PathUtils.combine(targetDir, targetName), file.getName());
                if (!result) {
                    allCopied = false;
                }
            }
            return allCopied;
        }

        return copyFile(mContext, srcFile, targetDir, targetName);
    }

    /**
     * Creates targetName in targetDir through DocumentFileManager.makeFile, then copies the
     * source's content into it. Returns true only when both streams opened and writeAll completed.
     * A null target URI or stream leaves the result false, and exceptions are logged, not thrown.
     */
    public static boolean copyFile(Context mContext, File file, String targetDir, String targetName) {
        boolean result = false;
        OutputStream out = null;
        InputStream in = null;
        Source input = null;
        Sink output = null;
        BufferedSink bufferedSink = null;

        try {
            ContentResolver contentResolver = mContext.getContentResolver();

            File tmpTargetDir = new File(targetDir);
            // Despite its name, this URI belongs to the source file and is opened for reading
            // below.
            Uri targetParentUri = FileUriResolver.getFileUri(mContext, file.getAbsolutePath());
            Uri targetUri = DocumentFileManager.makeFile(mContext, tmpTargetDir, targetName);

            in = contentResolver.openInputStream(targetParentUri);
            if (targetUri != null) {
                out = contentResolver.openOutputStream(targetUri, "rw");
            }

            if (out != null && in != null) {
                input = Okio.source(in);
                output = Okio.sink(out);
                bufferedSink = Okio.buffer(output);
                bufferedSink.writeAll(input);
                result = true;
            }
        } catch (Exception e) {
            BaseLog.d("copyFile: " + e);
        } finally {
            // The buffered sink is closed first so its buffered bytes are flushed into out before
            // the underlying streams close.
            IoUtils.closeQuietly(bufferedSink);
            IoUtils.closeQuietly(output);
            IoUtils.closeQuietly(input);
            IoUtils.closeQuietly(out);
            IoUtils.closeQuietly(in);
        }
        return result;
    }

    /**
     * Deletes children depth first, then the entry itself, ignoring each child's result. When
     * isFullDelete is set on a directory, the result is true without delete being called on that
     * directory, so the folder itself stays. Otherwise the result is true if delete succeeded or
     * the entry no longer exists.
     */
    public static boolean deleteTree(Context mContext, DocumentFile docFile, String path, boolean isFullDelete) {
        if (!docFile.exists()) {
            return false;
        }

        boolean isDirectory = docFile.isDirectory();
        if (isDirectory) {
            List<DocumentFile> documentFiles = DocumentFileHelper.listFiles(mContext, new File(path), false);
            if (documentFiles != null) {
                for (DocumentFile file : documentFiles) {
                    deleteTree(mContext, file, PathUtils.combine(path, file.getName()), isFullDelete);
                }
            }
        }

        return (isFullDelete && isDirectory) || docFile.delete() || !docFile.exists();
    }

    /**
     * With both flags false the move is a plain File rename. A document move is used only when
     * both flags are true, source and target resolve to the same storage type, and the Lollipop
     * check passes. Every other case copies, then deletes.
     */
    private static boolean moveFileInternal(Context mContext, boolean isKitKatLeySameStorage, boolean isSelfStorageMove, String sourceFilePath, String targetFileDir, String targetFileName) {
        File targetFile = new File(targetFileDir, targetFileName);
        File sourceFile = new File(sourceFilePath);

        if (!isKitKatLeySameStorage && !isSelfStorageMove) {
            return sourceFile.renameTo(targetFile);
        }

        boolean isSupportSDCardMove = isKitKatLeySameStorage && isSelfStorageMove;
        if (isSupportSDCardMove && ExternalStorageHelper.getStorageType(sourceFilePath) == ExternalStorageHelper.getStorageType(targetFileDir)) {
            isSupportSDCardMove = true;
        } else {
            isSupportSDCardMove = false;
        }
        if (!VersionUtils.isAtLeastLollipop() || !isSupportSDCardMove) {
            // The && skips the delete when the copy fails, so the source is kept.
            return copyFile(mContext, sourceFile, targetFileDir, targetFileName) && DocumentFileHelper.deleteFile(mContext, sourceFilePath);
        }

        return DocumentFileManager.move(mContext, sourceFile, targetFileDir, targetFileName);
    }

    public static boolean moveTree(Context mContext, boolean isKitKatLeySameStorage, boolean isSelfStorageMove, String sourcePath, String targetDir, String targetName) {
        if (!DocumentFileHelper.exists(mContext, sourcePath)) {
            return false;
        }

        DocumentFile docFile = DocumentFileHelper.getDocumentFile(mContext, sourcePath);
        File srcFile = new File(sourcePath);
        // With both flags false, even a folder goes straight to a single rename without recursing.
        if (!isKitKatLeySameStorage && !isSelfStorageMove) {
            return moveFileInternal(mContext, false, false, sourcePath, targetDir, targetName);
        }

        if (docFile.isDirectory() || srcFile.isDirectory()) {
            DocumentFileManager.makeFolder(mContext, targetDir, targetName);
            if (!DocumentFileHelper.exists(mContext, PathUtils.combine(targetDir, targetName))) {
                return false;
            }

            // Once a child fails, the remaining children are skipped and the source folder is kept
            boolean allMoved = true;
            List<DocumentFile> documentFileList = DocumentFileHelper.listFiles(mContext, srcFile, false);
            for (DocumentFile file : documentFileList) {
                boolean result = allMoved && moveTree(mContext, isKitKatLeySameStorage, isSelfStorageMove, PathUtils.combine(sourcePath, file.getName()), PathUtils.combine(targetDir, targetName), file.getName());
                if (!result) {
                    allMoved = false;
                }
            }
            // The source folder is removed only when every child moved. Its delete result is
            // ignored, so the return value is allMoved alone.
            if (allMoved) {
                docFile.delete();
            }
            return allMoved;
        }

        return moveFileInternal(mContext, isKitKatLeySameStorage, isSelfStorageMove, sourcePath, targetDir, targetName);
    }
}
