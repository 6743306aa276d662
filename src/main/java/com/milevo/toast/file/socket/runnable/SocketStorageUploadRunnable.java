/*
 * Uploads one file from a content URI to a socket storage server on a background thread, and
 * reports progress and the final status to the owning upload task. run() looks up the connection
 * settings in Realm by the task's socket id, connects, uploads the stream, then holds the job for
 * a minimum time before finishing. Every failure path only sets mErrorCode; the finally block
 * treats any value other than -1 as failure. On failure the remote file the server reported is
 * deleted and the task is marked failed; on success an add-file event is posted to the main thread
 * before the status changes.
 */
package com.milevo.toast.file.socket.runnable;

import android.os.Handler;
import android.os.Looper;

import com.milevo.toast.file.application.AppApplication;
import com.milevo.toast.file.application.FileTypeConfig;
import com.milevo.toast.file.common.file.PathUtils;
import com.milevo.toast.file.common.util.IoUtils;
import com.milevo.toast.file.common.util.RealmUtils;
import com.milevo.toast.file.common.util.StringUtils;
import com.milevo.toast.file.model.socket.SocketClientSettingRealm;
import com.milevo.toast.file.model.socket.SocketFileObject;
import com.milevo.toast.file.model.socket.SocketStorageMapper;
import com.milevo.toast.file.network.cache.FileObjectCacheManager;
import com.milevo.toast.file.socket.SocketConnectionFactory;
import com.milevo.toast.file.socket.SocketStorageException;
import com.milevo.toast.file.socket.connection.base.SocketConnection;
import com.milevo.toast.file.socket.event.AddSocketFileEvent;
import com.milevo.toast.file.updownload.progress.ProgressListener;
import com.milevo.toast.file.updownload.upload.BaseUploadRunnable;
import com.pridalio.android.toastappbase.log.BaseLog;

import org.greenrobot.eventbus.EventBus;

import java.io.InputStream;
import java.io.InterruptedIOException;
import java.util.Locale;

import io.realm.Realm;

public class SocketStorageUploadRunnable extends BaseUploadRunnable {

    private InputStream inputStream = null;
    private SocketConnection socketConnection = null;
    /**
     * Chosen in run() once the total size is known: "%.2f" when the total is above 3 MiB
     * (3,145,728 bytes), otherwise "%.1f". The progress listener rounds each ratio with it.
     */
    private String ratioFormat;
    /**
     * Server-side name returned by uploadFile. It is non-null only after that call returns, so
     * cleanup deletes a remote file only when the upload itself completed but the job still
     * failed.
     */
    private String uploadedFileName = null;

    public SocketStorageUploadRunnable(UploadTaskMethods uploadTask) {
        super(uploadTask);
    }

    /**
     * Thread.interrupted() clears the flag while reading it, so cancellation is recorded in
     * mErrorCode (1006) and pushed to the connection before any progress is computed. Events are
     * throttled to one every 200 ms, and mRatio is updated only when an event fires.
     */
    private final ProgressListener progressListener = (numBytes, totalBytes, speed) -> {

        if (Thread.interrupted()) {
            mErrorCode = 1006; // 작업 취소
            if (socketConnection != null) {
                socketConnection.cancelJob();
            }
            return;
        }

        float value = (float) numBytes / totalBytes;

        // Locale.US keeps a dot as the decimal separator so parseFloat can read the text back. For
        // example, 1,234,567 of 2,000,000 bytes gives 0.617 and "%.1f" turns it into 0.6.
        value = Float.parseFloat(String.format(Locale.US, ratioFormat, value));
        // Clamps at 1 in case the byte count reported by the connection exceeds the task's total
        // size.
        value = Math.min(value, 1);

        boolean forceUpdate = System.currentTimeMillis() - mLastFireTimestamp > 200;
        if (forceUpdate) {
            mLastFireTimestamp = System.currentTimeMillis();

            mRatio = value;
            mUploadTask.getEventManager().fireProgressEvent(
                    mUploadTask.getSavePath(),
                    mUploadTask.getSourcePath(),
                    mUploadTask.getFileName(),
                    value);
        }
    };

    /**
     * On failure, deletes the remote file the server stored, if any, before disconnecting. Exceptions from either
     * call are swallowed so cleanup never replaces the job's error code.
     */
    private void clearSocketConnection(SocketConnection socketConnection, boolean isSucc) {
        if (socketConnection != null) {
            try {
                if (!isSucc && uploadedFileName != null) {
                    String uploadPath = mUploadTask.getUploadName();
                    String fileName = uploadedFileName;
                    // Avoids a double slash at the root: upload name "/" with "a.txt" gives
                    // "/a.txt", while "/docs" gives "/docs/a.txt".
                    String filePath = StringUtils.concat(uploadPath, "/".equals(uploadPath) ? "" : "/", fileName);
                    socketConnection.deleteFile(filePath);
                }

                socketConnection.disconnect();
            } catch (Exception e) {
            }
        }
    }

    private SocketFileObject createUploadedFileObject() {
        String fileName = mUploadTask.getCacheKey();
        String uploadName = mUploadTask.getUploadName();
        String filePath = StringUtils.concat(uploadName, "/".equals(uploadName) ? "" : "/", fileName);
        SocketFileObject socketFileObject = new SocketFileObject();

        socketFileObject.setObjectName(fileName);
        socketFileObject.setDirectory(uploadName);
        socketFileObject.setObjectSize(mUploadTask.getTotalSize());
        socketFileObject.setFilepath(filePath);
        socketFileObject.setModifiedTimestamp(System.currentTimeMillis());
        socketFileObject.setIconType(FileTypeConfig.Type.getObjectTypeFromExt(PathUtils.getExtension(fileName), false));
        socketFileObject.setFolder(false);
        socketFileObject.setIsNew(true);
        socketFileObject.setSocketClientKey(mUploadTask.getSocketId());

        return socketFileObject;
    }

    /**
     * An error code already set, such as 1006 from a cancel seen in the progress listener, takes
     * priority over the mapping. Otherwise server error codes are grouped into app codes, and any
     * code not listed maps to 921.
     */
    private int findErrorCodeFromSocketException(SocketStorageException e) {
        if (mErrorCode != -1) {
            return mErrorCode;
        }

        int errorCode;
        switch (e.getErrorCode()) {
            case 1:
            case 4:
                errorCode = 941;
                break;
            case 2:
            case 6:
            case 7:
            case 9:
                errorCode = 900;
                break;
            case 3:
                errorCode = 904;
                break;
            case 5:
                errorCode = 911;
                break;
            default:
                errorCode = 921;
                break;
        }

        return errorCode;
    }

    /**
     * Finds the settings row whose primary key equals the task's socket id and copies it out of
     * Realm so it stays usable after the instance is closed. It returns null when no valid row
     * exists; run() then calls connectToServer on null, and the resulting exception goes to the
     * generic catch branch.
     */
    private SocketConnection getSocketConnection() {
        SocketConnection socketConnection = null;
        Realm realm = null;
        try {
            realm = Realm.getDefaultInstance();
            SocketClientSettingRealm socketClientSettingRealm = realm.where(SocketClientSettingRealm.class)
                    .equalTo("primaryKey", mUploadTask.getSocketId())
                    .findFirst();
            if (RealmUtils.isValidObject(socketClientSettingRealm)) {
                socketConnection = SocketConnectionFactory.getSocketConnection(
                        SocketStorageMapper.mapToSocketClientSetting(realm.copyFromRealm(socketClientSettingRealm)));
            }

            return socketConnection;
        } finally {
            IoUtils.closeQuietly(realm);
        }
    }

    private void onFinishJob(boolean isSucc) {
        if (isSucc) {
            // The status hands the task back to be reset for reuse, so the added file is taken first.
            postAddFileEvent();
            mUploadTask.setStatus(1, -1);
        } else {
            mUploadTask.setStatus(3, mErrorCode);
        }

        mUploadTask.setThread(null);

        // Clears any interrupt still pending so it does not stay on this thread after the job
        // ends.
        Thread.interrupted();
    }

    private void postAddFileEvent() {
        // The file object is built here, before the task is reset, and the event posted on the main
        // thread. Exceptions there are only logged and do not change the job's status.
        SocketFileObject addObject = createUploadedFileObject();
        String socketId = mUploadTask.getSocketId();
        String uploadName = mUploadTask.getUploadName();
        new Handler(Looper.getMainLooper()).post(() -> {
            try {
                EventBus.getDefault().post(new AddSocketFileEvent(
                        socketId,
                        addObject));

                FileObjectCacheManager.storeFileAction(FileObjectCacheManager.CATEGORY.SOCKET,
                        null, uploadName, addObject.getKey(), FileObjectCacheManager.ACTION.ADD, addObject);
            } catch (Exception e) {
                BaseLog.d("postAddFileEvent > ", e);
            }
        });
    }

    @Override
    public void run() {

        mUploadTask.setThread(Thread.currentThread());
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
        recyle();
        // Reset so a failure in this run never deletes a file uploaded by an earlier run of the
        // same runnable.
        uploadedFileName = null;

        // Starts true; only the finally block decides the outcome, based on mErrorCode.
        boolean isSucc = true;
        long startTime = System.currentTimeMillis();

        try {
            // Stops a job cancelled before it started without opening a connection.
            if (Thread.interrupted()) {
                throw new InterruptedException();
            }

            socketConnection = getSocketConnection();
            socketConnection.connectToServer(AppApplication.instance);
            // The connection's own total is ignored: progress is measured against the task's total
            // size, and speed is passed as -1.
            socketConnection.setUpDownloadProgressListener((bytesDone, totalBytes) -> progressListener.onProgress(bytesDone, mUploadTask.getTotalSize(), -1));

            findFile();
            // The task is marked in progress only after the connection is open and findFile() has
            // run.
            mUploadTask.setStatus(0, -1);
            ratioFormat = mUploadTask.getTotalSize() > 3 * 1024 * 1024 ? "%.2f" : "%.1f";

            inputStream = AppApplication.instance.getContentResolver().openInputStream(uri);

            String uploadedName = socketConnection.uploadFile(inputStream, mUploadTask.getFileName(),
                    mUploadTask.getUploadName(), mUploadTask.getTotalSize());

            // The server may store the file under a different name, so that name becomes the cache
            // key, which createUploadedFileObject uses as the object name.
            mUploadTask.setCacheKey(uploadedName);
            uploadedFileName = uploadedName;

            long endTime = System.currentTimeMillis();
            int sleepTime = 1000;
            // The sleep is 3000 minus the elapsed time, but never under 1000 ms. Elapsed 800 ms
            // sleeps 2200 ms; elapsed 2500 ms gives max(500, 1000) = 1000 ms; elapsed 5000 ms
            // sleeps 1000 ms.
            sleepTime = Math.max(((endTime - startTime) < 3000 ? 3000 - (int) (endTime - startTime) : 0), sleepTime);
            Thread.sleep(sleepTime);

            // Catches a cancel that arrives just after the sleep. Because uploadedFileName is
            // already set, the resulting failure also deletes the uploaded remote file.
            if (Thread.interrupted()) {
                throw new InterruptedException();
            }

        } catch (InterruptedIOException | InterruptedException e) {
            // An interrupted socket read or write counts as a user cancel, the same as a thread
            // interrupt.
            mErrorCode = 1006; // 작업 취소
        } catch (SocketStorageException e) {
            mErrorCode = findErrorCodeFromSocketException(e);
        } catch (Exception e) {
            mErrorCode = findErrorCode(mErrorCode, e);
            checkSDCardUnmountError();

        } finally {
            // 오류 코드가 설정되었으면 실패 처리
            if (mErrorCode != -1) {
                isSucc = false;
            }

            // Remote deletion and disconnect run before the stream is closed and before the status
            // is reported, so onFinishJob always comes last.
            clearSocketConnection(socketConnection, isSucc);
            IoUtils.closeQuietly(inputStream);
            onFinishJob(isSucc);
        }
    }
}
