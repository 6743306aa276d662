/*
 * Downloads one file from a socket storage server into a temporary file opened through a content
 * URI, then passes it to moveTo. Progress and the final status are reported through the download
 * task. The connection settings are read from Realm using the task's local file path as the key. A
 * throttled listener turns byte counts into a rounded ratio. run() keeps each job to a minimum
 * duration and maps failures to error codes. Its finally block disconnects, closes the stream,
 * deletes files and reports whether mErrorCode was still -1.
 */
package com.milevo.toast.file.socket.runnable;

import android.net.Uri;

import com.milevo.toast.file.application.AppApplication;
import com.milevo.toast.file.common.file.DocumentFileHelper;
import com.milevo.toast.file.common.file.DocumentFileManager;
import com.milevo.toast.file.common.file.PathUtils;
import com.milevo.toast.file.common.util.IoUtils;
import com.milevo.toast.file.common.util.RealmUtils;
import com.milevo.toast.file.common.util.StringUtils;
import com.milevo.toast.file.model.socket.SocketClientSettingRealm;
import com.milevo.toast.file.model.socket.SocketStorageMapper;
import com.milevo.toast.file.socket.SocketConnectionFactory;
import com.milevo.toast.file.socket.SocketStorageException;
import com.milevo.toast.file.socket.connection.base.SocketConnection;
import com.milevo.toast.file.updownload.StatusConfig;
import com.milevo.toast.file.updownload.download.BaseDownloadTask;
import com.milevo.toast.file.updownload.progress.ProgressListener;

import io.realm.Realm;

import java.io.File;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.util.Locale;

public class SocketStorageDownloadRunnable extends BaseDownloadTask {

    public SocketStorageDownloadRunnable(DownloadTaskInfo task) {
        super(task);
    }

    /**
     * Turns transferred over total into a rounded ratio capped at 1.0. For example, 1,234,567 of
     * 4,000,000 bytes with "%.2f" becomes "0.31". Locale.US keeps the decimal point a dot, so
     * parseFloat can read the formatted text back.
     */
    private final ProgressListener progressListener =
            (transferred, total, totalTransferred) -> {
                float ratioPer = Math.min(Float.parseFloat(
                        String.format(Locale.US, mRatioFormat, ((float)transferred / total))), 1.0f);

                // Fires only if more than 200 ms have passed since the last event. Updates inside
                // that window are dropped, so the last ratio sent may be below 1.0.
                boolean needToFire = (System.currentTimeMillis() - mLastFireTimestamp > 200) ? true : false;

                if (needToFire) {
                    mLastFireTimestamp = System.currentTimeMillis();
                    mRatio = ratioPer;

                    mDownloadTask.getEventManager().fireProgressEvent(
                            mDownloadTask.getToken(),
                            mDownloadTask.getBucketName(),
                            mDownloadTask.getFileName(),
                            mDownloadTask.getResumeOffset(),
                            mRatio);
                }
            };

    private SocketConnection getSocketConnection() {
        SocketConnection socketConnection = null;
        Realm realm = null;
        try {
            realm = Realm.getDefaultInstance();
            SocketClientSettingRealm socketClientSettingRealm = realm.where(SocketClientSettingRealm.class)
                    .equalTo("primaryKey", mDownloadTask.getLocalFilePath()).findFirst();
            if (RealmUtils.isValidObject(socketClientSettingRealm)) {
                socketConnection = SocketConnectionFactory.getSocketConnection(SocketStorageMapper.mapToSocketClientSetting(realm.copyFromRealm(socketClientSettingRealm)));
            }
        } finally {
            IoUtils.closeQuietly(realm);
        }

        return socketConnection;
    }

    @Override
    public void run() {
        mDownloadTask.setThread(Thread.currentThread());
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

        recyle();

        long taskStartedTimestamp = System.currentTimeMillis();

        boolean downloadResult = false;

        SocketConnection socketConnection = null;

        File tempFile = null;
        File realFile = null;

        OutputStream out = null;

        try {
            if (Thread.interrupted()) {
                throw new InterruptedException();
            }

            socketConnection = getSocketConnection();

            socketConnection.connectToServer(AppApplication.appContext);
            // Replaces the total reported by the connection with the task's stored file size and
            // passes -1 as the third value, which the listener ignores.
            socketConnection.setUpDownloadProgressListener((transferred, total) -> progressListener.onProgress(transferred, mDownloadTask.getFileSize(), -1));

            mDownloadTask.updateStatus(1, -1);

            checkLeftStorage();

            // Files above 3 MiB (3,145,728 bytes) get two decimals, so their progress steps are
            // finer. The format is set before downloadFile starts, so the listener sees it.
            mRatioFormat = (mDownloadTask.getFileSize() > 3*1024*1024) ? "%.2f" : "%.1f";

            tempFile = getTempFile(mDownloadTask.getResumeOffset() + mDownloadTask.getFileName());

            // resolveFileUri takes the folder the temp file is made in.
            File normalizedTempFile = new File(PathUtils.normalizePath(tempFile.getParent()));
            Uri downloadFileUri = DocumentFileManager.resolveFileUri(context, normalizedTempFile, tempFile.getName());
            out = context.getContentResolver().openOutputStream(downloadFileUri, "rw");

            String relativeCloudPath = mDownloadTask.getBucketName();
            // Adds no separator when the bucket name is exactly "/". So bucket "/" with "a.txt"
            // gives "/a.txt", and "/docs" gives "/docs/a.txt".
            relativeCloudPath = StringUtils.concat(relativeCloudPath, "/".equals(relativeCloudPath) ? "" : "/", mDownloadTask.getFileName());

            socketConnection.downloadFile(relativeCloudPath, out);

            realFile = moveTo(tempFile);

            // Sends a final 1.0 event in case throttling swallowed the last update.
            if (mRatio < 1.0f) {
                mDownloadTask.getEventManager()
                            .fireProgressEvent(mDownloadTask.getToken(), mDownloadTask.getBucketName(),
                                    mDownloadTask.getFileName(), mDownloadTask.getResumeOffset(), 1.0f);
            }

            long takenTime = System.currentTimeMillis() - taskStartedTimestamp;

            // Wait until 3 seconds have passed since the start, but never less than 1 second
            int waitingTime = 0;
            // For example, a run of 1,200 ms sleeps 1,800 ms. A run of 2,500 ms computes 500 ms,
            // which is raised to 1,000. A run of 5,000 ms computes 0, which is also raised to
            // 1,000.
            if (takenTime < 3000) {
                waitingTime = 3000 - (int)takenTime;
            }
            waitingTime = Math.max(waitingTime, 1000);

            // An interrupt during this sleep throws InterruptedException, which lands in the 1006
            // branch.
            Thread.sleep(waitingTime);

            if (Thread.interrupted()) {
                throw new InterruptedException();
            }
        } catch (InterruptedIOException | InterruptedException e) {
            mErrorCode = 1006;
        } catch (SocketStorageException e) {
            mErrorCode = findErrorCodeFromSocketException(e);
        } catch (Exception e) {
            mErrorCode = findErrorCode(mErrorCode, e, isMountedStorage());
            checkSDCardUnmountError();
        } finally {
            // Success is judged only by mErrorCode still being -1. The catch blocks above are the
            // only places in this method that change it.
            downloadResult = mErrorCode == -1;

            // A failing disconnect is swallowed so the stream close, file cleanup and status
            // report below still run.
            try {
                if (socketConnection != null) {
                    socketConnection.disconnect();
                }
            } catch (Exception ignored) {
            }

            // The stream is closed before the files are deleted.
            closeQuietly(out);

            // On failure the moved file is removed as well. realFile is still null if the run
            // failed before moveTo.
            if (!downloadResult) {
                DocumentFileHelper.deleteFile(context, realFile);
            }
            // The temp file is deleted on every path.
            DocumentFileHelper.deleteFile(context, tempFile);

            onFinishJob(downloadResult);
        }
    }

    private void onFinishJob(boolean result) {
        // Passes the negated mDownloadingFileSize to the reserved storage total.
        StatusConfig.addReservedStorage(-mDownloadingFileSize);

        // Success sets status 2. Failure sets status 0 and passes the error code.
        if (result) {
            mDownloadTask.updateStatus(2, -1);
        } else {
            mDownloadTask.updateStatus(0, mErrorCode);
        }

        mDownloadTask.setThread(null);

        // Clears any pending interrupt flag so it does not affect the next task run on this
        // thread.
        Thread.interrupted();
    }

    /**
     * Uses the same table as the copy and move job: 1 and 4 give 941, 2 gives 900, 3 gives 904, 5
     * gives 911, and anything else gives 921.
     */
    private int findErrorCodeFromSocketException(SocketStorageException e) {
        switch (e.getErrorCode()) {
            case 1:
            case 4:
                return 941;
            case 2:
                return 900;
            case 3:
                return 904;
            case 5:
                return 911;
            default:
                return 921;
        }
    }
}
