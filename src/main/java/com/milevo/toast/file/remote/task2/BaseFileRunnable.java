/*
 * Provides the shared file steps for remote file tasks: building a temporary destination file,
 * moving a finished file into a target folder, and keeping the media index in step after files are
 * deleted, copied or moved. The recursive walkers queue one media scan per file and raise
 * pendingScanCount for each one. The scanner callback lowers that count, and the wait methods poll
 * it until it reaches zero or a per-file time budget runs out. prepare must run before a task
 * starts so the count begins at zero.
 */
package com.milevo.toast.file.remote.task2;

import android.media.MediaScannerConnection;
import android.net.Uri;

import androidx.documentfile.provider.DocumentFile;

import com.milevo.toast.file.application.preferences.GeneralPreferences;
import com.milevo.toast.file.common.file.DocumentFileHelper;
import com.milevo.toast.file.common.file.DocumentFileManager;
import com.milevo.toast.file.common.file.ExternalStorageHelper;
import com.milevo.toast.file.common.file.MediaStoreHelper;
import com.milevo.toast.file.common.file.PathUtils;
import com.milevo.toast.file.common.file.TempStorageFolders;
import com.milevo.toast.file.common.util.MediaScanner;
import com.milevo.toast.file.common.util.VersionUtils;
import com.milevo.toast.file.remote.queue.RemoteTask;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

abstract public class BaseFileRunnable extends RemoteTask {

    /**
     * Counts queued scans whose onScanCompleted has not arrived yet. It is atomic because the
     * callback may run on a thread other than the one that raises and polls it.
     */
    private final AtomicInteger pendingScanCount = new AtomicInteger();
    /**
     * The initializer can use context because the superclass constructor has already run when
     * subclass fields are set. One scanner serves every scan this task queues.
     */
    private final MediaScanner mediaScanner = new MediaScanner(context, new MediaScannerConnection.MediaScannerConnectionClient() {
        @Override
        public void onScanCompleted(String path, Uri uri) {
            pendingScanCount.decrementAndGet();
        }

        @Override
        public void onMediaScannerConnected() {
        }
    });

    public BaseFileRunnable(RemoteRequest request) {
        super(request);
    }

    @Override
    protected void prepare() {
        super.prepare();

        // Clears counts left from an earlier run, so the timeouts cover only files queued in this
        // run.
        pendingScanCount.set(0);
    }

    protected File createDestinationFile(String fileId, String objectName) throws IOException {
        // Resolves a temporary folder for each fileId and appends objectName to it, so the
        // returned File need not exist yet.
        String path = TempStorageFolders.getTempFilePath(context, fileId);

        if (path == null) {
            // The code is stored on the task before throwing, so the caller's catch can report it.
            errorCode = 907;

            throw new IOException("NOT_FOUND_DESTINATION_FOLDER_ERROR");
        }

        path = PathUtils.combine(path, objectName);

        return new File(path);
    }

    protected File moveToDownloadFolder(File file, String destPath, String objectName) throws IOException {
        String path = PathUtils.combine(destPath, objectName);
        File dest = new File(path);
        boolean success = false;

        // Paths classed as external go through DocumentFileManager.move. Other paths use
        // File.renameTo, which returns false instead of throwing when it cannot rename.
        if (isExternalPath(destPath)) {
            if (VersionUtils.isDocumentMoveSupported()) {
                success = DocumentFileManager.move(context, file, destPath, objectName);
            } else {
                success = DocumentFileManager.move(context, file, destPath, objectName);
            }
        } else {
            success = file.renameTo(dest);
        }

        if (!success) {
            // The code is chosen from the storage type of the final path and whether the
            // destination reports itself writable. A result of 921 is replaced with 1005 for this
            // move.
            errorCode = findErrorCode(ExternalStorageHelper.getStorageType(path), dest.canWrite());

            if (errorCode == 921) {
                errorCode = 1005;
            }

            throw new IOException("FAIL_MOVE_TO_DOWNLOAD_FOLDER_ERROR");
        }

        return dest;
    }

    /**
     * 경로 하위의 파일을 미디어 정보에서 제거하고, local reportCache 강제 갱신을 설정한다.
     */
    protected void deleteAndRefresh(String filePath) {
        // The walk recurses through deleteAndRefresh, so the cache flag is set once for every
        // entry visited, not only once.
        deleteRecursively(filePath);

        GeneralPreferences.setForceDeleteLocalReportCache(true);
    }

    private void deleteRecursively(String path) {
        DocumentFile dstFile = DocumentFileHelper.getDocumentFile(context, path);

        if (!dstFile.exists()) {
            return;
        }

        if (dstFile.isDirectory()) {
            List<DocumentFile> dstFileList = DocumentFileHelper.listFiles(context, path, false);

            for (DocumentFile dstDocFile : dstFileList) {
                String subPath = PathUtils.combine(path, dstDocFile.getName());

                deleteAndRefresh(subPath);
            }
        } else {
           // Only files are removed from the media index; directories are only walked through.
           MediaStoreHelper.deleteMediaContent(context, path);
        }
    }

    /**
     * 경로 하위 파일의 미디어 스캔이 끝나거나 제한 시간이 지날 때까지 wait.
     */
    protected void scanAndWait(String path) throws InterruptedException {
        scanRecursively(path);

        // 제한 시간은 파일 개당 1초를 기준으로 한다.
        int timeoutMillis = pendingScanCount.get() * 1000;
        long startMillis = System.currentTimeMillis();

        // Example: with 3 scans queued the budget is 3000 ms. The loop wakes every 1000 ms and
        // exits once every callback has arrived, or after about three sleeps. With nothing queued
        // the budget is 0 and the loop is skipped.
        while (pendingScanCount.get() > 0 && (System.currentTimeMillis() - startMillis) < timeoutMillis) {
            Thread.sleep(1000);
        }

        GeneralPreferences.setForceDeleteLocalReportCache(true);
    }

    /**
     * 복사 또는 이동된 파일의 미디어 스캔이 끝나거나 제한 시간이 지날 때까지 wait.
     */
    protected void copyOrMoveAndWait(boolean isMove, String src, String dst) throws InterruptedException {
        copyOrMoveRecursively(isMove, src, dst);

        // 제한 시간은 파일 개당 1초를 기준으로 한다.
        int timeoutMillis = pendingScanCount.get() * 1000;
        long startMillis = System.currentTimeMillis();

        while (pendingScanCount.get() > 0 && (System.currentTimeMillis() - startMillis) < timeoutMillis) {
            Thread.sleep(1000);
        }

        // A move leaves the cache flag alone here; only a copy sets it.
        if (!isMove) {
            GeneralPreferences.setForceDeleteLocalReportCache(true);
        }
    }

    private void scanRecursively(String path) {
        DocumentFile srcFile = DocumentFileHelper.getDocumentFile(context, path);

        if (!srcFile.exists()) {
            return;
        }

        if (srcFile.isDirectory()) {
            List<DocumentFile> fileList = DocumentFileHelper.listFiles(context, path, false);

            for (DocumentFile docFile : fileList) {
                String subPath = PathUtils.combine(path, docFile.getName());

                scanRecursively(subPath);
            }
        } else {
            // The count is raised before scanFile, so a fast callback cannot push it below the
            // number of scans still pending.
            pendingScanCount.incrementAndGet();

            String type = PathUtils.getMimeType(path);

            mediaScanner.scanFile(path, type);
        }
    }

    private void copyOrMoveRecursively(boolean isMove, String srcPath, String dstPath) {
        DocumentFile dstFile = DocumentFileHelper.getDocumentFile(context, dstPath);

        // Walks the destination tree, which already holds the copied or moved entries. Each source
        // path is built by adding the same child name to srcPath, so dst /t/x/a.jpg pairs with src
        // /s/x/a.jpg.
        if (!dstFile.exists()) {
            return;
        }

        if (dstFile.isDirectory()) {
            List<DocumentFile> fileList = DocumentFileHelper.listFiles(context, dstPath, false);

            for (DocumentFile docFile : fileList) {
                String subOrgPath = PathUtils.combine(srcPath, docFile.getName());
                String subCpyPath = PathUtils.combine(dstPath, docFile.getName());

                copyOrMoveRecursively(isMove, subOrgPath, subCpyPath);
            }
        } else {
            if (isMove) {
               // For a move, the media entry at the old path is removed; a copy keeps the source
               // entry.
               MediaStoreHelper.deleteMediaContent(context, srcPath);
            }

            pendingScanCount.incrementAndGet();

            String type = PathUtils.getMimeType(dstPath);

            mediaScanner.scanFile(dstPath, type);
        }
    }
}
