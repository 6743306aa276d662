/*
 * Runs one copy or move job for a socket storage client on a background thread. It loads the
 * client's settings from Realm by the job's client key, builds a connection from them and
 * connects. It then sends each selected file or folder to the destination one at a time, and a
 * failed item does not stop the batch. The job task receives the thread, then state 1, then an
 * error code and an end state. The number of items that succeeded decides whether a completion
 * event is posted on EventBus.
 */
package com.milevo.toast.file.socket.runnable;

import com.milevo.toast.file.application.AppApplication;
import com.milevo.toast.file.common.util.CollectionUtils;
import com.milevo.toast.file.common.util.IoUtils;
import com.milevo.toast.file.common.util.RealmUtils;
import com.milevo.toast.file.model.socket.SocketClientSettingRealm;
import com.milevo.toast.file.model.socket.SocketFileObject;
import com.milevo.toast.file.model.socket.SocketStorageMapper;
import com.milevo.toast.file.socket.SocketConnectionFactory;
import com.milevo.toast.file.socket.SocketStorageException;
import com.milevo.toast.file.socket.connection.base.SocketConnection;
import com.milevo.toast.file.socket.event.SocketFileCompleteCopyEvent;
import com.milevo.toast.file.socket.event.SocketFileCompleteMoveEvent;
import com.milevo.toast.file.socket.request.SocketStorageJobTask;
import com.milevo.toast.file.socket.request.SocketStorageMessageType;
import com.pridalio.android.toastappbase.log.BaseLog;

import io.realm.Realm;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class SocketStorageCopyOrMoveRunnable implements Runnable {

    private final SocketStorageJobTask jobTask;

    /**
     * Set to true only when run() gets past the final interrupt check. It picks the end state
     * passed to handleState.
     */
    private boolean isCompleted = false;

    /**
     * Holds -1 after recycle() and changes only when a SocketStorageException is caught. Any other
     * failure leaves -1 in place.
     */
    private int errorCode;
    /**
     * Number of items the copy or move loop finished. It can be above zero even when the run as a
     * whole failed.
     */
    private int successCount = 0;

    public SocketStorageCopyOrMoveRunnable(SocketStorageJobTask jobTask) {
        this.jobTask = jobTask;
    }

    /**
     * Returns null when no valid settings row matches the job's client key. The row is copied out
     * of Realm before mapping, so the settings stay usable after the Realm instance is closed in
     * the finally block.
     */
    private SocketConnection getSocketConnection() {
        SocketConnection socketConnection = null;
        Realm realm = null;
        try {
            realm = Realm.getDefaultInstance();
            SocketClientSettingRealm socketClientSettingRealm = realm.where(SocketClientSettingRealm.class)
                    .equalTo("primaryKey", jobTask.getSocketClientKey()).findFirst();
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
        // Records the running thread on the job task so the job can be interrupted from there. It
        // is cleared again in the finally block.
        jobTask.setCurrentThread(Thread.currentThread());
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

        // Resets the result fields so an earlier run of the same instance cannot leak its error
        // code, completion flag or count into this one.
        recycle();

        SocketStorageMessageType messageType;

        SocketConnection socketConnection = null;
        try {
            if (Thread.interrupted()) {
                throw new InterruptedException();
            }

            socketConnection = getSocketConnection();

            socketConnection.connectToServer(AppApplication.appContext);

            jobTask.handleState(1);
            String destinationFilePath = jobTask.getDestination();

            messageType = jobTask.getMessageType();
            // Only COPY goes to copyFiles. Every other message type is treated as a move.
            if (messageType == SocketStorageMessageType.COPY) {
                successCount = copyFiles(socketConnection, jobTask.getSocketFiles(), destinationFilePath);
            } else {
                successCount = moveFiles(socketConnection, jobTask.getSocketFiles(), destinationFilePath);
            }

            // An interrupt that arrives during the loop skips the completion flag, but the count
            // stays, so the event below is still posted.
            if (Thread.interrupted()) {
                throw new InterruptedException();
            }
            isCompleted = true;
        } catch (InterruptedException interEx) {
            BaseLog.d("SocketStorageCopyOrMoveRunnable> Exception: " + interEx);
        } catch (SocketStorageException e) {
            this.errorCode = findErrorCodeFromSocketException(e);
        } catch (Exception e) {
            BaseLog.d("SocketStorageCopyOrMoveRunnable> Exception: " + e);
        } finally {
            // The error code is set before the end state, so whatever reacts to handleState can
            // already read it.
            jobTask.setErrorCode(errorCode);
            jobTask.handleState(isCompleted ? 2 : 3);

            // The type is read again from the job here because the local messageType is unassigned
            // if connecting failed.
            if (this.successCount > 0) {
                String currentPath = jobTask.getSourceDirectory();
                if (jobTask.getMessageType() == SocketStorageMessageType.COPY) {
                    EventBus.getDefault().post(new SocketFileCompleteCopyEvent(jobTask.getSocketClientKey(),
                            currentPath, jobTask.getDestination(), successCount));
                } else {
                    EventBus.getDefault().post(new SocketFileCompleteMoveEvent(jobTask.getSocketClientKey(),
                            currentPath, jobTask.getDestination(), successCount));
                }
            }

            jobTask.setCurrentThread(null);
            // Clears any pending interrupt flag so it does not carry over to the next job run on
            // this pooled thread.
            Thread.interrupted();

            if (socketConnection != null) {
                socketConnection.disconnect();
            }
        }
    }

    private int copyFiles(SocketConnection socketConnection,
                          List<SocketFileObject> socketFiles, String destinationFilePath) {
        // A null or empty list counts as zero successes, not as an error.
        if (CollectionUtils.isEmptyOrNull(socketFiles)) {
            return 0;
        }

        int successCount = 0;
        // Each item is tried on its own. For example, with three items where the second throws,
        // the first and third are counted and the result is 2.
        for (SocketFileObject socketFile : socketFiles) {
            boolean hasCopied = false;
            if (socketFile.isFolder()) {
                try {
                    socketConnection.copyDirectory(socketFile.getFilepath(), destinationFilePath);
                    hasCopied = true;
                } catch (Exception e) {
                    BaseLog.d(e);
                }
            } else {
                try {
                    socketConnection.copyFile(socketFile.getFilepath(), destinationFilePath);
                    hasCopied = true;
                } catch (Exception e) {
                    BaseLog.d(e);
                }
            }
            if (hasCopied) {
                successCount++;
            }
        }
        return successCount;
    }

    private int moveFiles(SocketConnection socketConnection,
                          List<SocketFileObject> socketFiles, String destinationFilePath) {

        if (CollectionUtils.isEmptyOrNull(socketFiles)) {
            return 0;
        }

        // Works like copyFiles, except that failed moves are dropped without logging.
        int successCount = 0;
        for (SocketFileObject socketFile : socketFiles) {
            boolean isFolder = socketFile.isFolder();
            try {
                if (isFolder) {
                    socketConnection.moveDirectory(socketFile.getFilepath(), destinationFilePath);
                } else {
                    socketConnection.moveFile(socketFile.getFilepath(), destinationFilePath);
                }
                successCount++;
            } catch (Exception ignored) {
            }
        }

        return successCount;
    }

    private void recycle() {
        errorCode = -1;
        isCompleted = false;
        successCount = 0;
    }

    /**
     * Maps the socket error to a job error code. Codes 1 and 4 both give 941, 2 gives 900, 3 gives
     * 904, 5 gives 911, and any other value, such as 7, gives 921.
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
