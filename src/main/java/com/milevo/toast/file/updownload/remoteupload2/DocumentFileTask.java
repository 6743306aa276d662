/*
 * Base for upload tasks that read a local file as a DocumentFile, with a TaskHost supplying the
 * upload's parameters and receiving its status. findFile builds the local path from the host's
 * repository id and bucket, then resolves its Uri and DocumentFile. When a check fails, it sets
 * errorCode before throwing an IOException, so callers read errorCode after catching the
 * exception. recyle clears this state between runs.
 */
package com.milevo.toast.file.updownload.remoteupload2;

import android.content.Context;
import android.net.Uri;

import androidx.documentfile.provider.DocumentFile;

import com.google.gson.Gson;
import com.milevo.toast.file.application.AppApplication;
import com.milevo.toast.file.common.file.DocumentFileHelper;
import com.milevo.toast.file.common.file.ExternalStorageHelper;
import com.milevo.toast.file.common.file.FileUriResolver;
import com.milevo.toast.file.remote.RemoteConfig;
import com.milevo.toast.file.updownload.UpDownloadConfig;
import com.milevo.toast.file.updownload.UpDownloadTask;
import com.milevo.toast.file.updownload.upload.IUploadEventManager;
import com.milevo.toast.file.view.setting.permission.checker.ExternalStorageChecker;

import java.io.IOException;

public abstract class DocumentFileTask extends UpDownloadTask {

    protected boolean running = false;
    protected float progress = -1.0F;
    protected Uri fileUri;
    protected DocumentFile documentFile;
    protected String filePath;

    protected int errorCode;

    protected Context context;
    protected final TaskHost host;


    /**
     * Implemented by the object that owns one upload. The task reads the upload's sizes and names
     * through it and reports its thread, save path, type and status back.
     */
    public interface TaskHost {
        Gson getGson();
        String getOwnerId();
        long getFileSize();
        String getBucket();
        String getFileName();
        String getRepositoryId();
        long getChunkByteSize();
        long getTotalSize();
        String getTag();
        int getChunkCount();
        int getType();
        String getSavePath();
        void setThread(Thread thread);
        void setSavePath(String savePath);
        void updateStatus(int status, int error);
        void setType(int type);
        IUploadEventManager getManager();
    }


    public DocumentFileTask(TaskHost host) {
        this.host = host;
        context = AppApplication.appContext;
    }

    public TaskHost getHost() {
        return host;
    }

    /**
     * Changes access error 921 into unmount error 957 when the file's storage is no longer
     * available, so a removed card is reported as such.
     */
    protected void checkSDCardUnmountError() {
        // an access error on a path whose storage is gone is reported as SD card unmount
        if ((errorCode == 921) && (ExternalStorageHelper.isStorageUnavailable(filePath))) {
            errorCode = 957;
        }
    }

    /**
     * Checks run in order: owner id, storage permission, existence, then folder. The first failure
     * decides errorCode.
     */
    protected void findFile() throws IOException {
        final TaskHost h = host;

        if (h.getOwnerId() == null) {
            errorCode =  923;
            throw new IOException("REPOSITORY MAKE ERROR");
        }

        if (!ExternalStorageChecker.isExternalStorageGranted()) {
            errorCode = 915;
            throw new IOException("EXTERNAL_STORAGE_PERMISSION_ERROR");
        }

        // fileUri and documentFile are both resolved from this path, so they point to the same
        // file.
        filePath = RemoteConfig.toLocalPath(UpDownloadConfig.joinPath(h.getRepositoryId(), h.getBucket()));

        fileUri = FileUriResolver.getFileUri(context, filePath);
        documentFile = DocumentFileHelper.getDocumentFile(context, filePath);

        if ((documentFile == null) || (!documentFile.exists())) {
            // A missing file on unavailable storage, or with no path, is reported as unmount
            // rather than as not found.
            if ((filePath == null) || ExternalStorageHelper.isStorageUnavailable(filePath)) {
                errorCode = 957;
                throw new IOException("SD_CARD_UNMOUNT");
            }
            errorCode = 916;
            throw new IOException("NOT_EXIST_FILE_ERROR");
        }
        else if (documentFile.isDirectory()) {
            errorCode = 937;
            throw new IOException("NOT_SUPPORT_FOLDER_ERROR");
        }
    }

    /**
     * Returns the task to its idle values, with progress -1 and errorCode -1, and drops the
     * references to the file.
     */
    protected void recyle() {
        progress = -1.0F;
        running = false;
        errorCode = -1;

        filePath = null;
        documentFile = null;
        fileUri = null;
    }
}
