/*
 * Keeps a persistent list of upload records in Realm and moves them through a fixed two-thread
 * executor. Most entry points post onto a dedicated HandlerThread. There, a new request is checked
 * against a cap of 1000 stored records, written as WAIT records with increasing timestamps, and
 * then picked up by executeIfSpare, which marks records PROGRESS and hands configured UploadTask
 * runnables to the executor. Running tasks report back through sendHandlerMessage, and the work
 * handler turns each message code into a status change; finished tasks are reset, pooled and free
 * a slot for the next record. After each change a delayed recount refreshes pendingCount, EventBus
 * events and notifications, while network changes pause, resume or stop the stored records.
 */
package com.milevo.toast.file.updownload.upload;

import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.milevo.toast.file.R;
import com.milevo.toast.file.application.AppApplication;
import com.milevo.toast.file.application.AppSession;
import com.milevo.toast.file.application.preferences.AppPreferences;
import com.milevo.toast.file.application.receiver.NetworkChangeReceiver;
import com.milevo.toast.file.common.file.PathUtils;
import com.milevo.toast.file.common.util.AppUtils;
import com.milevo.toast.file.common.util.IoUtils;
import com.milevo.toast.file.common.util.RealmUtils;
import com.milevo.toast.file.common.util.StringUtils;
import com.milevo.toast.file.model.socket.SocketClientSettingRealm;
import com.milevo.toast.file.network.DriveDeviceState;
import com.milevo.toast.file.push.notification.NotificationHelper;
import com.milevo.toast.file.remote.RemoteConfig;
import com.milevo.toast.file.remote.model.updownload.deviceuploadrepositorydownload.FileDeviceUploadRepositoryDownloadFileInfo;
import com.milevo.toast.file.remote.model.updownload.deviceuploadrepositorydownload.FileDeviceUploadRepositoryDownloadStartFileInfo;
import com.milevo.toast.file.remote.model.updownload.deviceuploadrepositorydownload.FileDeviceUploadRepositoryDownloadStatusFileInfo;
import com.milevo.toast.file.remote.model.updownload.deviceuploadrepositoryupload.FileDeviceUploadRepositoryUploadRequestFileInfo;
import com.milevo.toast.file.remote.model.updownload.driveupload.FileUploadRequestFileInfo;
import com.milevo.toast.file.updownload.IconUpDownloadConfig;
import com.milevo.toast.file.updownload.StatusConfig;
import com.milevo.toast.file.updownload.TransferValidator;
import com.milevo.toast.file.updownload.UpDownloadConfig;
import com.milevo.toast.file.updownload.base.NetworkChangeWatcher;
import com.milevo.toast.file.updownload.event.UpDownloadReadyEvent;
import com.milevo.toast.file.updownload.event.UploadCountEvent;
import com.milevo.toast.file.updownload.event.UploadProgressEvent;
import com.milevo.toast.file.updownload.event.UploadStatusEvent;
import com.milevo.toast.file.updownload.model.UploadRecord2;
import com.milevo.toast.file.updownload.remoteupload2.RemoteUploadManager;
import com.milevo.toast.file.updownload.remotemessage.RemoteMessageResponseManager;
import com.milevo.toast.file.updownload.upload.batch.UploadStatusManager;
import com.milevo.toast.file.updownload.upload.recovery.StandByFailRecovery;
import com.milevo.toast.file.view.MessageHelper;
import com.pridalio.android.toastappbase.log.BaseLog;

import io.realm.Sort;
import io.realm.RealmResults;
import io.realm.Realm;

import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RunnableFuture;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.greenrobot.eventbus.EventBus;

/**
 * Singleton reached through getInstance. The post methods, handler messages and delayed recounts
 * all run on the work handler's thread. requestUpload, cancel, startUpload, executeIfSpare and the
 * other interface methods run on whichever thread calls them. Each method opens its own Realm
 * instance rather than sharing one.
 */
public class UploadManager extends NetworkChangeWatcher implements IUploadEventManager, UploadController {
    /**
     * Volatile so the double-checked locking in getInstance never hands out a reference before the
     * constructor and init have finished writing it.
     */
    private static volatile UploadManager instance;

    /**
     * Runnables currently being run by a pool thread. beforeExecute adds them and afterExecute
     * removes them, so the cancel paths can still find running work after the executor has taken
     * it off waitingTasks.
     */
    private final LinkedBlockingQueue<Runnable> executingTasks = new LinkedBlockingQueue();
    /**
     * Work queue of the executor, holding tasks that wait for a free thread. It is unbounded, so
     * execute never rejects a task and the pool never grows past its two core threads.
     * executeIfSpare adds its size to the active count to decide whether a slot is free.
     */
    private final LinkedBlockingQueue<Runnable> waitingTasks = new LinkedBlockingQueue();
    /**
     * Pool of UploadTask objects that recycleTask has reset. startUploadTask takes one from here
     * before creating a new task, so steady traffic reuses the same few objects.
     */
    private final LinkedBlockingQueue<UploadTask> idleTasks = new LinkedBlockingQueue();

    /**
     * Core and maximum size are both 2, which together with the unbounded queue limits uploads to
     * two at a time. Core threads do not time out by default, so the zero keep-alive has no
     * effect.
     */
    private final ThreadPoolExecutor uploadExecutor = new ThreadPoolExecutor(
            2, 2, 0L, TimeUnit.SECONDS, waitingTasks) {
        // Runs on the pool thread just before the runnable starts. A queued task is therefore only
        // in waitingTasks until a thread takes it, and only in executingTasks from then on.
        protected void beforeExecute(Thread t, Runnable r) {
            executingTasks.add(r);
        }

        // The executor calls this whether the runnable returned normally or threw; in the second
        // case t carries the exception. Either way the runnable leaves executingTasks.
        protected void afterExecute(Runnable r, Throwable t) {
            removeRunningTask(r);
        }

        // Only submit routes through newTaskFor; startUploadTask uses execute, which queues the
        // runnable itself. The wrapper returns the inner runnable's toString, so a submitted task
        // prints as the runnable it holds.
        protected <T> RunnableFuture<T> newTaskFor(final Runnable runnable, T value) {
            return new FutureTask<T>(runnable, value) {
                public String toString() {
                    return runnable.toString();
                }
            };
        }
    };

    /**
     * Handler on the HandlerThread built in the constructor. It runs the store, cancel, retry,
     * pause, resume and recount work and the status messages from tasks one at a time, in the
     * order they were posted.
     */
    private final Handler workHandler;
    /**
     * Used only by resumeUpload(String, String, String) to post UploadStatusEvent on the main
     * thread 100 ms later.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Built with this manager and the work handler. It receives device bookkeeping, bulk status
     * updates, remote result reports and the download and repository calls that the public methods
     * below forward.
     */
    private final UploadStatusManager requestRepository;
    /**
     * Built with this manager and the work handler. notifyStatus sends it folder lookups and
     * refreshStatus sends it stand-by checks.
     */
    private final StandByFailRecovery statusNotifier;
    private final NotificationHelper notificationHelper;

    /**
     * Unfinished uploads from the latest updateCounts: WAIT, PROGRESS and both stand-by states,
     * plus device uploads that are still being fetched remotely. The store paths reset the
     * new-count baseline only when it is 0. pauseUpload, stopRemoteUpload and resumeUpload() do
     * nothing when it is 0, and fireProgressEvent updates the notification only when it is exactly
     * 1.
     */
    private int pendingCount = 0;
    /**
     * Remote part of the pending work from the latest updateCounts. Comparing it with the fresh
     * count detects the step from zero to non-zero, which shows the remote upload notification.
     */
    private int remotePendingCount = 0;

    /**
     * init sets it to true. The first network or setting change clears it through resumeIfPaused.
     */
    private boolean paused;

    /**
     * init sets it to true; nothing else in this class reads or changes it.
     */
    private AtomicBoolean runningFlag;

    /**
     * Baseline for the "new" counts in updateCounts: only FAIL, CANCEL and COMPLETE records whose
     * timestamp is greater than this value count as new. loadTimestamp restores it from
     * preferences, and setUploadTimestamp writes both the field and the preference.
     */
    private long lastUploadTimestamp;

    public void clearUploadRequests() {
        this.requestRepository.removeStaleDevicesAsync();
    }

    /**
     * Each post method copies its arguments into a Runnable for the work thread. The store or
     * cancel and its Realm transaction run there, the caller returns at once, and requests run in
     * the order they were posted.
     */
    public void postStoreStringUploads(final String requestId, final List<String> uploadPaths, final String targetPath) {
        workHandler.post(new Runnable() {
            public void run() {
                UploadManager.this.storeStringUploads(uploadPaths, targetPath, requestId);
            }
        });
    }

    public void postStoreUriUploads(final String requestId, final List<Uri> list, final String targetPath) {
        workHandler.post(new Runnable() {
            public void run() {
                UploadManager.this.storeUriUploads(list, targetPath, requestId);
            }
        });
    }

    public void postStoreLocalDriveStrings(final List<String> list, final String requestId, final String folderKey, final String driveId, final String extra) {
        workHandler.post(new Runnable() {
            public void run() {
                UploadManager.this.storeLocalDriveStrings(list, requestId, folderKey, driveId, extra);
            }
        });
    }

    public void postStoreRemoteDriveUploads(final List<FileUploadRequestFileInfo> list, final String messageId, final String requestId, final String driveId, final String deviceId) {
        workHandler.post(new Runnable() {
            public void run() {
                // The strings are passed in a different order: messageId comes first here and
                // requestId comes first there.
                UploadManager.this.storeRemoteDriveUploads(list, requestId, messageId, driveId, deviceId);
            }
        });
    }

    public void postStoreLocalDriveUris(final List<Uri> list, final String requestId, final String folderKey, final String driveId, final String extra) {
        workHandler.post(new Runnable() {
            public void run() {
                UploadManager.this.storeLocalDriveUris(list, requestId, folderKey, driveId, extra);
            }
        });
    }

    /**
     * Runs cancelUploadRequest on the work thread. That cancels matching tasks, marks the record
     * CANCEL and passes a remote record on to requestRepository.
     */
    public void postCancelUpload(final String messageId, final String path, final String name) {
        workHandler.post(new Runnable() {
            public void run() {
                UploadManager.this.cancelUploadRequest(messageId, path, name);
            }
        });
    }

    /**
     * The parameters change places: cancelUploadAll takes remoteOnly first and deleteAll second.
     */
    public void postCancelUploadAll(final boolean deleteAll, final boolean remoteOnly) {
        workHandler.post(new Runnable() {
            public void run() {
                UploadManager.this.cancelUploadAll(remoteOnly, deleteAll);
            }
        });
    }

    /**
     * Used by handleNetworkChangedOrSettingChanged when the network is blocked, so pauseUpload
     * runs on the work thread.
     */
    private void postPauseUpload() {
        workHandler.post(new Runnable() {
            public void run() {
                UploadManager.this.pauseUpload();
            }
        });
    }

    public void postRetryUpload(final String messageId, final String path, final String name) {
        workHandler.post(new Runnable() {
            public void run() {
                // retryFailedUpload puts a failed local record back to WAIT. The public
                // cancelMatchingTasks only cancels matching tasks.
                UploadManager.this.retryFailedUpload(messageId, path, name);
            }
        });
    }

    /**
     * Runs retryUploadAll on the work thread. Only local FAIL records go back to WAIT.
     */
    public void postRetryUploadAll() {
        workHandler.post(new Runnable() {
            public void run() {
                UploadManager.this.retryUploadAll();
            }
        });
    }

    /**
     * Moves the new-count baseline to the current time. Records that finished before this call
     * stop counting as new on later recounts.
     */
    public void postTimestampUpdate() {
        workHandler.post(new Runnable() {
            public void run() {
                UploadManager.this.updateTimestampNow();
            }
        });
    }

    /**
     * Appends the current device id to every Realm failure message. The store, cancel and status
     * paths all log through here and carry on.
     */
    private void logError(String message, Throwable th) {
        BaseLog.w(message + ", deviceId: " + AppSession.getCurrentDeviceId(), th);
        AppUtils.isMainProcess(AppApplication.getInstance());
    }

    /**
     * The remote store paths call this with a transaction already open, before any record is
     * created, so the device entry and the records are committed together.
     */
    private void prepareStore(String deviceId, Realm realm) {
        this.requestRepository.ensureDevice(deviceId, realm);
    }

    /**
     * Stores one LOCAL_DRIVE_UPLOAD record per item in one transaction. Exactly one list is used:
     * uris when it is non-null, otherwise names. When checkStatus refuses the batch, a toast is
     * shown and nothing is stored. After a store attempt the finally block resets the baseline,
     * posts UI events, schedules a recount and updates preferences.
     */
    private void storeLocalDriveRequests(String messageId, String requestId, String folderKey, String driveId, List<Uri> uris, List<String> names, String extra) {
        boolean isUri = uris != null;
        // A raw List lets either element type go through the same size check and trimOldItems. The
        // loop below reads from the typed list chosen by isUri.
        List items = isUri ? uris : names;
        int count = items.size();
        // Refuses an empty batch, a batch of more than 1000, and any batch whose room would have
        // to come from WAIT, PROGRESS or COMPLETE_STAND_BY records.
        boolean fits = checkStatus(count);
        if (!fits) {
            MessageHelper.showToastRes(R.string.updownload_not_available_error);
        }
        if (fits) {
            // Deletes the oldest stored records to make room for count new ones. checkStatus has
            // just confirmed that none of them is active.
            trimOldItems(items);
            // Adding i to now gives each record a distinct timestamp that rises in list order. For
            // example, now 1000 with three items gives 1000, 1001 and 1002. executeIfSpare starts
            // the newest timestamp first.
            long now = System.currentTimeMillis();
            // Read once, so every record of the batch starts with the same network status.
            int status = StatusConfig.getNetworkStatus();
            Realm realm = null;
            try {
                realm = Realm.getDefaultInstance();
                realm.beginTransaction();
                for (int i = 0; i < count; i++) {
                    String path;
                    String remoteUrl;
                    UploadRecord2 record = realm.createObject(UploadRecord2.class);
                    if (isUri) {
                        Uri uri = uris.get(i);
                        // For a Uri, the full Uri string is kept as the path, and the display name
                        // comes from PathUtils with the context.
                        path = uri.toString();
                        remoteUrl = PathUtils.getFileName(this.context, uri);
                    } else {
                        String filePath = names.get(i);
                        // For a string path, the parent folder becomes the path and the last
                        // segment becomes the name. Together with messageId these form the key
                        // that the cancel and status queries match on.
                        path = UpDownloadConfig.getParentPath(filePath);
                        remoteUrl = UpDownloadConfig.getFileName(filePath);
                    }
                    // Depends only on driveId, so the result is the same for every item, although
                    // it is looked up again on each pass.
                    boolean notDropbox = !DriveDeviceState.getInstance().isDriveProvider(driveId, AppApplication.appContext.getString(R.string.dropbox_drive_provider));
                    String icon = IconUpDownloadConfig.getIconTypeName(driveId, null);
                    record.setupRequest(StatusConfig.UPLOAD_TYPE.LOCAL_DRIVE_UPLOAD.ordinal(), false, path, messageId, remoteUrl, remoteUrl, now + i, status, icon, notDropbox, isUri);
                    record.setRequestId(requestId);
                    record.setFolderKey(folderKey);
                    record.setExtra(extra);
                    record.setDriveId(driveId);
                }
                realm.commitTransaction();
            } catch (Throwable th) {
                logError("Realm.Transaction.OnError(Upload)-storeRequestLocalDrive", th);
            } finally {
                // Called in finally on every path, after a commit or after an exception. The
                // follow-up steps below run even when the Realm write failed.
                RealmUtils.cancelTransactionQuietly(realm);
                // When nothing was pending, the baseline becomes now - 1, so exactly this batch
                // and later records count as new. For example, now 5000 gives a baseline of 4999,
                // and the records stamped 5000 and up pass the greaterThan check.
                if (this.pendingCount == 0) {
                    setUploadTimestamp(now - 1);
                }
                // Posts a general UploadStatusEvent with null ids on the main thread after 100 ms.
                // clearPending then schedules a recount on the work thread after 300 ms.
                resumeUpload(null, null, null);
                clearPending();
                // A folder lookup is requested only when a request id is present and no folder key
                // was given.
                if (requestId != null && TextUtils.isEmpty(folderKey)) {
                    notifyStatus(requestId, messageId);
                }
                // The preference timestamp and counter are updated even when the transaction
                // failed.
                AppPreferences.setUploadTimestamp(now);
                AppPreferences.incrementRemoteUpdownloadCount();
                postUploadReadyEvent();
            }
        }
    }

    /**
     * Stores one REMOTE_DRIVE_UPLOAD record per file info for a request from another device,
     * registering the device in the same transaction. No toast is shown; the answer goes back
     * through RemoteMessageResponseManager instead.
     */
    private void storeRemoteDriveRequests(String messageId, String requestId, String driveId, String deviceId, List<FileUploadRequestFileInfo> fileUploadRequestFileInfoList) {
        int count = fileUploadRequestFileInfoList.size();
        boolean fits = checkStatus(count);
        // The reply carrying the checkStatus result is queued before anything is written, so a
        // refused request is still answered.
        RemoteMessageResponseManager.getInstance().queueDriveUploadReady(deviceId, messageId, fits);
        if (fits) {
            trimOldItems(fileUploadRequestFileInfoList);
            long now = System.currentTimeMillis();
            int status = StatusConfig.getNetworkStatus();
            Realm realm = null;

            try {
                realm = Realm.getDefaultInstance();
                realm.beginTransaction();
                // Runs inside the transaction so the device entry commits with the records.
                prepareStore(deviceId, realm);
                for (int i = 0; i < count; i++) {
                    UploadRecord2 record = realm.createObject(UploadRecord2.class);

                    FileUploadRequestFileInfo fileUploadRequestFileInfo =
                            fileUploadRequestFileInfoList.get(i);
                    String remoteUrl = fileUploadRequestFileInfo.getObjectName();
                    String path = fileUploadRequestFileInfo.getDirectory();
                    boolean notDropbox = !DriveDeviceState.getInstance().isDriveProvider(driveId,
                            AppApplication.appContext.getString(R.string.dropbox_drive_provider));
                    String icon = IconUpDownloadConfig.getIconTypeName(driveId, deviceId);
                    record.setupRequest(StatusConfig.UPLOAD_TYPE.REMOTE_DRIVE_UPLOAD.ordinal(), true,
                            path, messageId, remoteUrl, remoteUrl, now + i, status,
                            icon, notDropbox, false);
                    record.setRequestId(requestId);
                    record.setDriveId(driveId);
                    record.setDeviceId(deviceId);
                }
                realm.commitTransaction();
                // resetDeviceStatus runs on the same Realm after the commit, once the records
                // exist.
                saveRepository(deviceId, realm);
                // When the network is already blocked, every record with this messageId goes
                // straight to updateRealmUploads. The code is 901 when a connection exists and 900
                // when it does not.
                if (NetworkChangeReceiver.isNetworkBlocked()) {
                    RealmResults records = realm.where(UploadRecord2.class).equalTo("messageId", messageId).findAll();
                    int errorCode = NetworkChangeReceiver.isConnected() ? 901 : 900;
                    this.requestRepository.updateRealmUploads(realm, records, errorCode);
                }
            } catch (Throwable th) {
                logError("Realm.Transaction.OnError(Upload)-storeRequestRemoteDrive", th);
            } finally {
                RealmUtils.cancelTransactionQuietly(realm);
                if (this.pendingCount == 0) {
                    setUploadTimestamp(now - 1);
                }
                resumeUpload(null, null, null);
                clearPending();
                // Unlike the local path, any non-null requestId triggers a folder lookup, whatever
                // the folder key.
                if (requestId != null) {
                    notifyStatus(requestId, messageId);
                }
                AppPreferences.setUploadTimestamp(now);
                AppPreferences.incrementRemoteUpdownloadCount();
                AppPreferences.incrementRemoteUpdownloadCount();
            }
        }
    }

    /**
     * Stores SOCKET_STORAGE_UPLOAD records that send items to targetPath. All records of the
     * request get a folder key built from the connection's display name and the sanitised target
     * path.
     */
    private void storeRemoteStorageRequests(String messageId, String requestId, String targetPath, List<Uri> uris, List<String> names) {
        boolean isUri = uris != null;
        List items = isUri ? uris : names;
        int size = items.size();
        boolean check = checkStatus(size);
        if (!check) {
            MessageHelper.showToastRes(R.string.updownload_not_available_error);
        }
        if (check) {
            trimOldItems(items);
            long currentTimeMillis = System.currentTimeMillis();
            int status = StatusConfig.getNetworkStatus();
            Realm realm = null;
            try {
                realm = Realm.getDefaultInstance();
                realm.beginTransaction();
                // The request id doubles as the primary key of a SocketClientSettingRealm, so the
                // display name comes from that stored connection setting.
                SocketClientSettingRealm socketClientSettingRealm = realm.where(SocketClientSettingRealm.class).equalTo("primaryKey", requestId).findFirst();
                // getDisplayName is read from a detached copy. A missing or invalid setting yields
                // an empty name, so the key then starts with "/..".
                String displayName = RealmUtils.isValidObject(socketClientSettingRealm) ? realm.copyFromRealm(socketClientSettingRealm).getDisplayName(true) : "";
                // For a display name Office, the key is Office followed by "/.." and then the
                // sanitised target path. The same key is set on every record in the loop.
                String concat = StringUtils.concat(displayName, "/..", PathUtils.sanitizeFileName(targetPath));
                for (int i = 0; i < size; i++) {
                    String path;
                    String fileName;
                    UploadRecord2 record = realm.createObject(UploadRecord2.class);
                    if (isUri) {
                        Uri uri = uris.get(i);
                        path = uri.toString();
                        // The server stores the upload under this name, so it is the document's name, not its path.
                        fileName = PathUtils.getFileName(this.context, uri);
                    } else {
                        String name = names.get(i);
                        path = UpDownloadConfig.getParentPath(name);
                        fileName = UpDownloadConfig.getFileName(name);
                    }
                    // The icon is always "FOLDER" and the flag after it always false for this
                    // type, whatever the item.
                    record.setupRequest(StatusConfig.UPLOAD_TYPE.SOCKET_STORAGE_UPLOAD.ordinal(), false, path, messageId, fileName, fileName, currentTimeMillis + i, status, "FOLDER", false, isUri);
                    record.setRequestId(requestId);
                    record.setTargetPath(targetPath);
                    record.setFolderKey(concat);
                }
                realm.commitTransaction();
            } catch (Throwable throwable) {
                logError("Realm.Transaction.OnError(Upload)-storeRemoteStorageUploadRequest", throwable);
            } finally {
                RealmUtils.cancelTransactionQuietly(realm);
                if (this.pendingCount == 0) {
                    setUploadTimestamp(currentTimeMillis - 1L);
                }
                resumeUpload(null, null, null);
                clearPending();
                AppPreferences.setUploadTimestamp(currentTimeMillis);
                AppPreferences.incrementRemoteUpdownloadCount();
                postUploadReadyEvent();
            }
        }
    }

    /**
     * Stores DEVICE_UPLOAD records for a device on the caller's thread, not the work thread.
     * Refusal shows a toast. Every record of the call shares one repository id, a folder key, the
     * limit size and a WAIT remote download status.
     */
    @Override
    public void requestUpload(String messageId, String deviceId, List<FileDeviceUploadRepositoryUploadRequestFileInfo> list, String targetPath, long limitSize, boolean isUri) {
        int size = list.size();
        boolean checkStatus = checkStatus(size);
        if (!checkStatus) {
            MessageHelper.showToastRes(R.string.updownload_not_available_error);
        }
        if (checkStatus) {
            trimOldItems(list);
            long currentTimeMillis = System.currentTimeMillis();
            int status = StatusConfig.getNetworkStatus();
            Realm realm = null;
            try {
                realm = Realm.getDefaultInstance();
                realm.beginTransaction();
                prepareStore(deviceId, realm);
                // Taken once, so every record in this request carries the same repository id.
                String requestId = this.requestRepository.requestRepositoryId();
                // Device display name, a slash, then the storage name resolved from targetPath.
                // For example, Phone and Photos give "Phone/Photos".
                String concat = DriveDeviceState.getInstance().getDeviceDisplayName(deviceId) + "/" +
                        RemoteConfig.resolveStorageName(targetPath);
                for (int i = 0; i < size; i++) {
                    UploadRecord2 record = realm.createObject(UploadRecord2.class);
                    FileDeviceUploadRepositoryUploadRequestFileInfo
                            fileDeviceUploadRepositoryUploadRequestFileInfo = list.get(i);
                    String icon = IconUpDownloadConfig.getIconTypeName(null, deviceId);
                    String directory = fileDeviceUploadRepositoryUploadRequestFileInfo.getDirectory();
                    String objectName = fileDeviceUploadRepositoryUploadRequestFileInfo.getObjectName();
                    // The timestamp is i + currentTimeMillis, the same rising sequence as the
                    // other store paths.
                    record.setupRequest(StatusConfig.UPLOAD_TYPE.DEVICE_UPLOAD.ordinal(), true, directory, messageId, objectName, objectName, i + currentTimeMillis, status, icon, true, isUri);
                    record.setDeviceId(deviceId);
                    record.setTargetPath(targetPath);
                    record.setRepositoryId(requestId);
                    record.setLimitSize(limitSize);
                    record.setFolderKey(concat);
                    // Keeps a completed upload counted as pending in updateCounts while
                    // remoteDownloadStatus stays WAIT or PROGRESS.
                    record.setRemoteDownloadStatus(StatusConfig.STATUS.WAIT.ordinal());
                }
                realm.commitTransaction();
                saveRepository(deviceId, realm);
                // Same handling as the remote drive path: when the network is blocked, the new
                // records get 901 if connected and 900 if not.
                if (NetworkChangeReceiver.isNetworkBlocked()) {
                    RealmResults records = realm.where(UploadRecord2.class).equalTo("messageId", messageId).findAll();
                    int errorCode = NetworkChangeReceiver.isConnected() ? 901 : 900;
                    this.requestRepository.updateRealmUploads(realm, records, errorCode);
                }
            } catch (Throwable th) {
                logError("Realm.Transaction.OnError(Upload)-storeRequestDeviceUpload", th);
            } finally {
                RealmUtils.cancelTransactionQuietly(realm);
                if (this.pendingCount == 0) {
                    setUploadTimestamp(currentTimeMillis - 1);
                }
                resumeUpload(null, null, null);
                clearPending();
                AppPreferences.setUploadTimestamp(currentTimeMillis);
                AppPreferences.incrementRemoteUpdownloadCount();
                AppPreferences.incrementRemoteUpdownloadCount();
                postUploadReadyEvent();
            }
        }
    }

    /**
     * Local cancel first: startUpload interrupts and unqueues matching tasks and marks an active
     * record CANCEL. Only afterwards is a remote record looked up again and passed to
     * requestRepository.cancelUploadTask.
     */
    private void cancelUploadRequest(String messageId, String path, String fileName) {
        startUpload(messageId, path, fileName);
        Realm realm = null;
        try {
            realm = Realm.getDefaultInstance();
            UploadRecord2 record = realm.where(UploadRecord2.class).equalTo("messageId", messageId)
                    .equalTo("directory", path).equalTo("fileName", fileName).findFirst();
            if (RealmUtils.isValidObject(record) && record.isRemote()) {
                this.requestRepository.cancelUploadTask(record);
            }
        } catch (Throwable event) {
            logError("Realm.Transaction.OnError(Upload)-cancelUpload", event);
        } finally {
            IoUtils.closeTransaction(realm);
        }
    }

    /**
     * Schedules updateCounts 300 ms later on the work thread. Each call schedules its own recount,
     * so a burst of calls produces several recounts.
     */
    @Override
    public void clearPending() {
        this.workHandler.postDelayed(new Runnable() {
            public void run() {
                UploadManager.this.updateCounts();
            }
        }, 300);
    }

    /**
     * Needs a Realm with no open transaction, because it opens its own. The record is committed as
     * PROGRESS before the task is queued, so the WAIT queries in executeIfSpare do not select it
     * again.
     */
    private void startUploadTask(Realm realm, UploadRecord2 uploadRecord2) {
        UploadTask pooledTask = this.idleTasks.poll();
        UploadTask uploadTask = pooledTask == null ? new UploadTask() : pooledTask;
        realm.beginTransaction();
        uploadRecord2.setStatus(StatusConfig.STATUS.PROGRESS.ordinal());
        realm.commitTransaction();
        // Announces the status change and a 0% progress event before the task runs.
        resumeUpload(uploadRecord2.getMessageId(), uploadRecord2.getDirectory(), uploadRecord2.getFileName());
        fireProgressEvent(uploadRecord2.getMessageId(), uploadRecord2.getDirectory(), uploadRecord2.getFileName(), 0.0f);
        // Each of the four upload types copies a different set of record fields into the task: the
        // drive types include parent and session ids for chunked resume, and the device type
        // includes repository id, limit size and target name.
        int uploadType = uploadRecord2.getType();
        if (uploadType == StatusConfig.UPLOAD_TYPE.LOCAL_DRIVE_UPLOAD.ordinal()) {
            uploadTask.setupLocalDriveUpload(uploadRecord2.getRequestId(), uploadRecord2.getFileName(), uploadRecord2.isUri(), uploadRecord2.getDirectory(),
                    uploadRecord2.getMessageId(), uploadRecord2.getParentId(), uploadRecord2.getSessionId(),
                    uploadRecord2.getRetryCount(), uploadRecord2.getDriveId(), uploadRecord2.getExtra(),
                    uploadRecord2.isChunkable());
        } else if (uploadType == StatusConfig.UPLOAD_TYPE.REMOTE_DRIVE_UPLOAD.ordinal()) {
            uploadTask.setupRemoteDriveUpload(uploadRecord2.getRequestId(), uploadRecord2.getFileName(), uploadRecord2.getDirectory(), uploadRecord2.getMessageId(),
                    uploadRecord2.getParentId(), uploadRecord2.getSessionId(), uploadRecord2.getRetryCount(), uploadRecord2.getDriveId(),
                    uploadRecord2.getDeviceId(), uploadRecord2.isChunkable());
        } else if (uploadType == StatusConfig.UPLOAD_TYPE.DEVICE_UPLOAD.ordinal()) {
            uploadTask.setupDeviceUpload(uploadRecord2.getFileName(), uploadRecord2.isUri(), uploadRecord2.getDirectory(), uploadRecord2.getMessageId(),
                    uploadRecord2.getRetryCount(), uploadRecord2.getDeviceId(), uploadRecord2.getRepositoryId(),
                    uploadRecord2.getLimitSize(), uploadRecord2.getTargetName());
        } else if (uploadType == StatusConfig.UPLOAD_TYPE.SOCKET_STORAGE_UPLOAD.ordinal()) {
            uploadTask.setupSocketStorageUpload(uploadRecord2.getRequestId(), uploadRecord2.getTargetPath(), uploadRecord2.getFileName(),
                    uploadRecord2.isUri(), uploadRecord2.getDirectory(),
                    uploadRecord2.getMessageId());
        }
        // If both pool threads are busy, execute leaves the runnable in waitingTasks until one
        // frees up.
        this.uploadExecutor.execute(uploadTask.selectRunnable());
    }

    /**
     * Makes room for a request of list.size() items under the 1000-record cap. A list longer than
     * 1000 first loses entries from its front. Then either the whole table or just the oldest
     * records are deleted.
     */
    private void trimOldItems(List list) {
        int size = list.size();
        if (size > 1000) {
            int dropCount = size - 1000;
            int dropped = 0;
            Iterator it = list.iterator();
            // Drops the oldest entries of the request itself; stops at the first concurrent change
            while (it.hasNext() && dropped < dropCount) {
                try {
                    it.next();
                    it.remove();
                    dropped++;
                } catch (ConcurrentModificationException e) {
                    BaseLog.d("ConcurrentModificationException(Upload)-deleteOldItem: " + e);
                    break;
                }
            }
            size = list.size();
        }
        Realm realm = null;
        try {
            realm = Realm.getDefaultInstance();
            // All stored records, oldest timestamp first, so the lowest indices are the first to
            // go.
            RealmResults records = realm.where(UploadRecord2.class).sort("timestamp", Sort.ASCENDING).findAll();
            // For example, 995 stored records and 10 new items give an excess of 5.
            int excess = records.size() + size - 1000;
            if (excess > 0) {
                // When the request alone fills the cap, every record is deleted. Queued and
                // running tasks are cancelled first, since their records are about to disappear.
                if (size >= 1000) {
                    cancelQueuedTasks(false);
                    realm.beginTransaction();
                    realm.delete(UploadRecord2.class);
                    realm.commitTransaction();
                } else {
                    // Deletes the oldest excess records from the highest index down: an excess of
                    // 3 deletes indices 2, 1 and 0. Going downward means each deletion leaves the
                    // lower indices still to be deleted unchanged.
                    int index = excess - 1;
                    realm.beginTransaction();
                    while (index >= 0) {
                        records.deleteFromRealm(index);
                        index--;
                    }
                    realm.commitTransaction();
                }
            }
        } catch (Throwable th) {
            logError("Realm.Transaction.OnError(Upload)-deleteOldItem: ", th);
        } finally {
            RealmUtils.cancelTransactionQuietly(realm);
        }
    }

    /**
     * Runs once after start: the first network or setting change clears paused, clears the
     * compressed image cache and posts a cancel of all active records without deleting them.
     */
    private void resumeIfPaused() {
        // Checked only on network or setting changes; init arms it once for the first one.
        if (this.paused) {
            this.paused = false;
            UpDownloadConfig.clearCompressedImageCache();
            postCancelUploadAll(false, false);
        }
    }

    /**
     * Interrupts and unqueues every task, or only remote ones when remoteOnly is set. LinkedBlockingQueue
     * iterators are weakly consistent, so removing entries while walking them does not throw.
     */
    private void cancelQueuedTasks(boolean remoteOnly) {
        synchronized (this.lock) {
            Iterator executingIterator = this.executingTasks.iterator();
            while (executingIterator.hasNext()) {
                cancelTask((Runnable) executingIterator.next(), remoteOnly);
            }
        }
        synchronized (this.lock) {
            Iterator waitingIterator = this.waitingTasks.iterator();
            while (waitingIterator.hasNext()) {
                cancelTask((Runnable) waitingIterator.next(), remoteOnly);
            }
        }
    }

    /**
     * Interrupts and unqueues one task. With remoteOnly set, only tasks whose isRemote is true are
     * touched. Null runnables are skipped.
     */
    private void cancelTask(Runnable runnable, boolean remoteOnly) {
        BaseUploadRunnable baseUploadRunnable = (BaseUploadRunnable) runnable;
        if (baseUploadRunnable == null) {
            return;
        }
        UploadTask task = (UploadTask) baseUploadRunnable.getTaskRunnableUploadMethods();
        if (!remoteOnly || task.isRemote()) {
            Thread thread = task.getUploadThread();
            if (thread != null) {
                // The interrupt is the only signal a running task gets; how it stops is up to the
                // upload code.
                thread.interrupt();
            }
            // ThreadPoolExecutor.remove drops the runnable from the work queue if it is still
            // waiting. For a task that is already running it has no effect.
            this.uploadExecutor.remove(baseUploadRunnable);
        }
    }

    /**
     * Returns true when it interrupted and unqueued a task. savePath is compared with messageId,
     * and changeStatus also finds records by messageId equal to savePath. When path or name is
     * null, every task of that message matches. Otherwise the source path and file name must match
     * too.
     */
    private boolean cancelTaskIfMatch(Runnable runnable, String messageId, String path, String name) {
        BaseUploadRunnable baseUploadRunnable = (BaseUploadRunnable) runnable;
        if (baseUploadRunnable != null && baseUploadRunnable.getTaskRunnableUploadMethods() != null) {
            UploadTask taskRunnableUploadMethods = (UploadTask) baseUploadRunnable.getTaskRunnableUploadMethods();
            if (StringUtils.equalsNonNull(taskRunnableUploadMethods.getSavePath(), messageId) &&
                    (path == null || name == null || (StringUtils.equalsNonNull(taskRunnableUploadMethods.getSourcePath(), path) && StringUtils.equalsNonNull(taskRunnableUploadMethods.getFileName(), name)))) {
                Thread eventThread = taskRunnableUploadMethods.getUploadThread();
                if (eventThread != null) {
                    eventThread.interrupt();
                }
                this.uploadExecutor.remove(baseUploadRunnable);
                return true;
            }
        }
        return false;
    }

    @Override
    public void cancelMatchingTasks(String messageId, String path, String name) {
        synchronized (this.lock) {
            Iterator executingIterator = this.executingTasks.iterator();
            while (executingIterator.hasNext()) {
                cancelTaskIfMatch((Runnable) executingIterator.next(), messageId, path, name);
            }
        }
        synchronized (this.lock) {
            Iterator waitingIterator = this.waitingTasks.iterator();
            while (waitingIterator.hasNext()) {
                if (cancelTaskIfMatch((Runnable) waitingIterator.next(), messageId, path, name)) {
                    return;
                }
            }
        }
    }

    private void removeRunningTask(Runnable runnable) {
        this.executingTasks.remove(runnable);
    }

    /**
     * Stores the baseline in the field and in preferences, so loadTimestamp can restore it after a
     * restart.
     */
    private void setUploadTimestamp(long timestamp) {
        this.lastUploadTimestamp = timestamp;
        AppPreferences.setUploadResetCountTimestamp(timestamp);
    }

    /**
     * The event is built and posted only while something subscribes to it.
     */
    private void postUploadReadyEvent() {
        if (EventBus.getDefault().hasSubscriberForEvent(UpDownloadReadyEvent.class)) {
            EventBus.getDefault().post(new UpDownloadReadyEvent(StatusConfig.VIEW_KIND.UPLOAD));
        }
    }

    /**
     * Deletes every record, whatever its status. The baseline is reset, and the UI refreshed, even
     * if the delete failed.
     */
    private void deleteUploadAll() {
        Realm realm = null;
        try {
            realm = Realm.getDefaultInstance();
            realm.beginTransaction();
            realm.delete(UploadRecord2.class);
            realm.commitTransaction();
        } catch (Throwable event) {
            logError("Realm.Transaction.OnError(Upload)-deleteUploadROAll: ", event);
        } finally {
            RealmUtils.cancelTransactionQuietly(realm);
            setUploadTimestamp(System.currentTimeMillis());
            resumeUpload(null, null, null);
        }
    }

    /**
     * Marks every active record CANCEL, or only remote ones when remoteOnly is set. It also
     * cancels completed device uploads still being fetched, then stops the tasks. deleteAll then
     * wipes the table.
     */
    private void cancelUploadAll(boolean remoteOnly, boolean deleteAll) {
        // Both maps are taken before any status changes, from records of the device and remote
        // drive upload types. They are used by restoreUploads below.
        HashMap<String, List<String>> deviceFileIds = this.requestRepository.getDeviceFileIdsByStatus(StatusConfig.UPLOAD_TYPE.DEVICE_UPLOAD.ordinal());
        HashMap<String, List<String>> driveFileIds = this.requestRepository.getDeviceFileIdsByStatus(StatusConfig.UPLOAD_TYPE.REMOTE_DRIVE_UPLOAD.ordinal());
        Realm realm = null;
        try {
            realm = Realm.getDefaultInstance();
            // The type or remote filter runs first, and the OR of statuses runs as a query on
            // those results. Chaining the ORs onto the first query would mix them with the remote
            // condition.
            RealmResults<UploadRecord2> records = remoteOnly
                    ? realm.where(UploadRecord2.class).equalTo("isRemote", Boolean.TRUE).findAll().where().equalTo("status", Integer.valueOf(StatusConfig.STATUS.WAIT.ordinal())).or().equalTo("status", Integer.valueOf(StatusConfig.STATUS.PROGRESS.ordinal())).or().equalTo("status", Integer.valueOf(StatusConfig.STATUS.COMPLETE_STAND_BY.ordinal())).findAll()
                    : realm.where(UploadRecord2.class).equalTo("status", Integer.valueOf(StatusConfig.STATUS.WAIT.ordinal())).or().equalTo("status", Integer.valueOf(StatusConfig.STATUS.PROGRESS.ordinal())).or().equalTo("status", Integer.valueOf(StatusConfig.STATUS.COMPLETE_STAND_BY.ordinal())).findAll();

            realm.beginTransaction();
            for (UploadRecord2 pendingRecord : records) {
                pendingRecord.setStatus(StatusConfig.STATUS.CANCEL.ordinal());
                // Setting CONNECTED keeps cancelled records out of resumeUpload(), which selects
                // records whose network status is not CONNECTED.
                pendingRecord.setNetworkStatus(StatusConfig.NETWORK_STATUS.CONNECTED.ordinal());
                pendingRecord.setRemoteDownloadStatus(StatusConfig.STATUS.CANCEL.ordinal());
            }
            realm.commitTransaction();
            // Completed device uploads still being fetched remotely get the same CANCEL marking,
            // so updateCounts no longer counts them as pending.
            RealmResults<UploadRecord2> deviceRecords = realm.where(UploadRecord2.class)
                    .equalTo("type", StatusConfig.UPLOAD_TYPE.DEVICE_UPLOAD.ordinal())
                    .equalTo("status", StatusConfig.STATUS.COMPLETE.ordinal())
                    .findAll().where()
                    .equalTo("remoteDownloadStatus", StatusConfig.STATUS.WAIT.ordinal())
                    .or()
                    .equalTo("remoteDownloadStatus", StatusConfig.STATUS.PROGRESS.ordinal())
                    .findAll();
            realm.beginTransaction();
            for (UploadRecord2 deviceRecord : deviceRecords) {
                deviceRecord.setStatus(StatusConfig.STATUS.CANCEL.ordinal());
                deviceRecord.setNetworkStatus(StatusConfig.NETWORK_STATUS.CONNECTED.ordinal());
                deviceRecord.setRemoteDownloadStatus(StatusConfig.STATUS.CANCEL.ordinal());
            }
            realm.commitTransaction();
        } catch (Throwable event) {
            logError("Realm.Transaction.OnError(Upload)-cancelUploadAll", event);
        } finally {
            RealmUtils.cancelTransactionQuietly(realm);
            // Tasks are stopped only after the records are marked. A task that still reports finds
            // CANCEL, and changeStatus then changes nothing unless the report is COMPLETE.
            cancelQueuedTasks(remoteOnly);
            if (!remoteOnly) {
                // Restoring runs only for a full cancel, with the maps taken before the records
                // changed.
                this.requestRepository.restoreUploads(deviceFileIds, driveFileIds);
            }
            if (deleteAll) {
                deleteUploadAll();
            }
            resumeUpload(null, null, null);
            clearPending();
            // The upload notification is dismissed even when the Realm work failed.
            this.notificationHelper.cancelUploadNotification();
        }
    }

    private void notifyStatus(final String groupId, final String messageId) {
        this.statusNotifier.requestFolderObjectLocation(groupId, messageId);
    }

    /**
     * Posts progress to subscribers. The notification shows the percentage only when exactly one
     * upload was pending at the last recount; otherwise updateCounts drives it.
     */
    @Override
    public void fireProgressEvent(String messageId, String local, String remote, float percent) {
        if (EventBus.getDefault().hasSubscriberForEvent(UploadProgressEvent.class)) {
            EventBus.getDefault().post(new UploadProgressEvent(messageId, local, remote, percent));
        }
        if (this.pendingCount == 1) {
            this.notificationHelper.updateUploadNotification(NotificationHelper.KIND.PROGRESS,
                    1, percent);
        }
    }

    /**
     * Does not restart anything: it only posts UploadStatusEvent on the main thread after 100 ms.
     * Callers pass a record's ids after a single change and nulls after bulk changes.
     * resumeUpload() with no arguments is the network resume.
     */
    @Override
    public void resumeUpload(final String messageId, final String local,
                             final String remote) {
        this.mainHandler.postDelayed(new Runnable() {
            public void run() {
                if (EventBus.getDefault().hasSubscriberForEvent(UploadStatusEvent.class)) {
                    EventBus.getDefault().post(new UploadStatusEvent(messageId, local, remote));
                }
            }
        }, 100);
    }

    /**
     * Shows, updates or dismisses the upload notification from fresh counts. updateCounts passes
     * new completed, new failed and new cancelled counts, in that order, as the first three
     * arguments. pendingCount has already been updated to the fresh pending total.
     */
    private void updateNotification(int waiting, int progress,
                                    int complete, boolean isWaitStatus) {
        // A null Realm from RealmUtils makes the method return without touching the notification.
        Realm realm = RealmUtils.getDefaultInstance();
        if (realm == null) {
            return;
        }

        // Stand-by records in either stand-by state; uploadKind uses this count with the others to
        // pick the notification kind.
        int count = (int) realm.where(UploadRecord2.class)
                .equalTo("status", StatusConfig.STATUS.COMPLETE_STAND_BY.ordinal())
                .or().equalTo("status", StatusConfig.STATUS.COMPLETE_STAND_BY_FAIL.ordinal()).count();
        realm.close();

        int oldCount = this.pendingCount;
        int allCount = oldCount + waiting + progress + complete;
        // For example, pendingCount 2 with 3, 1 and 0 gives allCount 6 and a value of 4/6, about
        // 0.67. With allCount 0 the value is 0.
        float percent = allCount > 0 ? ((float) waiting + progress + complete) / allCount : 0.0F;
        NotificationHelper.KIND kind = this.notificationHelper.uploadKind(oldCount,
                waiting, progress, count);
        // The notification is kept when anything is counted and the count is not made up only of
        // the third argument. Otherwise it is dismissed, but only when isWaitStatus is true.
        if (allCount > 0 && allCount != complete) {
            this.notificationHelper.updateUploadNotification(kind, this.pendingCount, percent);
        } else if (isWaitStatus) {
            this.notificationHelper.cancelUploadNotification();
        }
    }

    /**
     * Recounts records and pushes the results to pendingCount, remotePendingCount, EventBus,
     * requestRepository and the notifications. It always runs on the work thread through
     * clearPending's delayed post.
     */
    private void updateCounts() {
        Realm realm = RealmUtils.getDefaultInstance();
        if (realm == null) {
            return;
        }
        // Device uploads that are stored but still being fetched by the remote device
        int remoteDownloading = (int) realm.where(UploadRecord2.class)
                .equalTo("type", StatusConfig.UPLOAD_TYPE.DEVICE_UPLOAD.ordinal())
                .equalTo("status", StatusConfig.STATUS.COMPLETE.ordinal())
                .findAll().where()
                .equalTo("remoteDownloadStatus", StatusConfig.STATUS.WAIT.ordinal())
                .or()
                .equalTo("remoteDownloadStatus", StatusConfig.STATUS.PROGRESS.ordinal())
                .count();
        // Pending covers WAIT, PROGRESS and both stand-by states, plus the remotely fetched device
        // uploads counted above.
        int pending = (int) realm.where(UploadRecord2.class)
                .equalTo("status", StatusConfig.STATUS.WAIT.ordinal())
                .or().equalTo("status", StatusConfig.STATUS.PROGRESS.ordinal())
                .or().equalTo("status", StatusConfig.STATUS.COMPLETE_STAND_BY_FAIL.ordinal())
                .or().equalTo("status", StatusConfig.STATUS.COMPLETE_STAND_BY.ordinal())
                .count() + remoteDownloading;
        int failed = (int) realm.where(UploadRecord2.class).equalTo("status", StatusConfig.STATUS.FAIL.ordinal()).count();
        int cancel = (int) realm.where(UploadRecord2.class).equalTo("status", StatusConfig.STATUS.CANCEL.ordinal()).count();
        // Counts only records stamped after lastUploadTimestamp, so failures and cancels from
        // before the last reset are left out.
        int newFailed = (int) realm.where(UploadRecord2.class).equalTo("status", StatusConfig.STATUS.FAIL.ordinal()).greaterThan("timestamp", this.lastUploadTimestamp).count();
        int newCanceled = (int) realm.where(UploadRecord2.class).equalTo("status", StatusConfig.STATUS.CANCEL.ordinal()).greaterThan("timestamp", this.lastUploadTimestamp).count();
        // Remotely fetched device uploads already count as pending, so their number is subtracted
        // here from the completed total.
        int newCompleted = (int) realm.where(UploadRecord2.class).equalTo("status", StatusConfig.STATUS.COMPLETE.ordinal()).greaterThan("timestamp", this.lastUploadTimestamp).count() - remoteDownloading;
        // Remote pending is WAIT or PROGRESS records with isRemote true, plus the device uploads
        // still being fetched.
        int remotePending = remoteDownloading + (int) realm.where(UploadRecord2.class).equalTo("isRemote", Boolean.TRUE).findAll().where()
                .equalTo("status", StatusConfig.STATUS.WAIT.ordinal()).or()
                .equalTo("status", StatusConfig.STATUS.PROGRESS.ordinal()).count();
        int localFailed = (int) realm.where(UploadRecord2.class).equalTo("isRemote", Boolean.FALSE).equalTo("status", StatusConfig.STATUS.FAIL.ordinal()).count();
        boolean notify = true;
        boolean hasLocalFailed = localFailed > 0;
        realm.close();
        // Compared against the old field value before the field is overwritten below, to catch the
        // step from no remote work to some.
        boolean isFirstRemoteNotify = this.remotePendingCount == 0 && remotePending > 0;
        // notify stays true only when pending just fell to 0 from a positive count. For example, 3
        // before and 0 now gives true, while 0 before and 0 now gives false. updateNotification
        // dismisses only in that case.
        if (pending != 0 || this.pendingCount <= pending) {
            notify = false;
        }

        this.pendingCount = pending;
        this.remotePendingCount = remotePending;

        if (EventBus.getDefault().hasSubscriberForEvent(UploadCountEvent.class)) {
            EventBus.getDefault().post(new UploadCountEvent(pending, newFailed, newCanceled, newCompleted,
                    failed, cancel, hasLocalFailed));
        }
        this.requestRepository.updateUploadStatus(pending, remotePending);
        updateNotification(newCompleted, newFailed, newCanceled, notify);
        // The remote notification is shown when remote work first appears. It is dismissed once no
        // remote work is pending here and RemoteUploadManager reports no active uploads.
        if (isFirstRemoteNotify) {
            this.notificationHelper.showRemoteUploadNotification();
        } else if (remotePending == 0 && !RemoteUploadManager.getInstance().hasActiveUploads()) {
            this.notificationHelper.cancelRemoteUploadNotification();
        }
        // Every recount ends with a stand-by check.
        refreshStatus();
    }

    private void loadTimestamp() {
        this.lastUploadTimestamp = AppPreferences.getUploadResetCountTimestamp();
    }

    /**
     * Runs when the network becomes blocked. WAIT and PROGRESS records are stamped with the
     * current network status and running ones are set back to WAIT. If the network is still
     * blocked, tasks are interrupted. Does nothing when the last recount found nothing pending.
     */
    private void pauseUpload() {
        if (this.pendingCount != 0) {
            scheduleCheck();
            boolean result = true;
            Realm realm = null;
            int networkStatus = StatusConfig.getNetworkStatus();
            boolean waiting = false;

            try {
                realm = Realm.getDefaultInstance();
                RealmResults pending = realm.where(UploadRecord2.class).equalTo("status", StatusConfig.STATUS.WAIT.ordinal()).or().equalTo("status", StatusConfig.STATUS.PROGRESS.ordinal()).findAll();
                waiting = !pending.isEmpty();
                realm.beginTransaction();
                Iterator it = pending.iterator();
                while (it.hasNext()) {
                    UploadRecord2 tempRecord = (UploadRecord2) it.next();
                    tempRecord.setNetworkStatus(networkStatus);
                    // Setting PROGRESS back to WAIT lets executeIfSpare pick these records up
                    // again once the network returns.
                    if (tempRecord.getStatus() == StatusConfig.STATUS.PROGRESS.ordinal()) {
                        tempRecord.setStatus(StatusConfig.STATUS.WAIT.ordinal());
                    }
                }
                realm.commitTransaction();
                // result becomes false when any COMPLETE_STAND_BY record exists. Those also
                // justify stopping tasks below.
                result = realm.where(UploadRecord2.class).equalTo("status", StatusConfig.STATUS.COMPLETE_STAND_BY.ordinal()).findAll().isEmpty();
            } catch (Throwable event) {
                logError("Realm.Transaction.OnError(Upload)-pauseUpload", event);
            } finally {
                RealmUtils.cancelTransactionQuietly(realm);
                // The network is checked again here. If it cleared between the post and now,
                // running tasks are left alone.
                if ((waiting || !result) && NetworkChangeReceiver.isNetworkBlocked()) {
                    cancelQueuedTasks(false);
                }
                if (waiting) {
                    clearPending();
                    resumeUpload(null, null, null);
                }
            }
        }
    }

    /**
     * Runs on a network timeout. Remote WAIT records go to updateRealmUploads with 901 when
     * connected and 900 when not. Local records and running tasks are left alone.
     */
    private void stopRemoteUpload() {
        if (this.pendingCount != 0) {
            Realm realm = null;
            boolean hasPending = false;
            try {
                realm = Realm.getDefaultInstance();
                RealmResults pending = realm
                        .where(UploadRecord2.class).equalTo("isRemote", Boolean.TRUE).findAll().where()
                        .equalTo("status", StatusConfig.STATUS.WAIT.ordinal()).findAll();
                hasPending = !pending.isEmpty();
                if (hasPending) {
                    this.requestRepository.updateRealmUploads(realm, pending,
                            NetworkChangeReceiver.isConnected() ? 901 : 900);
                }
            } catch (Throwable event) {
                logError("Realm.Transaction.OnError(Upload)-stopRemoteUpload", event);
            } finally {
                RealmUtils.cancelTransactionQuietly(realm);
                if (hasPending) {
                    clearPending();
                    resumeUpload(null, null, null);
                }
            }
        }
    }

    /**
     * The no-argument network resume. Records paused with a network status other than CONNECTED,
     * and every WAIT record, are marked CONNECTED. Then waiting uploads start and the counts
     * refresh. Does nothing when the last recount found nothing pending.
     */
    private void resumeUpload() {
        if (this.pendingCount != 0) {
            cancelTimeoutCheck();
            boolean waiting = false;
            Realm realm = null;
            try {
                realm = Realm.getDefaultInstance();
                // The OR selects records with a non-CONNECTED network status whatever their
                // status, plus all WAIT records, so a paused record in any state is reset.
                RealmResults waitingRecords = realm.where(UploadRecord2.class).notEqualTo("networkStatus", StatusConfig.NETWORK_STATUS.CONNECTED.ordinal()).or().equalTo("status", StatusConfig.STATUS.WAIT.ordinal()).findAll();
                waiting = !waitingRecords.isEmpty();
                realm.beginTransaction();
                Iterator it = waitingRecords.iterator();
                while (it.hasNext()) {
                    ((UploadRecord2) it.next()).setNetworkStatus(StatusConfig.NETWORK_STATUS.CONNECTED.ordinal());
                }
                realm.commitTransaction();
            } catch (Throwable event) {
                logError("Realm.Transaction.OnError(Upload)-resumeUpload", event);
            } finally {
                RealmUtils.cancelTransactionQuietly(realm);
                if (waiting) {
                    // New tasks are started only when at least one record matched; the stand-by
                    // check below runs either way.
                    executeIfSpare();
                    clearPending();
                    resumeUpload(null, null, null);
                }
                refreshStatus();
            }
        }
    }

    /**
     * Only a local FAIL record matching all three ids goes back to WAIT; remote failures are not
     * retried here. executeIfSpare runs even when nothing matched.
     */
    private void retryFailedUpload(String messageId, String path, String fileName) {
        Realm realm = null;
        try {
            realm = Realm.getDefaultInstance();
            UploadRecord2 record = realm.where(UploadRecord2.class)
                    .equalTo("isRemote", Boolean.FALSE).equalTo("status", StatusConfig.STATUS.FAIL.ordinal())
                    .equalTo("messageId", messageId).equalTo("directory", path)
                    .equalTo("fileName", fileName).findFirst();
            if (RealmUtils.isValidObject(record)) {
                realm.beginTransaction();
                record.setStatus(StatusConfig.STATUS.WAIT.ordinal());
                realm.commitTransaction();
            }
        } catch (Throwable event) {
            logError("Realm.Transaction.OnError(Upload)-retryUpload: ", event);
        } finally {
            RealmUtils.cancelTransactionQuietly(realm);
            executeIfSpare();
            resumeUpload(messageId, path, fileName);
            clearPending();
        }
    }

    /**
     * Resets every local FAIL record to WAIT in one transaction and then fills free executor
     * slots.
     */
    private void retryUploadAll() {
        Realm realm = null;
        try {
            realm = Realm.getDefaultInstance();
            RealmResults waitUploads = realm.where(UploadRecord2.class)
                    .equalTo("isRemote", Boolean.FALSE).equalTo("status", StatusConfig.STATUS.FAIL.ordinal()).findAll();
            realm.beginTransaction();
            if (RealmUtils.isValidList(waitUploads)) {
                Iterator it = waitUploads.iterator();
                while (it.hasNext()) {
                    ((UploadRecord2) it.next()).setStatus(StatusConfig.STATUS.WAIT.ordinal());
                }
            }
            realm.commitTransaction();
        } catch (Throwable event) {
            logError("Realm.Transaction.OnError(Upload)-retryUploadAll: ", event);
        } finally {
            RealmUtils.cancelTransactionQuietly(realm);
            executeIfSpare();
            resumeUpload(null, null, null);
            clearPending();
        }
    }

    /**
     * Public so callers outside can trigger the same stand-by check that every recount and resume
     * ends with.
     */
    public void refreshStatus() {
        this.statusNotifier.checkStandByFailJobs();
    }

    private void updateTimestampNow() {
        setUploadTimestamp(System.currentTimeMillis());
    }

    /**
     * The message id is the current time in milliseconds as a decimal string, shared by every
     * record of this request. executeIfSpare starts the new records at once if a slot is free.
     */
    private void storeStringUploads(List<String> items, String targetPath, String requestId) {
        if (TransferValidator.validateDestination(items.size(), false, true, targetPath)) {
            storeRemoteStorageRequests(String.valueOf(System.currentTimeMillis()), requestId, targetPath, null, items);
            executeIfSpare();
        }
    }

    private void storeUriUploads(List<Uri> items, String targetPath, String requestId) {
        if (TransferValidator.validateDestination(items.size(), false, true, targetPath)) {
            storeRemoteStorageRequests(String.valueOf(System.currentTimeMillis()), requestId, targetPath, items, null);
            executeIfSpare();
        }
    }

    /**
     * Here validateDestination receives requestId as its last argument, whereas the storage
     * variants pass targetPath.
     */
    private void storeLocalDriveStrings(List<String> items, String requestId, String folderKey, String driveId, String extra) {
        if (TransferValidator.validateDestination(items.size(), false, true, requestId)) {
            storeLocalDriveRequests(String.valueOf(System.currentTimeMillis()), requestId, folderKey, driveId, null, items, extra);
            executeIfSpare();
        }
    }

    private void storeLocalDriveUris(List<Uri> items, String requestId, String folderKey, String driveId, String extra) {
        if (TransferValidator.validateDestination(items.size(), false, true, requestId)) {
            storeLocalDriveRequests(String.valueOf(System.currentTimeMillis()), requestId, folderKey, driveId, items, null, extra);
            executeIfSpare();
        }
    }

    /**
     * Unlike the local variants, the message id comes from the caller, since it identifies the
     * remote message being answered.
     */
    private void storeRemoteDriveUploads(List<FileUploadRequestFileInfo> items, String requestId, String messageId, String driveId, String deviceId) {
        if (TransferValidator.validateDestination(items.size(), false, true, requestId)) {
            storeRemoteDriveRequests(messageId, requestId, driveId, deviceId, items);
            executeIfSpare();
        }
    }

    /**
     * Double-checked locking: the second null check under the class lock stops two threads from
     * each building an instance.
     */
    public static UploadManager getInstance() {
        if (instance == null) {
            synchronized (UploadManager.class) {
                if (instance == null) {
                    instance = new UploadManager();
                    // init runs inside the lock before the reference escapes to other callers, so
                    // paused is already true for the first network change.
                    instance.init();
                }
            }
        }
        return instance;
    }

    /**
     * Starts the work thread, installs the message handler, queues loadTimestamp ahead of any
     * other work and builds the collaborators around the work handler.
     */
    private UploadManager() {
        this.pendingCount = 0;
        this.remotePendingCount = 0;
        HandlerThread uploadThread = new HandlerThread("UploadManager",
                Thread.MAX_PRIORITY);
        uploadThread.start();
        // Every status report from tasks arrives here on the work thread, so record updates for
        // different tasks never run at the same time.
        this.workHandler = new Handler(uploadThread.getLooper()) {
            public void handleMessage(Message message) {
                UploadTask task = (UploadTask) message.obj;
                // Codes 1, 4 and 5 only change status to PROGRESS, COMPLETE_STAND_BY or
                // COMPLETE_STAND_BY_FAIL. Codes 2 and 6 also recycle the task and fill the freed
                // slot, as COMPLETE or FAIL. Any other code goes to the default handler.
                switch (message.what) {
                    case 1:
                        UploadManager.this.changeStatus(task, StatusConfig.STATUS.PROGRESS);
                        return;
                    case 2:
                        UploadManager.this.finishTask(task, StatusConfig.STATUS.COMPLETE);
                        return;
                    case 4:
                        UploadManager.this.changeStatus(task,
                                StatusConfig.STATUS.COMPLETE_STAND_BY);
                        return;
                    case 5:
                        UploadManager.this.changeStatus(task,
                                StatusConfig.STATUS.COMPLETE_STAND_BY_FAIL);
                        return;
                    case 6:
                        UploadManager.this.finishTask(task, StatusConfig.STATUS.FAIL);
                        return;
                    default:
                        super.handleMessage(message);
                        return;
                }
            }
        };
        // Posted first, so the message queue's order runs it before any later work that reads
        // lastUploadTimestamp.
        this.workHandler.post(new Runnable() {
            public void run() {
                UploadManager.this.loadTimestamp();
            }
        });
        this.requestRepository = new UploadStatusManager(this, this.workHandler);
        this.statusNotifier = new StandByFailRecovery(this, this.workHandler);
        this.notificationHelper = NotificationHelper.getInstance(this.context);
        // The superclass receives an executor that posts onto the work thread.
        super.setExecutor(this.workHandler::post);
    }

    /**
     * Can be called from any thread. The message carries the task and is handled on the work
     * thread in arrival order.
     */
    public void sendHandlerMessage(UploadTask task, int what) {
        this.workHandler.obtainMessage(what, task).sendToTarget();
    }

    /**
     * Fills free executor slots from WAIT records, remote first and newest first within each
     * group. The capacity is waitingTasks plus active threads below 2. Nothing starts while the
     * network is blocked.
     */
    @Override
    public void executeIfSpare() {
        // For example, one running task and an empty queue leave one slot, so at most one record
        // is started.
        if (!NetworkChangeReceiver.isNetworkBlocked() && this.waitingTasks.size() +
                this.uploadExecutor.getActiveCount() < 2) {
            Realm realm = null;
            try {
                realm = RealmUtils.getDefaultInstance();
                // Remote WAIT records, newest timestamp first, get the free slots before any other
                // record.
                Iterator remoteWaitingIterator = ((RealmResults) realm
                        .where(UploadRecord2.class)
                        .equalTo("isRemote", Boolean.TRUE)
                        .equalTo("status", StatusConfig.STATUS.WAIT.ordinal())
                        .sort("timestamp", Sort.DESCENDING).findAll())
                        .iterator();
                while (remoteWaitingIterator.hasNext() && this.waitingTasks.size() +
                        this.uploadExecutor.getActiveCount() < 2) {
                    startUploadTask(realm, (UploadRecord2) remoteWaitingIterator.next());
                }
                // Left-over slots then go to any WAIT record, newest first. Remote ones started
                // above are already PROGRESS.
                if (this.waitingTasks.size() + this.uploadExecutor.getActiveCount() < 2) {
                    Iterator waitingIterator = realm.where(UploadRecord2.class).equalTo("status", StatusConfig.STATUS.WAIT.ordinal()).sort("timestamp", Sort.DESCENDING).findAll().iterator();
                    while (waitingIterator.hasNext() && this.waitingTasks.size() + this.uploadExecutor.getActiveCount() < 2) {
                        startUploadTask(realm, (UploadRecord2) waitingIterator.next());
                    }
                }
            } catch (Throwable event) {
                logError("Realm.Transaction.OnError(Upload)-executeIfSpare", event);
            } finally {
                RealmUtils.cancelTransactionQuietly(realm);
            }
        }
    }

    /**
     * True when count is between 1 and 1000 and the oldest records that would have to be deleted
     * are all inactive. Zero or more than 1000 is always false. A Realm failure is logged and
     * leaves the result true.
     */
    @Override
    public boolean checkStatus(int count) {
        boolean fits = true;
        if (count <= 1000 && count > 0) {
            Realm realm = null;
            try {
                realm = Realm.getDefaultInstance();
                RealmResults records = realm.where(UploadRecord2.class).sort("timestamp", Sort.ASCENDING).findAll();
                // For example, 950 stored records and 100 new ones give an excess of 50, so the 50
                // oldest are checked.
                int excess = (count + records.size()) - 1000;
                if (excess > 0) {
                    for (int i = 0; i < excess; i++) {
                        UploadRecord2 uploadRecord2 = (UploadRecord2) records.get(i);
                        if (RealmUtils.isValidObject(uploadRecord2)) {
                            int status = uploadRecord2.getStatus();
                            // Only WAIT, PROGRESS and COMPLETE_STAND_BY block the request;
                            // finished, failed, cancelled or fail-stand-by records may be deleted.
                            if (status == StatusConfig.STATUS.WAIT.ordinal() || status == StatusConfig.STATUS.PROGRESS.ordinal() || status == StatusConfig.STATUS.COMPLETE_STAND_BY.ordinal()) {
                                fits = false;
                                break;
                            }
                        }
                    }
                }
            } catch (Throwable th) {
                logError("Realm.Transaction.OnError(Upload)-availableDB", th);
            } finally {
                IoUtils.closeTransaction(realm);
            }
        } else {
            fits = false;
        }
        return fits;
    }

    /**
     * Despite its name, this cancels one upload: matching tasks are interrupted and unqueued, then
     * the record is marked CANCEL if it is still active.
     */
    @Override
    public void startUpload(String messageId, String path, String fileName) {
        cancelMatchingTasks(messageId, path, fileName);
        Realm realm = null;
        try {
            realm = Realm.getDefaultInstance();
            UploadRecord2 record = realm.where(UploadRecord2.class).equalTo("messageId", messageId).equalTo("directory", path).equalTo("fileName", fileName).findFirst();
            // Qualifies when the status is WAIT, PROGRESS or COMPLETE_STAND_BY, or when it is a
            // device upload whose remote download is still WAIT or PROGRESS.
            if (RealmUtils.isValidObject(record) && ((record.getStatus() == StatusConfig.STATUS.WAIT.ordinal() || record.getStatus() == StatusConfig.STATUS.PROGRESS.ordinal() || record.getStatus() == StatusConfig.STATUS.COMPLETE_STAND_BY.ordinal()) || (record.getType() == StatusConfig.UPLOAD_TYPE.DEVICE_UPLOAD.ordinal() && (record.getRemoteDownloadStatus() == StatusConfig.STATUS.WAIT.ordinal() || record.getRemoteDownloadStatus() == StatusConfig.STATUS.PROGRESS.ordinal())))) {
                realm.beginTransaction();
                record.setStatus(StatusConfig.STATUS.CANCEL.ordinal());
                record.setNetworkStatus(StatusConfig.NETWORK_STATUS.CONNECTED.ordinal());
                record.setRemoteDownloadStatus(StatusConfig.STATUS.CANCEL.ordinal());
                realm.commitTransaction();
            }
        } catch (Throwable event) {
            logError("Realm.Transaction.OnError(Upload)-cancel3", event);
        } finally {
            RealmUtils.cancelTransactionQuietly(realm);
            resumeUpload(messageId, path, fileName);
            clearPending();
        }
    }

    @Override
    public void saveRepository(String deviceId, Realm realm) {
        this.requestRepository.resetDeviceStatus(deviceId, realm);
    }

    /**
     * Cancels every upload of one message: null path and name match all its tasks. Active records
     * and still-fetched device uploads are marked CANCEL.
     */
    @Override
    public void cancel(String messageId) {
        cancelMatchingTasks(messageId, null, null);
        Realm realm = null;
        try {
            realm = Realm.getDefaultInstance();
            // The OR of statuses runs on the messageId results so it stays limited to this
            // message.
            RealmResults pending = realm.where(UploadRecord2.class).equalTo("messageId", messageId).findAll().where().equalTo("status", StatusConfig.STATUS.WAIT.ordinal()).or().equalTo("status", StatusConfig.STATUS.PROGRESS.ordinal()).or().equalTo("status", StatusConfig.STATUS.COMPLETE_STAND_BY.ordinal()).findAll();
            if (RealmUtils.isValidList(pending)) {
                realm.beginTransaction();
                Iterator pendingIterator = pending.iterator();
                while (pendingIterator.hasNext()) {
                    UploadRecord2 pendingRecord = (UploadRecord2) pendingIterator.next();
                    pendingRecord.setStatus(StatusConfig.STATUS.CANCEL.ordinal());
                    pendingRecord.setNetworkStatus(StatusConfig.NETWORK_STATUS.CONNECTED.ordinal());
                    pendingRecord.setRemoteDownloadStatus(StatusConfig.STATUS.CANCEL.ordinal());
                }
                realm.commitTransaction();
            }
            RealmResults deviceUploadRO = realm.where(UploadRecord2.class).equalTo("type", StatusConfig.UPLOAD_TYPE.DEVICE_UPLOAD.ordinal()).equalTo("messageId", messageId).equalTo("status", StatusConfig.STATUS.COMPLETE.ordinal()).findAll().where().equalTo("remoteDownloadStatus", StatusConfig.STATUS.WAIT.ordinal()).or().equalTo("remoteDownloadStatus", StatusConfig.STATUS.PROGRESS.ordinal()).findAll();
            if (RealmUtils.isValidList(deviceUploadRO)) {
                realm.beginTransaction();
                Iterator deviceIterator = deviceUploadRO.iterator();
                while (deviceIterator.hasNext()) {
                    UploadRecord2 deviceRecord = (UploadRecord2) deviceIterator.next();
                    deviceRecord.setStatus(StatusConfig.STATUS.CANCEL.ordinal());
                    deviceRecord.setNetworkStatus(StatusConfig.NETWORK_STATUS.CONNECTED.ordinal());
                    deviceRecord.setRemoteDownloadStatus(StatusConfig.STATUS.CANCEL.ordinal());
                }
                realm.commitTransaction();
            }
        } catch (Throwable event) {
            logError("Realm.Transaction.OnError(Upload)-cancel", event);
        } finally {
            RealmUtils.cancelTransactionQuietly(realm);
            resumeUpload(messageId, null, null);
        }
    }

    /**
     * Forwards each finished chunk straight to requestRepository with all its identifiers.
     */
    @Override
    public void fireCompletedChunk(int uploadType, String deviceId, String messageId, String directory, String fileName, int chunkIndex, long fileIndex) {
        this.requestRepository.reportRemoteUploadResult(uploadType, deviceId, messageId, directory, fileName, chunkIndex, fileIndex);
    }

    /**
     * This and the delegating methods below pass their arguments unchanged to requestRepository.
     * requestDriveUpload calls the repository's startUpload, not this class's cancelling
     * startUpload.
     */
    public void requestDeviceDownload(String deviceId, String path, List<FileDeviceUploadRepositoryDownloadFileInfo> list) {
        this.requestRepository.sendDownloadFileInfos(deviceId, path, list);
    }

    public void queueDeviceUploadItem(String messageId, String groupId, boolean isDevice, long totalSize, int total) {
        this.requestRepository.updateUploadProgress(messageId, groupId, isDevice, totalSize, total);
    }

    public void requestFileDownloads(String requestId, List<String> fileNames, String status) {
        this.requestRepository.addFileIds(requestId, fileNames, status);
    }

    public void requestUriUploads(String requestId, List<Uri> uris, String status) {
        this.requestRepository.addUploadFiles(requestId, uris, status);
    }

    public void cancelDeviceDownload(String deviceId) {
        this.requestRepository.clearDeviceUploads(deviceId);
    }

    public void stopDeviceUpload(String deviceId) {
        this.requestRepository.removeDeviceAsync(deviceId);
    }

    public void startDeviceDownload(String deviceId, String path, List<FileDeviceUploadRepositoryDownloadStartFileInfo> list) {
        this.requestRepository.sendDownloadStartInfos(deviceId, path, list);
    }

    public void reportDeviceDownloadStatus(String deviceId, String path, List<FileDeviceUploadRepositoryDownloadStatusFileInfo> list) {
        this.requestRepository.sendDownloadStatusInfos(deviceId, path, list);
    }

    public void requestDriveUpload(StatusConfig.UPLOAD_TYPE uploadType, String remoteDeviceId, String remotePath, String localPath, List<FileUploadRequestFileInfo> driveListFileInfos, List<FileDeviceUploadRepositoryUploadRequestFileInfo> deviceListFileInfos) {
        this.requestRepository.startUpload(uploadType, remoteDeviceId, remotePath, localPath, driveListFileInfos, deviceListFileInfos);
    }

    public void cancelRemoteUpload(StatusConfig.UPLOAD_TYPE uploadType, String remoteDeviceId, String remotePath, String localPath) {
        this.requestRepository.deleteUpload(uploadType, remoteDeviceId, remotePath, localPath);
    }

    /**
     * Reads under this.lock. The value is only as fresh as the last updateCounts, which runs up to
     * 300 ms after a change.
     */
    public boolean hasPendingUploads() {
        boolean hasPending;
        synchronized (this.lock) {
            hasPending = this.pendingCount > 0;
        }
        return hasPending;
    }

    public boolean hasRemotePending() {
        boolean hasPending;
        synchronized (this.lock) {
            hasPending = this.remotePendingCount > 0;
        }
        return hasPending;
    }

    /**
     * resumeIfPaused runs on the calling thread. The pause or resume itself is posted, so it runs
     * on the work thread after work already queued.
     */
    @Override
    public void handleNetworkChangedOrSettingChanged() {
        resumeIfPaused();
        if (NetworkChangeReceiver.isNetworkBlocked()) {
            postPauseUpload();
        } else {
            scheduleResume();
        }
    }

    private void scheduleResume() {
        this.workHandler.post(new Runnable() {
            public void run() {
                UploadManager.this.resumeUpload();
            }
        });
    }

    /**
     * The stop is posted to the work thread like the other record updates.
     */
    @Override
    protected void onNetworkTimeout() {
        this.workHandler.post(new Runnable() {
            public void run() {
                UploadManager.this.stopRemoteUpload();
            }
        });
    }

    /**
     * Cancels all active records and tasks but keeps the records in the table.
     */
    @Override
    public void stopAll() {
        postCancelUploadAll(false, false);
    }

    /**
     * Order matters: the record is updated first, then the task is reset and pooled, then
     * executeIfSpare can use the slot the task gave up.
     */
    private void finishTask(UploadTask task, StatusConfig.STATUS status) {
        changeStatus(task, status);
        recycleTask(task);
        executeIfSpare();
    }

    /**
     * The task is reset before pooling, so startUploadTask always gets one that the setup call can
     * fill.
     */
    private void recycleTask(UploadTask uploadTask) {
        uploadTask.reset();
        this.idleTasks.offer(uploadTask);
    }

    /**
     * Applies a task's reported status to its record, found by savePath, source path and file
     * name. It keeps resume data, honours CANCEL and a sticky FAIL, turns network failures back
     * into WAIT and finishes remote records through requestRepository.
     */
    private void changeStatus(UploadTask task, StatusConfig.STATUS status) {
        // The network state is read once, before the transaction, so every check below sees the
        // same values.
        int statusCode = task.getStatusCode();
        boolean restricted = NetworkChangeReceiver.isNetworkBlocked();
        boolean reconnecting = NetworkChangeReceiver.isNetworkChanging();
        int networkStatus = StatusConfig.getNetworkStatus();
        int type = task.getType();
        Realm realm = null;
        try {
            realm = Realm.getDefaultInstance();
            UploadRecord2 record = realm.where(UploadRecord2.class).equalTo("messageId", task.getSavePath()).equalTo("directory", task.getSourcePath()).equalTo("fileName", task.getFileName()).findFirst();
            if (RealmUtils.isValidObject(record)) {
                realm.beginTransaction();
                // Chunked tasks that fail or reach either stand-by state keep their retry count,
                // and for the drive types their parent and session ids, so a later run can resume.
                if (task.isChunked() && (status == StatusConfig.STATUS.FAIL || status == StatusConfig.STATUS.COMPLETE_STAND_BY
                        || status == StatusConfig.STATUS.COMPLETE_STAND_BY_FAIL)) {
                    record.setRetryCount(task.getRetryCount());
                    if (type == StatusConfig.UPLOAD_TYPE.LOCAL_DRIVE_UPLOAD.ordinal()
                            || type == StatusConfig.UPLOAD_TYPE.REMOTE_DRIVE_UPLOAD.ordinal()) {
                        record.setParentId(task.getParentId());
                        record.setSessionId(task.getSessionId());
                    }
                }
                // A cancelled record ignores every report except COMPLETE.
                if (record.getStatus() != StatusConfig.STATUS.CANCEL.ordinal() || status == StatusConfig.STATUS.COMPLETE) {
                    // The target name is filled only once, from the first task that reports one.
                    if (task.getTargetName() != null && record.getTargetName() == null) {
                        record.setTargetName(task.getTargetName());
                    }
                    if (status == StatusConfig.STATUS.COMPLETE) {
                        String cacheKey = task.getCacheKey();
                        // On completion the task's cache key becomes the record's file id, unless
                        // it is null or already the same.
                        if (cacheKey != null && !cacheKey.equals(record.getFileId())) {
                            record.setFileId(task.getCacheKey());
                        }
                    }
                    // A failure caused by lost or restricted network puts the upload back to waiting
                    if (status == StatusConfig.STATUS.FAIL && (restricted || reconnecting)
                            && (statusCode == 900 || statusCode == 901
                            || statusCode == 1006 && record.getStatus() == StatusConfig.STATUS.WAIT.ordinal())) {
                        // For example, FAIL with 901 while blocked becomes WAIT, and the record
                        // takes the current network status, which resumeUpload() later resets to
                        // CONNECTED.
                        status = StatusConfig.STATUS.WAIT;
                        record.setNetworkStatus(networkStatus);
                    }
                    // Only the first failure sets the error code. Otherwise a record still in
                    // PROGRESS gets the task's size and chunk position.
                    if (status == StatusConfig.STATUS.FAIL && record.getStatus() != StatusConfig.STATUS.FAIL.ordinal()) {
                        record.setErrorCode(statusCode);
                    } else if (record.getStatus() == StatusConfig.STATUS.PROGRESS.ordinal()) {
                        record.setFileSize(task.getTotalSize());
                        record.setCurrentChunk(task.getCurrentChunk());
                        record.setChunkCount(task.getChunkCount());
                        record.setChunkSize(task.getChunkSize());
                    }
                    // FAIL is sticky here: once a record is FAIL, this method never changes its
                    // status. retryFailedUpload and retryUploadAll move it back to WAIT.
                    if (record.getStatus() != StatusConfig.STATUS.FAIL.ordinal()) {
                        record.setStatus(status.ordinal());
                    }
                }
                realm.commitTransaction();
                // For a remote record, a COMPLETE_STAND_BY_FAIL report becomes FAIL with the error
                // code unless the record was cancelled. Every remote record is then handed to
                // requestRepository.resumeUpload.
                if (record.isRemote()) {
                    if (status == StatusConfig.STATUS.COMPLETE_STAND_BY_FAIL && record.getStatus() != StatusConfig.STATUS.CANCEL.ordinal()) {
                        realm.beginTransaction();
                        record.setStatus(StatusConfig.STATUS.FAIL.ordinal());
                        record.setErrorCode(statusCode);
                        realm.commitTransaction();
                    }
                    this.requestRepository.resumeUpload(record, type);
                }
            }
        } catch (Throwable event) {
            logError("Realm.Transaction.OnError(Upload)-changeStatus", event);
        } finally {
            RealmUtils.cancelTransactionQuietly(realm);
            // The status event and recount run even when the Realm update failed.
            resumeUpload(task.getSavePath(), task.getSourcePath(), task.getFileName());
            clearPending();
        }
    }

    /**
     * Called once from getInstance after construction. paused true makes the first network or
     * setting change cancel all active records left over from earlier runs.
     */
    private void init() {
        this.runningFlag = new AtomicBoolean(true);
        this.paused = true;
    }
}
