/*
 * Runs a remote request that packs a set of local files into one zip archive in a target folder
 * and reports the result as a compress response message. The run method checks the destination,
 * builds the archive under a temporary name, moves it to its final free name, and sends either the
 * new file's info or an error code. The inherited errorCode and cancelled fields carry state from
 * the steps into the catch and finally blocks, so the order in which they are set decides which
 * code is reported and which files are kept.
 */
package com.milevo.toast.file.remote.task;

import android.os.Process;

import androidx.documentfile.provider.DocumentFile;

import com.milevo.toast.file.R;
import com.milevo.toast.file.common.file.DocumentFileHelper;
import com.milevo.toast.file.common.file.ExternalStorageHelper;
import com.milevo.toast.file.common.file.ExternalStorageType;
import com.milevo.toast.file.common.file.PathUtils;
import com.milevo.toast.file.compress.archive.CompressorFactory;
import com.milevo.toast.file.remote.RemoteConfig;
import com.milevo.toast.file.remote.RemoteMessageHelper;
import com.milevo.toast.file.remote.queue.RemoteTask;
import com.milevo.toast.file.remote.model.FileInfo;
import com.milevo.toast.file.remote.model.compress.CompressResponse;
import com.milevo.toast.file.remote.task2.BaseFileRunnable;
import com.milevo.toast.file.view.setting.permission.checker.ExternalStorageChecker;
import com.pridalio.android.toastappbase.log.BaseLog;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class CompressRunnable extends BaseFileRunnable {

    public CompressRunnable(RemoteTask.RemoteRequest request) {
        super(request);
    }

    @Override
    public void run() {
        // The current thread is stored on the request before any work starts, and the finally
        // block clears it again.
        request.setThread(Thread.currentThread());
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        prepare();

        boolean canWrite = true;
        ExternalStorageType storageType = null;
        List<String> fileList = null;
        File outputFile = null;
        File tempFile = null;

        try {
            if (Thread.interrupted()) {
                throw new InterruptedException();
            }

            // A missing storage permission only records 915 here and the work goes on; the code
            // reaches the response only if a later step throws.
            if (!ExternalStorageChecker.isExternalStorageGranted()) {
                errorCode = 915;
            }

            List<FileInfo> list = request.getFileList();
            String destination = RemoteConfig.toLocalPath(request.getFolderId());

            if (!DocumentFileHelper.exists(context, destination)) {
                errorCode = 916;
                throw new IOException("NOT_EXIST_FILE_ERROR");
            }

            DocumentFile directory = DocumentFileHelper.getDocumentFile(context, destination);
            canWrite = directory.canWrite();

            storageType = ExternalStorageHelper.getStorageType(destination);
            // storageType is read before this write check so that the catch block can pass it to
            // checkStorageSpace even when this throw happens.
            if (!canWrite) {
                throw new IOException("NOT_WRITE_PERMISSION_FILE_ERROR");
            }
            checkWritable(storageType, directory);

            fileList = com.google.common.collect.Lists.newArrayList(com.google.common.collect.Iterables.transform(list, RemoteConfig::getLocalPath));
            // Two or more paths give the localized archive name plus ".zip", and a single path
            // gives its file name plus ".zip". An empty list makes get(0) throw, which ends in a
            // failure response.
            String zipName = new StringBuilder()
                    .append(fileList.size() > 1 ?
                            context.getString(R.string.archive_file_name) : PathUtils.getFileName(fileList.get(0)))
                    .append(".zip")
                    .toString();
            String zipFile = DocumentFileHelper.findAvailableName(context, destination, zipName);
            // The archive is built under a timestamp-prefixed temporary name and moved afterwards
            String prevFile = System.currentTimeMillis() + zipFile;

            // For example, a millis value of 12345 and "a.zip" give "12345a.zip". tempFile points
            // at that file until moveToDownloadFolder places it under zipFile.
            tempFile = createDestinationFile(destination, prevFile);
            String destPath = PathUtils.normalizePath(tempFile.getParent());
            // The compressor gets the normalized parent folder of tempFile and the temporary name,
            // so the archive is written into the temporary file and not straight into destination.
            CompressorFactory.create().compress(context, destPath, prevFile, fileList, null);

            outputFile = moveToDownloadFolder(tempFile, destination, zipFile);
            // Setting cancelled once the move succeeds stops finally from deleting outputFile and
            // makes the last progress update pass 0 instead of 1.
            cancelled = true;

            String documentPath = PathUtils.joinPath(destination, zipFile);
            FileInfo info = FileInfo.create(DocumentFileHelper.getDocumentFile(context, documentPath), destination);

            sendCompressResponse(request.getFileId(), request.getPath(), true, info, null);

            if (Thread.interrupted()) {
                throw new InterruptedException();
            }
        } catch (InterruptedException e) {
            // An interrupt returns without sending any response. Finally still runs and deletes
            // the temporary and moved files unless cancelled was already set.
            return;
        } catch (Throwable e) {
            BaseLog.d("CompressRunnable> Exception: " + e);
            // The storage type, write flag and source paths passed here may still hold their
            // starting values when the failure came early.
            checkStorageSpace(storageType, canWrite, fileList);
            sendCompressResponse(request.getFileId(), request.getPath(), false, null, errorCode);
        } finally {
            if (!cancelled) {
                DocumentFileHelper.deleteFile(context, outputFile);
            }
            DocumentFileHelper.deleteFile(context, tempFile);
            request.updateProgress(cancelled ? 0 : 1, -1);
            request.setThread(null);
            // Thread.interrupted clears any pending interrupt flag, so the flag does not carry
            // over to the next work run on this thread.
            Thread.interrupted();
        }
    }

    private void sendCompressResponse(String id, String tag, boolean result, FileInfo info, Integer errCode) {
        // A failure sends a null body, so only the result flag and errCode describe it.
        final CompressResponse body = result ? CompressResponse.create(info) : null;
        sendControlMessage(RemoteMessageHelper.buildFileRequest(request.getGson(), id, tag, RemoteConfig.TYPE.COMPRESS_FILE_RESPONSE, result, errCode, body, CompressResponse.class));
    }
}
