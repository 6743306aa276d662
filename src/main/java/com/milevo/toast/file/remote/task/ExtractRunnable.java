/*
 * Runs a remote request that unpacks an archive, or chosen entries of it, into a destination
 * folder and reports the result as an extract response message. The run method checks both paths,
 * lets an archiver picked by the file's extension extract into a temporary folder, moves the
 * output to a free name in the destination and sends the new file's info. handleExtractError turns
 * a failure into an error code: it maps password and format exceptions to codes 3000 to 3004 and
 * otherwise falls back to the inherited storage check. As in the compress task, the inherited
 * errorCode and cancelled fields decide which code is reported and what finally deletes.
 */
package com.milevo.toast.file.remote.task;

import android.os.Process;

import androidx.documentfile.provider.DocumentFile;

import com.milevo.toast.file.common.file.DocumentFileHelper;
import com.milevo.toast.file.common.file.ExternalStorageHelper;
import com.milevo.toast.file.common.file.ExternalStorageType;
import com.milevo.toast.file.common.file.PathUtils;
import com.milevo.toast.file.common.file.TempStorageFolders;
import com.milevo.toast.file.compress.archivers.ArchiverFactory;
import com.milevo.toast.file.compress.exceptions.MountedArchiveNotSupportedException;
import com.milevo.toast.file.compress.exceptions.NotSupportedVersionException;
import com.milevo.toast.file.compress.exceptions.PasswordFailedException;
import com.milevo.toast.file.compress.exceptions.PasswordNotSupportedException;
import com.milevo.toast.file.compress.exceptions.PasswordRequiredException;
import com.milevo.toast.file.remote.RemoteConfig;
import com.milevo.toast.file.remote.RemoteMessageHelper;
import com.milevo.toast.file.remote.queue.RemoteTask;
import com.milevo.toast.file.remote.model.FileInfo;
import com.milevo.toast.file.remote.model.compress.ExtractRequest;
import com.milevo.toast.file.remote.model.compress.ExtractResponse;
import com.milevo.toast.file.remote.task2.BaseFileRunnable;
import com.milevo.toast.file.view.setting.permission.checker.ExternalStorageChecker;
import com.pridalio.android.toastappbase.log.BaseLog;

import java.io.File;
import java.io.IOException;
import java.util.Collections;

public class ExtractRunnable extends BaseFileRunnable {

    public ExtractRunnable(RemoteTask.RemoteRequest request) {
        super(request);
    }

    @Override
    public void run() {
        request.setThread(Thread.currentThread());
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        prepare();

        boolean canWrite = true;
        ExternalStorageType storageType = null;
        String archiveFilePath = null;
        File tempFile = null;
        File outputFile = null;

        try {
            if (Thread.interrupted()) {
                throw new InterruptedException();
            }

            if (!ExternalStorageChecker.isExternalStorageGranted()) {
                errorCode = 915;
            }

            // Inside the try block this local request shadows the field. That is why the field is
            // reached as this.request here, and as plain request in the catch and finally blocks.
            ExtractRequest request = (ExtractRequest) this.request.getTag();
            String destination = RemoteConfig.toLocalPath(request.getDestination());
            archiveFilePath = RemoteConfig.toLocalPath(request.getArchiveFilePath());

            // Both the destination folder and the archive must exist. If either is missing, code
            // 916 is recorded and an IOException leads to the failure response.
            if (DocumentFileHelper.exists(context, destination) && DocumentFileHelper.exists(context, archiveFilePath)) {
                DocumentFile directory = DocumentFileHelper.getDocumentFile(context, destination);
                canWrite = directory.canWrite();

                storageType = ExternalStorageHelper.getStorageType(destination);

                if (!canWrite) {
                    throw new IOException("NOT_WRITE_PERMISSION_FILE_ERROR");
                }
                checkWritable(storageType, directory);
            } else {
                errorCode = 916;
                throw new IOException("NOT_EXIST_FILE_ERROR");
            }

            String tempPath = TempStorageFolders.getTempFilePath(context, destination);
            String archiveExtension = PathUtils.getExtension(archiveFilePath);
            // The archiver gets the entry paths and password from the request and returns the path
            // of what it wrote under the temporary folder.
            String outputPath = ArchiverFactory.create(archiveExtension).extract(
                    context, tempPath, archiveFilePath, request.getEntryPaths(), request.getPassword()
            );
            tempFile = new File(outputPath);

            String extractExtension = PathUtils.getFileName(outputPath);
            // The output's file name goes through findAvailableName so the moved result does not
            // collide with an existing entry in destination.
            String extractName = DocumentFileHelper.findAvailableName(context, destination, extractExtension);
            outputFile = moveToDownloadFolder(tempFile, destination, extractName);
            String absolutePath = outputFile.getAbsolutePath();
            // scanAndWait runs before cancelled is set, so if it throws, finally deletes the moved
            // output.
            scanAndWait(absolutePath);
            cancelled = true;

            FileInfo info = FileInfo.create(DocumentFileHelper.getDocumentFile(context, absolutePath), destination);
            sendExtractResponse(this.request.getFileId(), this.request.getPath(), true, info, null);

            if (Thread.interrupted()) {
                throw new InterruptedException();
            }
        } catch (InterruptedException e) {
            // An interrupt returns without a response. Finally still removes the temporary output
            // and, if success was not yet marked, the moved output too.
            return;
        } catch (Throwable e) {
            BaseLog.d("ExtractRunnable> Exception: " + e);
            // archiveFilePath is still null here if the failure came before it was resolved.
            handleExtractError(e, storageType, canWrite, archiveFilePath);
            sendExtractResponse(request.getFileId(), request.getPath(), false, null, errorCode);
        } finally {
            if (!cancelled) {
                DocumentFileHelper.deleteFile(context, outputFile);
            }
            DocumentFileHelper.deleteFile(context, tempFile);
            request.updateProgress(cancelled ? 0 : 1, -1);
            request.setThread(null);
            // This clears any pending interrupt flag, so the flag does not leak into later work on
            // the same thread.
            Thread.interrupted();
        }
    }

    private void sendExtractResponse(String id, String tag, boolean result, FileInfo info, Integer errCode) {
        // Unlike the compress response, a body is built on failure as well, from a null info and
        // the original extract request.
        final ExtractResponse body = ExtractResponse.create(info, (ExtractRequest) request.getTag());
        sendControlMessage(RemoteMessageHelper.buildFileRequest(request.getGson(), id, tag, RemoteConfig.TYPE.EXTRACT_FILE_RESPONSE, result, errCode, body, ExtractResponse.class));
    }

    private void handleExtractError(Throwable e, ExternalStorageType storageType, boolean canWrite, String path) {
        // The specific archive exceptions are checked first and each returns early, so the storage
        // check below never replaces their codes.
        if (e instanceof PasswordFailedException) {
            errorCode = 3000;
            return;
        }
        if (e instanceof PasswordRequiredException) {
            errorCode = 3001;
            return;
        }
        if (e instanceof PasswordNotSupportedException) {
            errorCode = 3002;
            return;
        }
        if (e instanceof MountedArchiveNotSupportedException) {
            errorCode = 3003;
            return;
        }
        if (e instanceof NotSupportedVersionException) {
            errorCode = 3004;
            return;
        }

        // Any other failure goes to checkStorageSpace with the archive path as a one-element list,
        // together with the storage type and write flag gathered before the failure.
        checkStorageSpace(storageType, canWrite, Collections.singletonList(path));
    }
}
