/*
 * Keeps a persistent queue of download records in Realm and runs at most two download runnables at
 * a time on a fixed two-thread executor. Requests from remote devices, device uploads, socket
 * storage and meta objects are each written as records. executeIfSpare turns waiting records into
 * configured DownloadTaskImpl objects and starts them. Running tasks report back through
 * sendMessage to one handler thread, where changeStatus and finishTask update the record, recycle
 * the task and pull in more work. Many public entry points post their work to that same thread, so
 * it runs in order there. Counts are rebroadcast after each change through release to EventBus,
 * the notification and the remote request worker. Network changes move records between waiting and
 * running.
 */
package com.milevo.toast.file.updownload.download;

import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.milevo.toast.file.application.AppApplication;
import com.milevo.toast.file.application.AppSession;
import com.milevo.toast.file.application.receiver.NetworkChangeReceiver;
import com.milevo.toast.file.application.preferences.AppPreferences;
import com.milevo.toast.file.application.preferences.GeneralPreferences;
import com.milevo.toast.file.common.file.ExternalStorageHelper;
import com.milevo.toast.file.common.file.PathUtils;
import com.milevo.toast.file.common.util.MediaScanner;
import com.milevo.toast.file.common.util.RealmUtils;
import com.milevo.toast.file.common.util.StringUtils;
import com.milevo.toast.file.model.object.MetaObject;
import com.milevo.toast.file.model.socket.SocketFileObject;
import com.milevo.toast.file.network.DriveDeviceState;
import com.milevo.toast.file.push.notification.NotificationHelper;
import com.milevo.toast.file.remote.RemoteConfig;
import com.milevo.toast.file.remote.model.FileInfo;
import com.milevo.toast.file.remote.model.updownload.deviceuploadrepositoryupload.FileDeviceUploadRepositoryUploadFileInfo;
import com.milevo.toast.file.remote.model.updownload.deviceuploadrepositoryupload.FileDeviceUploadRepositoryUploadRequestFileInfo;
import com.milevo.toast.file.remote.model.updownload.deviceuploadrepositoryupload.FileDeviceUploadRepositoryUploadStartFileInfo;
import com.milevo.toast.file.remote.model.updownload.deviceuploadrepositoryupload.FileDeviceUploadRepositoryUploadStatusFileInfo;
import com.milevo.toast.file.remote.model.updownload.repositoryupload.FileRepositoryUploadFileInfo;
import com.milevo.toast.file.remote.model.updownload.repositoryupload.FileRepositoryUploadStartFileInfo;
import com.milevo.toast.file.remote.model.updownload.repositoryupload.FileRepositoryUploadStatusFileInfo;
import com.milevo.toast.file.rtcs.RtcsClient;
import com.milevo.toast.file.updownload.IconUpDownloadConfig;
import com.milevo.toast.file.updownload.StatusConfig;
import com.milevo.toast.file.updownload.StatusConfig.DOWNLOAD_TYPE;
import com.milevo.toast.file.updownload.StatusConfig.NETWORK_STATUS;
import com.milevo.toast.file.updownload.StatusConfig.STATUS;
import com.milevo.toast.file.updownload.TransferValidator;
import com.milevo.toast.file.updownload.UpDownloadConfig;
import com.milevo.toast.file.updownload.base.NetworkChangeWatcher;
import com.milevo.toast.file.updownload.download.massive.MassiveDownloadThread;
import com.milevo.toast.file.updownload.download.remote.StatusRemoteRequestDownloadWorker;
import com.milevo.toast.file.updownload.event.DownloadCountEvent;
import com.milevo.toast.file.updownload.event.DownloadProgressEvent;
import com.milevo.toast.file.updownload.event.DownloadStatusEvent;
import com.milevo.toast.file.updownload.event.UpDownloadReadyEvent;
import com.milevo.toast.file.updownload.model.DeviceUploadDownloadRecord;
import com.milevo.toast.file.updownload.remotemessage.RemoteMessageUpDownloadConfig;
import com.milevo.toast.file.updownload.remotemessage.RemoteMessageUpDownloadRequestManager;
import com.milevo.toast.file.updownload.remotemessage.RemoteMessageResponseManager;
import com.pridalio.android.toastappbase.log.BaseLog;

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.ConcurrentModificationException;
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
 * Singleton manager that is also the network watcher and the event sink for download tasks. Realm
 * records hold the real queue state, while runningTasks and pendingTasks only mirror what the
 * executor is doing right now.
 */
public class DownloadManager extends NetworkChangeWatcher implements IDownloadEventManager, DownloadQueue {

    /**
     * Published by getInstance only after init has run on the new object.
     */
    private static volatile DownloadManager instance;

    /**
     * Created on first use by scanMedia and dropped again in its scan callback once
     * activeDownloadCount is zero, so the next scan creates a fresh one.
     */
    private MediaScanner mediaScanner;

    /**
     * Boundary for the "display" counts in broadcastCounts: only records with a timestamp strictly
     * greater than this value are counted there. It is loaded from preferences on the handler
     * thread and written through saveTimestamp.
     */
    private long lastTimestamp;
    private final NotificationHelper notificationHelper;
    private AtomicBoolean alive;
    /**
     * Looper of the background HandlerThread created in the constructor. Task status messages and
     * most posted public calls run here one after another.
     */
    private final Handler workerHandler;

    /**
     * DownloadStatusEvent is posted from here, so subscribers receive it on the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Number of active remote requests as of the last broadcastCounts.
     */
    private int remoteUploadCount = 0;
    /**
     * Worker that owns remote request bookkeeping; this manager hands it device ids, status codes
     * and record changes.
     */
    private final StatusRemoteRequestDownloadWorker downloadStore;

    /**
     * Number of WAIT or PROGRESS records as of the last broadcastCounts, not the number of busy
     * threads. pauseDownload, resumeDownload and stopRemoteDownload return early when it is zero.
     * The store methods and broadcastCounts also use it to decide when to reset lastTimestamp.
     */
    private int activeDownloadCount = 0;


    /**
     * Runnables currently executing: added in beforeExecute and removed in afterExecute, so cancel
     * and lookup code can find and interrupt them.
     */
    private final LinkedBlockingQueue<Runnable> runningTasks = new LinkedBlockingQueue<>();
    /**
     * The executor's own work queue, so it holds runnables waiting for one of the two threads.
     * ThreadPoolExecutor.remove takes entries out of it directly.
     */
    private final LinkedBlockingQueue<Runnable> pendingTasks = new LinkedBlockingQueue<>();
    /**
     * Reset DownloadTaskImpl objects kept for reuse; startTask polls here before allocating a new
     * one.
     */
    private final LinkedBlockingQueue<DownloadTaskImpl> taskPool = new LinkedBlockingQueue<>();

    /**
     * Core and maximum size are both two, and the queue is unbounded, so extra tasks always wait
     * in pendingTasks. executeIfSpare hard-codes the same limit of 2 in its spare-slot arithmetic,
     * so the two values must change together.
     */
    private final ThreadPoolExecutor downloadExecutor = new ThreadPoolExecutor(
            2, 2, 0L, TimeUnit.SECONDS, pendingTasks) {
        @Override
        protected void afterExecute(Runnable r, Throwable t) {
            // Runs on the worker thread after run returns or throws, which keeps runningTasks
            // limited to runnables still on a thread.
            removeFinishedTask(r);
        }

        @Override
        protected void beforeExecute(Thread t, Runnable r) {
            // Runs on the worker thread just before run, so a task moves from pendingTasks into
            // runningTasks without a gap in which neither queue holds it.
            runningTasks.add(r);
        }

        @Override
        protected <T> RunnableFuture<T> newTaskFor(final Runnable runnable, T value) {
            // Only submit-style calls go through newTaskFor; execute, which startTask uses, queues
            // the runnable as is. The wrapper's toString reports the wrapped runnable.
            return new FutureTask<T>(runnable, value) {
                @Override
                public String toString(){
                    return runnable.toString();
                }
            };
        }

    };

    /**
     * True after init. cancelPendingStop clears it on the first network or setting change, so that
     * first change cancels all downloads once.
     */
    private boolean stopPending;


    private DownloadManager() {
        HandlerThread thread = new HandlerThread("DownloadManager", 10);
        thread.start();
        // Receives status messages sent by the download tasks
        workerHandler = new Handler(thread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // sendMessage puts the reporting DownloadTaskImpl into msg.obj.
                DownloadTaskImpl task = (DownloadTaskImpl) msg.obj;

                switch (msg.what) {
                    case 1:
                        changeStatus(task, StatusConfig.STATUS.PROGRESS);
                        break;

                    case 2:
                        finishTask(task, StatusConfig.STATUS.COMPLETE);
                        break;

                    case 3:
                        finishTask(task, StatusConfig.STATUS.FAIL);
                        break;

                    default:
                        super.handleMessage(msg);
                }
            }
        };
        // Posted rather than called directly, so lastTimestamp is read on the handler thread
        // before any later posted work uses it.
        workerHandler.post(new Runnable() {
            @Override
            public void run() {
                loadLastTimestamp();
            }
        });
        // The worker gets this manager and the handler, so its callbacks into this class can run
        // on the same thread.
        downloadStore = new StatusRemoteRequestDownloadWorker(this, workerHandler);
        notificationHelper = NotificationHelper.getInstance(context);
        // Gives the base watcher an executor that posts onto the handler thread.
        super.setExecutor(workerHandler::post);
    }

    /**
     * Called once from getInstance before the instance is published, so stopPending is true before
     * any network callback can arrive.
     */
    private void init() {
        alive = new AtomicBoolean(true);
        stopPending = true;
    }


    /**
     * Called inside the open transaction of enqueueUpload and storeDeviceUploadRequests, so the
     * device entry is written together with the new records.
     */
    private void prepareRequest(final String sender, final Realm realm) {
        downloadStore.addDeviceIfAbsent(sender, realm);
    }

    /**
     * Called from afterExecute with the runnable the executor actually ran.
     */
    private void removeFinishedTask(final Runnable r) {
        runningTasks.remove(r);
    }

    /**
     * Interrupts the given task and removes it from the executor.
     *
     * @param r the task
     */
    private void cancelTask(Runnable r) {
        // Interrupts the thread of a task that is already running and removes the task from the
        // executor queue. ThreadPoolExecutor.remove only affects queued entries, so a running task
        // stops only if its code reacts to the interrupt.
        final BaseDownloadTask downloadTask = (BaseDownloadTask) r;
        if (downloadTask == null) {
            return;
        }

        DownloadTaskImpl downloadRunnable = (DownloadTaskImpl) downloadTask.getTaskRunnableDownloadMethods();
        Thread runningThread = downloadRunnable.getThread();
        if (runningThread != null) {
            runningThread.interrupt();
        }
        downloadExecutor.remove(downloadTask);
    }

    /**
     * Cancels the given task if it matches the message id and, when given, the directory, file name and timestamp.
     *
     * @return true if the task was cancelled
     */
    private boolean cancelMatching(final Runnable r,
                                   final String messageId,
                                   final String bucket,
                                   final String fileName,
                                   final long timestamp) {
        // Matches by token first. With both bucket and fileName given, the task must also have the
        // same bucket and file name, and, unless timestamp is -1, a resume offset equal to
        // timestamp. For example, (msg, "docs", "a.jpg", -1) cancels that file at any offset,
        // while (msg, null, null, -1) cancels every task of msg.
        final BaseDownloadTask downloadTask = (BaseDownloadTask) r;
        if (downloadTask.getTaskRunnableDownloadMethods() == null) {
            return false;
        }
        final DownloadTaskImpl downloadRunnable =
                (DownloadTaskImpl) downloadTask.getTaskRunnableDownloadMethods();
        if (StringUtils.equalsNonNull(downloadRunnable.getToken(), messageId)) {
            if (bucket != null && fileName != null) {
                if (downloadRunnable.getBucketName().equals(bucket)
                        && downloadRunnable.getFileName().equals(fileName)
                        && (timestamp == -1 || timestamp == downloadRunnable.getResumeOffset())) {
                    Thread runningThread = downloadRunnable.getThread();
                    if (runningThread != null) {
                        runningThread.interrupt();
                    }
                    // Removes the task's runnable from the executor queue; for a running task only
                    // the interrupt above has an effect.
                    downloadExecutor.remove(downloadRunnable.getRunnable());
                    return true;
                }
            } else {
                // Either bucket or fileName is null, so this is a message-wide cancel and every
                // task with the token matches.
                Thread runningThread = downloadRunnable.getThread();
                if (runningThread != null) {
                    runningThread.interrupt();
                }
                downloadExecutor.remove(downloadRunnable.getRunnable());
                return true;
            }
        }

        return false;
    }

    /**
     * Finds a running or pending task matching the given item.
     *
     * @return the matching task, or null
     */
    private DownloadTaskImpl findRunningTask(final String messageId,
                                             final String bucket,
                                             final String fileName,
                                             final long timestamp) {
        // Checks running tasks first and then queued ones, and returns the first match. A caller
        // such as executeIfSpare uses a non-null result to avoid starting the same record twice.
        synchronized (lock) {
            for (final Runnable r : runningTasks) {
                final DownloadTaskImpl task = matchTask(r, messageId, bucket, fileName, timestamp);
                if (task != null) {
                    return task;
                }
            }
        }

        synchronized (lock) {
            for (final Runnable r : pendingTasks) {
                final DownloadTaskImpl task = matchTask(r, messageId, bucket, fileName, timestamp);
                if (task != null) {
                    return task;
                }
            }
        }

        return null;
    }

    /**
     * Unlike cancelMatching there is no wildcard for bucket or fileName: both must equal the
     * task's values. A timestamp of -1 still matches any resume offset, and a task without a token
     * never matches.
     */
    private DownloadTaskImpl matchTask(final Runnable r,
                                       final String messageId,
                                       final String bucket,
                                       final String fileName,
                                       final long timestamp) {
        final BaseDownloadTask task = (BaseDownloadTask) r;
        if (task == null) {
            return null;
        }

        final DownloadTaskImpl downloadTask =
                (DownloadTaskImpl) task.getTaskRunnableDownloadMethods();
        if (downloadTask.getToken() == null) {
            return null;
        }

        // equals is called on the task's own values, so the messageId, bucket and fileName
        // arguments may be null without throwing.
        if (downloadTask.getToken().equals(messageId)
                && downloadTask.getBucketName().equals(bucket)
                && downloadTask.getFileName().equals(fileName)
                && (timestamp == -1 || downloadTask.getResumeOffset() == timestamp)) {
            return downloadTask;
        }

        return null;
    }

    /**
     * Keeps the request and the stored items within the limit of 1000 items.
     *
     * @param data the data
     */
    private void deleteOldItems(final List<?> data) {
        // First trims the incoming list to 1000 entries by removing from its front. For example,
        // 1200 entries lose the first 200, leaving dataSize at 1000.
        int dataSize = data.size();
        if (dataSize > 1000) {
            final int removeCount = dataSize - 1000;
            final Iterator<?> iterator = data.iterator();
            int count = 0;
            try {
                while (iterator.hasNext()) {
                    // count++ compares before incrementing, so exactly removeCount elements are
                    // removed before the loop breaks.
                    if (count++ >= removeCount) {
                        break;
                    }

                    iterator.next();
                    iterator.remove();
                }
            } catch (ConcurrentModificationException e) {
                BaseLog.d("ConcurrentModificationException: " + e);
            }

            // Re-read so the Realm step below works with the trimmed size.
            dataSize = data.size(); // updated
        }

        int dbItemsSize = 0;
        int deleteCount = 0;
        final Realm realm = Realm.getDefaultInstance();
        try {
            final RealmResults<DeviceUploadDownloadRecord> dbItems =
                    realm.where(DeviceUploadDownloadRecord.class)
                            .sort("timestamp", Sort.ASCENDING)
                            .findAll();
            dbItemsSize = dbItems.size();

            // Room needed so stored and incoming items together stay at 1000. For example, 700
            // stored plus 400 incoming gives deleteCount 100, which removes the 100 oldest
            // records.
            deleteCount = dbItemsSize + dataSize - 1000;
            if (deleteCount > 0) {
                if (dataSize < 1000) {
                    realm.beginTransaction();
                    // Results are sorted oldest first. Deleting from index deleteCount-1 down to 0
                    // removes the oldest records while the indices still to be deleted stay in
                    // place as the live results shrink.
                    for (int i = deleteCount - 1; i >= 0; i--) {
                        dbItems.deleteFromRealm(i);
                    }
                    realm.commitTransaction();
                } else {
                    // Remove all because we're gonna delete all below
                    removeAllTasks();
                    realm.beginTransaction();
                    realm.delete(DeviceUploadDownloadRecord.class);
                    realm.commitTransaction();
                }
            }
        } catch (Throwable throwable) {
            BaseLog.d("Realm.Transaction.OnError(Down)-deleteOldItem> size: " + dbItemsSize
                    + ", deleteCount: " + deleteCount, throwable);
        } finally {
            // Runs in finally, so it is reached whether the transaction committed, was never
            // opened or failed midway.
            RealmUtils.cancelTransactionQuietly(realm);
        }
    }


    @Override
    public void executeIfSpare() {

        // Disconnected. stop downloading immediately
        if (NetworkChangeReceiver.isNetworkBlocked()) {
            return;
        }

        // Free slots are two minus queued minus busy. For example, one busy thread and nothing
        // queued leaves one slot, so at most one record starts.
        int spareCount = 2 - pendingTasks.size() - downloadExecutor.getActiveCount();
        // Remote downloads.
        if (spareCount > 0) {
            final Realm realm = Realm.getDefaultInstance();
            try {
                final RealmResults<DeviceUploadDownloadRecord> dbItems =
                        realm.where(DeviceUploadDownloadRecord.class)
                                .equalTo("isRemote", true)
                                .equalTo("status", STATUS.WAIT.ordinal())
                                .sort("timestamp", Sort.DESCENDING)
                                .findAll();
                for (final DeviceUploadDownloadRecord item : dbItems) {
                    // Recomputed for each record because each startTask adds a runnable to the
                    // executor.
                    spareCount = 2 - pendingTasks.size()
                            - downloadExecutor.getActiveCount();
                    if (spareCount <= 0) {
                        break;
                    }

                    // Remote records without a summary stay waiting and are skipped.
                    final boolean isInSummary = item.getSummary() != null;
                    if (!isInSummary) {
                        continue;
                    }

                    // A remote record is started when it has exactly one pending part, or more
                    // than one with a retry count of at least 0. Even then it is started only if
                    // no running or queued task already matches it.
                    final boolean isImagePreviewOrSingle = item.getPendingCount() == 1 ||
                            (item.getPendingCount() > 1 && item.getRetryCount() > -1);
                    if (isImagePreviewOrSingle) {
                        DownloadTaskImpl task = findRunningTask(item.getMessageId(),
                                item.getFolder(),
                                item.getFileName(),
                                item.getTimestamp());
                        if (task == null) {
                            startTask(realm, item);
                        }
                    }
                }

                // Non-remote downloads.
                spareCount = 2 - pendingTasks.size()
                        - downloadExecutor.getActiveCount();
                if (spareCount > 0) {
                    final RealmResults<DeviceUploadDownloadRecord> localItems =
                            realm.where(DeviceUploadDownloadRecord.class)
                                    .equalTo("isRemote", false)
                                    .equalTo("status", STATUS.WAIT.ordinal())
                                    .sort("timestamp", Sort.DESCENDING)
                                    .findAll();
                    for (DeviceUploadDownloadRecord item : localItems) {
                        spareCount = 2 - pendingTasks.size()
                                - downloadExecutor.getActiveCount();
                        if (spareCount <= 0) {
                            break;
                        }

                        // Non-remote records are started without the findRunningTask check that
                        // remote records get.
                        startTask(realm, item);
                    }
                }
            } catch (Throwable throwable) {
                BaseLog.d("Realm.Transaction.OnError(Down)-executeIfSpare: " + throwable);
            } finally {
                RealmUtils.cancelTransactionQuietly(realm);
            }
        }
    }


    /**
     * Scan media item.
     *
     * @param filePath the path of file
     */
    private void scanMedia(String filePath) {
        // A null path, for example from a failed task, is not scanned.
        if (filePath != null) {
            if (mediaScanner == null) {
                mediaScanner = new MediaScanner(AppApplication.appContext,
                        new MediaScannerConnection.MediaScannerConnectionClient() {

                            @Override
                            public void onMediaScannerConnected() {
                            }

                            @Override
                            public void onScanCompleted(String path, Uri uri) {
                                // Release the scanner once no download is active
                                if (activeDownloadCount == 0 && mediaScanner != null) {
                                    mediaScanner.release();
                                    mediaScanner = null;
                                }
                            }
                        });
            }
            mediaScanner.scanFile(filePath, null);
        }
    }

    /**
     * Start the task
     * @param realm Realm instance for updating task status
     * @param item  active download item
     */
    private void startTask(final Realm realm, final DeviceUploadDownloadRecord item) {
        // Reuses a pooled task when one exists; recycleTask has already reset pooled tasks.
        DownloadTaskImpl task = taskPool.poll();
        if (task == null) {
            task = new DownloadTaskImpl();
        }

        // Set Progress status in realm
        realm.beginTransaction();
        item.setStatus(STATUS.PROGRESS.ordinal());
        realm.commitTransaction();
        // Notify the status change
        enqueueRemoteDownload(item.getMessageId(), item.getFolder(), item.getFileName(), item.getTimestamp());
        // Update progress bar in view
        fireProgressEvent(item.getMessageId(), item.getFolder(), item.getFileName(), item.getTimestamp(), 0.0F);

        // Set execution information to task
        final int type = item.getType();
        // Meta requests are stored with this type. storeMetaRequests keeps the object id in url
        // and the tag in contentType, and both are passed on here.
        if (type == DOWNLOAD_TYPE.LOCAL_DRIVE_DOWNLOAD.ordinal()) { // Local drive download
            // The task's bucket is the record's cache key, which changeStatus and the cancel and list
            // lookups match (the record's folder is the download folder's type, so the finished
            // download was never marked complete and its count of one running stayed).
            task.setupLocalDriveTask(item.getUrl(),
                    item.getDescription(),
                    item.getCacheKey(),
                    item.getFileName(),
                    item.getTimestamp(),
                    item.getMessageId(),
                    item.getFileSize(),
                    item.getBytesDone(),
                    item.getPendingCount(),
                    item.getRetryCount(),
                    item.getErrorCode(),
                    item.getSavePath(),
                    item.getTempPath(),
                    item.getContentType());
        } else if (type == DOWNLOAD_TYPE.REMOTE_DOWNLOAD.ordinal()) { // Remote download
            // The task's bucket is the record's cache key (the source's directory), as for the drive.
            task.setupRemoteTask(item.getDescription(),
                    item.getCacheKey(),
                    item.getFileName(),
                    item.getTimestamp(),
                    item.getMessageId(),
                    item.getSubject(),
                    item.getSummary(),
                    item.getFileSize(),
                    item.getBytesDone(),
                    item.getPendingCount(),
                    item.getRetryCount(),
                    item.isInProgress(),
                    item.getErrorCode(),
                    item.getSavePath(),
                    item.getTempPath(),
                    item.getChecksum());
        } else if (type == DOWNLOAD_TYPE.DEVICE_UPLOAD.ordinal()) { // Device upload download
            // Unlike the other types, the bucket passed here is the record's folder, not its cache
            // key.
            task.setupUploadTask(item.getDescription(),
                    item.getFolder(),
                    item.getFileName(),
                    item.getTimestamp(),
                    item.getMessageId(),
                    item.getSubject(),
                    item.getSummary(),
                    item.getFileSize(),
                    item.getBytesDone(),
                    item.getPendingCount(),
                    item.getRetryCount(),
                    item.isInProgress(),
                    item.getErrorCode(),
                    item.getSavePath(),
                    item.getTempPath(),
                    item.getChecksum());
        } else if (type == DOWNLOAD_TYPE.SOCKET_STORAGE_DOWNLOAD.ordinal()) { // Socket storage download
            // The task's bucket is the folder on the server (kept in the cache key); the record's folder
            // is the download folder's icon type.
            task.setupSocketStorageTask(item.getUrl(),
                    item.getDescription(),
                    item.getCacheKey(),
                    item.getFileName(),
                    item.getTimestamp(),
                    item.getMessageId(),
                    item.getFileSize(),
                    item.getBytesDone(),
                    item.getPendingCount(),
                    item.getRetryCount(),
                    item.getErrorCode(),
                    item.getSavePath(),
                    item.getTempPath());
        }

        // With both threads busy the runnable waits in pendingTasks; beforeExecute later moves it
        // to runningTasks.
        downloadExecutor.execute(task.getRunnable());
    }


    /**
     * Broadcasts the current counts after a short delay.
     */
    @Override
    public void release() {
        // Each call posts its own broadcast 300 ms later on the handler thread. Several quick
        // calls therefore lead to several broadcasts, each reading the current Realm state.
        workerHandler.postDelayed(new Runnable() {
            public void run() {
                broadcastCounts();
            }
        }, 300L);
    }

    /**
     * Fire progress event.
     *
     * @param token                    the token
     * @param bucketName               the bucket name
     * @param fileName                 the file name
     * @param resumeOffset             the resume offset
     * @param currentSizeToTotalSize the current size to total size ratio
     */
    @Override
    public void fireProgressEvent(String token, String bucketName, String fileName,
                                  long resumeOffset, float currentSizeToTotalSize) {
        // Skips building the event when nothing is subscribed.
        boolean isSubscribed = EventBus.getDefault().hasSubscriberForEvent(DownloadProgressEvent.class);
        if (isSubscribed) {
            EventBus.getDefault().post(new DownloadProgressEvent(token,
                    bucketName,
                    fileName,
                    resumeOffset,
                    currentSizeToTotalSize));
        }

        // Update notification if the current item is the only active one
        if (activeDownloadCount == 1) {
            notificationHelper.updateDownloadNotification(NotificationHelper.KIND.PROGRESS, 1, currentSizeToTotalSize);
        }
    }

    @Override
    public void executeTransaction(final String deviceId, final Realm realm) {
        // Called after the records are committed, with the same request id passed earlier to
        // prepareRequest.
        downloadStore.removeDeviceIfEmpty(deviceId, realm);
    }


    /**
     * Stores a remote download request.
     *
     * @param sender      the sender
     * @param directory   the upload folder name
     * @param data        the file list
     * @param requestId   the request id
     * @param destination the download path
     */
    @Override
    public void enqueueUpload(final String sender, final String directory, final List<FileInfo> data,
                              final String requestId, final String destination) {
        // isTaskActive rejects empty requests, requests over 1000 files, and requests that would
        // force out a waiting or running record. The remote side then gets code 1004 and nothing
        // is stored.
        final int numberOfFiles = data.size();
        if (!isTaskActive(numberOfFiles)) {
            downloadStore.updateRemoteDownloadState(requestId, 1004);
            return; // Invalid data
        }
        // Makes room by deleting the oldest stored records before new ones are created.
        // isTaskActive has already checked that none of those is active.
        deleteOldItems(data);

        // Each file gets timestamp + i. For example, three files at t become t, t+1 and t+2, which
        // keeps one request's records distinct and ordered. changeStatus and the cancel queries
        // use these values as part of a record's identity.
        final long timestamp = System.currentTimeMillis();
        final boolean isDriveEnabled = DriveDeviceState.getInstance().isSupportedDevice(requestId);

        final int networkStatus = StatusConfig.getNetworkStatus();
        final Realm realm = Realm.getDefaultInstance();
        try {
            realm.beginTransaction();
            prepareRequest(requestId, realm);

            // Record request info to realm
            for (int i = 0; i < numberOfFiles; i++) {
                // All records are created in the one transaction opened above, so a failure part
                // way through leaves none of them committed.
                final DeviceUploadDownloadRecord item = realm.createObject(DeviceUploadDownloadRecord.class);
                FileInfo info = data.get(i);

                final String fileName = info.getObjectName();
                final String myCloudName;

                if (isDriveEnabled) {
                    // On supported drive devices the display name is the object name without its
                    // marker, and the record is hidden.
                    myCloudName = TransferValidator.stripMarker(fileName);
                } else {
                    myCloudName = fileName;
                }

                String folderIconType = IconUpDownloadConfig.getFolderIconType(destination);

                item.init(DOWNLOAD_TYPE.REMOTE_DOWNLOAD.ordinal(),
                        true,
                        info.getIconType(),
                        info.getObjectSize(),
                        info.getDirectory(),
                        destination,
                        directory,
                        sender,
                        fileName,
                        myCloudName,
                        timestamp + i,
                        networkStatus,
                        folderIconType);

                // The request id is stored as checksum; cancelAllInternal groups remote records by
                // this value when stopping requests.
                item.setChecksum(requestId);
                item.setHidden(isDriveEnabled);

                // A file reported with an error is stored as FAIL straight away, with the error
                // code kept in progress, so executeIfSpare never starts it.
                if (info.getErrorCode() != null) {
                    item.setStatus(StatusConfig.STATUS.FAIL.ordinal());
                    item.setProgress(info.getErrorCode());
                }
            }
            realm.commitTransaction();

            executeTransaction(requestId, realm);

            // Applies status 901 when the network is connected but blocked and 900 when it is
            // disconnected.
            if (NetworkChangeReceiver.isNetworkBlocked()) {
                int status = NetworkChangeReceiver.isConnected() ? 901 : 900;
                downloadStore.applyStatusChange(realm, status);
            }
        } catch (Throwable throwable) {
            BaseLog.d("Realm.Transaction.OnError(Down)-storeRequest: " + throwable);
        } finally {
            RealmUtils.cancelTransactionQuietly(realm);

            // If nothing was active, lastTimestamp becomes timestamp - 1, so the new records count
            // in the display counts. For example, with t = 5000 the boundary is 4999 and
            // greaterThan matches 5000 and up.
            int requestSize = activeDownloadCount;
            if (requestSize == 0) {
                // Keep the reset timestamp just before this request
                saveTimestamp(timestamp - 1);
            }

            // Nulls and -1 mean no single item is meant by this status event.
            enqueueRemoteDownload(null, null, null, -1);
            release();

            // Store last download request time
            AppPreferences.setDownloadTimestamp(timestamp);
            postUploadReadyEvent();

            // Count remote download request up
            AppPreferences.incrementRemoteUpdownloadCount();
        }
    }


    /**
     * Cancels running or pending tasks matching the given item.
     *
     * @param messageId the message id
     * @param bucket    the bucket
     * @param fileName  the file name
     * @param timestamp the timestamp
     */
    @Override
    public void enqueueLocalDownload(final String messageId,
                                     final String bucket,
                                     final String fileName,
                                     final long timestamp) {
        // Only executor tasks are touched here; callers such as clearTask, cancel and
        // cancelDownloadItem update the Realm records themselves.
        boolean cancelHandled = false;

        // Every running task is checked. Pending tasks are scanned when no running task matched
        // or the whole message is cancelled; a single item stops the scan at its first match.
        synchronized (lock) {
            for (final Runnable r : runningTasks) {
                if (cancelMatching(r, messageId, bucket, fileName, timestamp)) {
                    cancelHandled = true;
                }
            }
        }

        // For example, a single file that is already running is found in the first loop and the
        // pending scan is skipped. For a message-wide cancel with null bucket both loops always
        // run.
        if (!cancelHandled || bucket == null || fileName == null) {
            synchronized (lock) {
                for (final Runnable r : pendingTasks) {
                    if (cancelMatching(r, messageId, bucket, fileName, timestamp)
                            && bucket != null && fileName != null) {
                        break;
                    }
                }
            }
        }
    }

    /**
     * Posts a download status event on the main thread.
     *
     * @param sender            the sender
     * @param bucket            the bucket
     * @param fileName          the file name
     * @param timestamp         the timestamp
     */
    @Override
    public void enqueueRemoteDownload(final String sender, final String bucket, final String fileName, final long timestamp) {
        // Delayed by 100 ms and run on the main thread; the event carries the item identity, or
        // nulls and -1 for a general refresh.
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                boolean isSubscribed = EventBus.getDefault().hasSubscriberForEvent(DownloadStatusEvent.class);
                if (isSubscribed) {
                    EventBus.getDefault().post(new DownloadStatusEvent(sender,
                            bucket,
                            fileName,
                            timestamp));
                }
            }
        }, 100L);
    }

    /**
     * Updates the max chunk index of a running multi-chunk task.
     *
     * @param sender            the sender
     * @param bucket            the bucket
     * @param fileName          the file name
     * @param timestamp         the timestamp
     * @param maxIndex          the max chunkIndex
     */
    @Override
    public void enqueueSocketDownload(final String sender, final String bucket, final String fileName,
                                      final long timestamp, final int maxIndex) {
        // Needs an exact item match. Only multi-chunk tasks, whose runnable is a
        // MassiveDownloadThread, accept a new highest chunk index.
        DownloadTaskImpl downloadTaskImpl = findRunningTask(sender, bucket, fileName, timestamp);
        if (downloadTaskImpl != null && downloadTaskImpl.isMultiChunk()) {
            ((MassiveDownloadThread) downloadTaskImpl.getRunnable()).updateMaxChunkIndex(maxIndex);
        }
    }

    /**
     * Cancels a waiting or running item.
     *
     * @param messageId the message id
     * @param bucket    the bucket
     * @param fileName  the file name
     */
    @Override
    public void clearTask(final String messageId, final String bucket, final String fileName) {
        // Stops any executor task of this file at any resume offset before the record changes, so
        // a finishing task is less likely to overwrite the cancellation.
        enqueueLocalDownload(messageId, bucket, fileName, -1);

        final Realm realm = Realm.getDefaultInstance();
        try {
            // Without a timestamp this takes the first record with this message, directory and
            // file name.
            final DeviceUploadDownloadRecord item =
                    realm.where(DeviceUploadDownloadRecord.class)
                            .equalTo("messageId", messageId)
                            .equalTo("directory", bucket)
                            .equalTo("fileName", fileName)
                            .findFirst();

            if (item != null && item.isValid()) {
                int status = item.getStatus();

                // Records that are already COMPLETE, FAIL or CANCEL keep their status.
                if (status == STATUS.WAIT.ordinal()
                        || status == STATUS.PROGRESS.ordinal()) {
                    realm.beginTransaction();
                    item.setStatus(STATUS.CANCEL.ordinal());
                    // Stores the CONNECTED value through setMaxRetries, as the other cancel paths
                    // and resumeDownload do, so resumeDownload's "networkStatus" query skips this
                    // record.
                    item.setMaxRetries(NETWORK_STATUS.CONNECTED.ordinal());
                    realm.commitTransaction();
                }
            }
        } catch (Throwable throwable) {
            BaseLog.d("Realm.Transaction.OnError(Upload)-cancel3", throwable);
        } finally {
            RealmUtils.cancelTransactionQuietly(realm);

            enqueueRemoteDownload(messageId, bucket, fileName, -1);
            release();
        }
    }

    /**
     * Checks whether the given number of files can be added.
     *
     * @param numberOfFiles the number of files
     * @return the boolean
     */
    @Override
    public boolean isTaskActive(final int numberOfFiles) {
        // Returns true only when the count is between 1 and 1000 and making room would not evict a
        // waiting or running record. For example, with 600 records stored and 500 new files,
        // deleteCount is 100; if any of the 100 oldest is WAIT or PROGRESS the request is refused.
        boolean valid = false;

        // Check the number of files
        if (numberOfFiles > 1000
                || numberOfFiles <= 0) {
            return valid;
        }

        // Check the number of items including data from realm
        boolean needToCheck = true;
        final Realm realm = Realm.getDefaultInstance();
        final RealmResults<DeviceUploadDownloadRecord> totalItems =
                realm.where(DeviceUploadDownloadRecord.class)
                        .sort("timestamp", Sort.ASCENDING)
                        .findAll();
        // Sorted oldest first to match the order in which deleteOldItems deletes, so the records
        // checked here are the same ones that will be removed.
        int totalSize = numberOfFiles + totalItems.size();
        int deleteCount = totalSize - 1000;

        if (deleteCount > 0) {
            for (int i = 0; i < deleteCount; i++) {
                final DeviceUploadDownloadRecord item = totalItems.get(i);
                if (RealmUtils.isValidObject(item) &&
                        (item.getStatus() == STATUS.WAIT.ordinal()
                                || item.getStatus() == STATUS.PROGRESS.ordinal())) {
                    needToCheck = false;
                    break;
                }
            }
        }
        if (needToCheck) {
            valid = true;
        }
        // The Realm is closed only on this path; an exception in the query would skip the close.
        realm.close();

        return valid;
    }


    /**
     * Retry download.
     *
     * @param timestamp the timestamp
     * @param messageId the message id
     * @param bucket    the bucket
     * @param fileName  the file name
     */
    private void retryFailedDownload(final long timestamp,
                                     final String messageId,
                                     final String bucket,
                                     final String fileName) {
        // Only non-remote FAIL records are retried. A timestamp of -1 picks the first matching
        // record at any timestamp.
        final Realm realm = Realm.getDefaultInstance();
        try {
            final DeviceUploadDownloadRecord item;
            if (timestamp == -1) {
                item = realm.where(DeviceUploadDownloadRecord.class)
                        .equalTo("isRemote", false)
                        .equalTo("status", STATUS.FAIL.ordinal())
                        .equalTo("messageId", messageId)
                        .equalTo("directory", bucket)
                        .equalTo("fileName", fileName)
                        .findFirst();
            } else {
                item = realm.where(DeviceUploadDownloadRecord.class)
                        .equalTo("isRemote", false)
                        .equalTo("status", STATUS.FAIL.ordinal())
                        .equalTo("messageId", messageId)
                        .equalTo("directory", bucket)
                        .equalTo("fileName", fileName)
                        .equalTo("timestamp", timestamp)
                        .findFirst();
            }

            if (item != null && item.isValid()) {
                realm.beginTransaction();
                // Back to WAIT, so the executeIfSpare call in finally can pick the record up if a
                // slot is free.
                item.setStatus(STATUS.WAIT.ordinal());
                realm.commitTransaction();
            }
        } catch (Throwable throwable) {
            BaseLog.d("Realm.Transaction.OnError(Down)-retryDownload: " + throwable);
        } finally {
            RealmUtils.cancelTransactionQuietly(realm);
            executeIfSpare();

            enqueueRemoteDownload(messageId, bucket, fileName, timestamp);
            release();
        }
    }

    /**
     * Retry all failed local downloads.
     */
    private void retryAllFailed() {
        // Moves every non-remote FAIL record to WAIT in one transaction, then tries to start as
        // many as fit.
        final Realm realm = Realm.getDefaultInstance();
        try {
            RealmResults<DeviceUploadDownloadRecord> dbItems =
                    realm.where(DeviceUploadDownloadRecord.class)
                            .equalTo("isRemote", false)
                            .equalTo("status", STATUS.FAIL.ordinal())
                            .findAll();

            realm.beginTransaction();
            if (dbItems != null && dbItems.isLoaded()) {
                for (final DeviceUploadDownloadRecord item : dbItems) {
                    item.setStatus(STATUS.WAIT.ordinal());
                }
            }
            realm.commitTransaction();
        } catch (Throwable throwable) {
            BaseLog.d("Realm.Transaction.OnError(Down)-deleteDownloadROAll: " + throwable);
        } finally {
            RealmUtils.cancelTransactionQuietly(realm);
            executeIfSpare();

            enqueueRemoteDownload(null, null, null, -1);
            release();
        }
    }

    /**
     * Cancels all waiting or running items of the given message.
     *
     * @param messageId the message id
     */
    @Override
    public void cancel(String messageId) {
        // The null bucket and fileName make the executor cancel every task of the message.
        enqueueLocalDownload(messageId, null, null, -1);

        final Realm realm = Realm.getDefaultInstance();
        try {
            // The second where narrows the message's records to those that are WAIT or PROGRESS,
            // so finished records keep their status.
            RealmResults<DeviceUploadDownloadRecord> dbItems =
                    realm.where(DeviceUploadDownloadRecord.class)
                            .equalTo("messageId", messageId)
                            .findAll()
                            .where()
                            .equalTo("status", STATUS.WAIT.ordinal())
                            .or()
                            .equalTo("status", STATUS.PROGRESS.ordinal())
                            .findAll();
            if (dbItems.isLoaded()) {
                realm.beginTransaction();
                for (final DeviceUploadDownloadRecord item : dbItems) {
                    item.setStatus(STATUS.CANCEL.ordinal());
                    item.setMaxRetries(NETWORK_STATUS.CONNECTED.ordinal());
                }
                realm.commitTransaction();
            }
        } catch (Throwable throwable) {
            BaseLog.d("Realm.Transaction.OnError(Upload)-cancel", throwable);
        } finally {
            RealmUtils.cancelTransactionQuietly(realm);

            enqueueRemoteDownload(messageId, null, null, -1);
        }
    }

    /**
     * Cancel download all.
     */
    private void cancelAllInternal(boolean syncUpload) {
        // Runs on the handler thread through cancelAll. syncUpload also deletes every record after
        // cancelling.
        final List<String> requestIds = new ArrayList<>();
        final List<String> uploadIds = new ArrayList<>();
        final Realm realm = RealmUtils.getDefaultInstance();
        // This path can get a null Realm; it then returns without cancelling tasks or
        // broadcasting.
        if (realm == null) {
            return;
        }

        try {
            // Collect the ids of remote requests to stop
            final RealmResults<DeviceUploadDownloadRecord> requestItems =
                    realm.where(DeviceUploadDownloadRecord.class)
                            .equalTo("isRemote", true)
                            .findAll()
                            .where()
                            .equalTo("status", STATUS.WAIT.ordinal())
                            .or()
                            .equalTo("status", STATUS.PROGRESS.ordinal())
                            .findAll();
            // Collects each distinct request id once before the status change below, because after
            // it no record would still be WAIT or PROGRESS. REMOTE_DOWNLOAD ids go to requestIds,
            // DEVICE_UPLOAD ids to uploadIds, and other types are ignored.
            for (final DeviceUploadDownloadRecord item : requestItems) {
                if (item.getType() == DOWNLOAD_TYPE.REMOTE_DOWNLOAD.ordinal() &&
                        !requestIds.contains(item.getChecksum())) {
                    requestIds.add(item.getChecksum());
                } else if (item.getType() == DOWNLOAD_TYPE.DEVICE_UPLOAD.ordinal() &&
                        !uploadIds.contains(item.getChecksum())) {
                    uploadIds.add(item.getChecksum());
                }
            }

            // Cancel all waiting and running items
            final RealmResults<DeviceUploadDownloadRecord> dbItems =
                    realm.where(DeviceUploadDownloadRecord.class)
                            .equalTo("status", STATUS.WAIT.ordinal())
                            .or()
                            .equalTo("status", STATUS.PROGRESS.ordinal())
                            .findAll();

            realm.beginTransaction();
            for (final DeviceUploadDownloadRecord item : dbItems) {
                item.setStatus(STATUS.CANCEL.ordinal());
                item.setMaxRetries(NETWORK_STATUS.CONNECTED.ordinal());
            }
            realm.commitTransaction();
        } catch (Throwable throwable) {
            BaseLog.d("Realm.Transaction.OnError(Down)-cancelDownloadAll: " + throwable);
        } finally {
            RealmUtils.cancelTransactionQuietly(realm);
            // The cleanup in finally also runs when the Realm step threw, so executor tasks and
            // temp folders are always cleared once a Realm was obtained.
            removeAllTasks();

            // Delete existing temp folders
            UpDownloadConfig.deleteTempDownloadFolders(context);
            // Stop remote download
            downloadStore.cancelRemoteRequests(requestIds, uploadIds);
            // Delete all items in Realm
            if (syncUpload) {
                deleteAllDownloads();
            }

            enqueueRemoteDownload(null, null, null, -1);
            release();

            // Remove the download notification
            notificationHelper.cancelDownloadNotification();
        }
    }

    @Override
    public void stopAll() {
        // Cancels everything but keeps the records, since syncUpload is false.
        cancelAll(false);
    }

    /**
     * Broadcast the current count of tasks
     */
    private void broadcastCounts() {
        // Collects every count in one pass, then stores activeDownloadCount and remoteUploadCount.
        // It then informs subscribers, the remote worker and the notification.
        final Realm realm = Realm.getDefaultInstance();
        boolean shouldResetTimestamp = false;

        final int waitingCount =
                (int) realm.where(DeviceUploadDownloadRecord.class)
                        .equalTo("status", STATUS.WAIT.ordinal())
                        .or()
                        .equalTo("status", STATUS.PROGRESS.ordinal())
                        .count();

        final int failedCount =
                (int) realm.where(DeviceUploadDownloadRecord.class)
                        .equalTo("status", STATUS.FAIL.ordinal())
                        .count();
        final int cancelledCount =
                (int) realm.where(DeviceUploadDownloadRecord.class)
                        .equalTo("status", STATUS.CANCEL.ordinal())
                        .count();

        // The display counts only include records newer than lastTimestamp, so finished items from
        // before the last reset are not shown again.
        final int displayFailedCount =
                (int) realm.where(DeviceUploadDownloadRecord.class)
                        .equalTo("status", STATUS.FAIL.ordinal())
                        .greaterThan("timestamp", lastTimestamp)
                        .count();

        final int displayCancelledCount =
                (int) realm.where(DeviceUploadDownloadRecord.class)
                        .equalTo("status", STATUS.CANCEL.ordinal())
                        .greaterThan("timestamp", lastTimestamp)
                        .count();

        final int displayCompletedCount =
                (int) realm.where(DeviceUploadDownloadRecord.class)
                        .equalTo("status", STATUS.COMPLETE.ordinal())
                        .greaterThan("timestamp", lastTimestamp)
                        .count();

        // Remote records count as active requests when both their remote upload status and their
        // own status are WAIT or PROGRESS.
        final int requestCount =
                (int) realm.where(DeviceUploadDownloadRecord.class)
                        .equalTo("isRemote", true)
                        .findAll()
                        .where()
                        .equalTo("remoteUploadStatus", STATUS.WAIT.ordinal())
                        .or()
                        .equalTo("remoteUploadStatus", STATUS.PROGRESS.ordinal())
                        .findAll()
                        .where()
                        .equalTo("status", STATUS.WAIT.ordinal())
                        .or()
                        .equalTo("status", STATUS.PROGRESS.ordinal())
                        .count();

        final int downloadFailedCount =
                (int) realm.where(DeviceUploadDownloadRecord.class)
                        .equalTo("isRemote", false)
                        .equalTo("status", STATUS.FAIL.ordinal())
                        .count();
        final boolean downloadFailed = downloadFailedCount > 0;

        realm.close();

        // True only when work has just drained: for example, the previous count was 3 and now 0.
        // With both at 0 nothing resets.
        if (waitingCount == 0 && activeDownloadCount > waitingCount) {
            shouldResetTimestamp = true;
        }
        // Assigned before updateNotification runs, so the notification uses the new active count.
        activeDownloadCount = waitingCount;
        remoteUploadCount = requestCount;

        // Fire event to notify active UI that new values are available
        boolean isSubscribed =
                EventBus.getDefault().hasSubscriberForEvent(DownloadCountEvent.class);
        if (isSubscribed) {
            EventBus.getDefault().post(new DownloadCountEvent(waitingCount,
                    displayFailedCount,
                    displayCancelledCount,
                    displayCompletedCount,
                    failedCount,
                    cancelledCount,
                    downloadFailed));
        }

        downloadStore.notifyStateChange(waitingCount, requestCount);

        updateNotification(displayCompletedCount, displayFailedCount, displayCancelledCount,
                shouldResetTimestamp);

        // All downloads have finished: reset the timestamp
        if (shouldResetTimestamp) {
            saveTimestamp(System.currentTimeMillis());
            GeneralPreferences.setForceDeleteLocalReportCache(true);
        }
    }

    /**
     * Save download timestamp
     *
     * @param timestamp Next timestamp value
     */
    private void saveTimestamp(long timestamp) {
        // Kept both in memory for queries and in preferences for loadLastTimestamp on the next
        // start.
        lastTimestamp = timestamp;
        AppPreferences.setDownloadResetCountTimestamp(timestamp);
    }

    /**
     * Load download timestamp from shared preferences
     */
    private void loadLastTimestamp() {
        lastTimestamp = AppPreferences.getDownloadResetCountTimestamp();
    }

    /**
     * Update notification for download progress status
     *
     * @param completeCount    complete count
     * @param failureCount     failed count
     * @param cancelCount      cancel count
     * @param shouldCancel     need cancel notification
     */
    private void updateNotification(int completeCount, int failureCount, int cancelCount,
                                    boolean shouldCancel) {
        // Progress is finished over finished plus active. For example, 2 complete, 1 failed, 0
        // cancelled and 3 active gives 3 / 6 = 0.5.
        final int totalItems = completeCount + failureCount + cancelCount + activeDownloadCount;
        float progress = 0;

        if (totalItems > 0) {
            progress = (float) (completeCount + failureCount + cancelCount) / totalItems;
        }

        NotificationHelper.KIND kind = notificationHelper
                .downloadKind(activeDownloadCount, completeCount,
                        failureCount);

        // Update notification unless every item was cancelled
        if (totalItems > 0 && totalItems != cancelCount) {
            // Update notification
            notificationHelper.updateDownloadNotification(kind, activeDownloadCount, progress);
        } else if (shouldCancel) {
            notificationHelper.cancelDownloadNotification();
        }
    }

    /**
     * Returns the singleton instance.
     */
    public static synchronized DownloadManager getInstance() {
        // synchronized on the class so two first callers cannot each build an instance.
        if (instance == null) {
            final DownloadManager manager = new DownloadManager();
            manager.init();
            instance = manager;
        }
        return instance;
    }


    /**
     * Schedule pause download.
     */
    private void schedulePause() {
        workerHandler.post(new Runnable() {
            public void run() {
                pauseDownload();
            }
        });
    }


    /**
     * Pause active downloads.
     */
    private void pauseDownload() {
        // With no counted work there is nothing to pause, and the rest of the method is skipped.
        if (activeDownloadCount == 0) {
            return; // No task
        }

        scheduleCheck();

        // Update status
        boolean shouldCancel = false;
        int networkStatus = StatusConfig.getNetworkStatus();
        final Realm realm = Realm.getDefaultInstance();
        try {
            final RealmResults<DeviceUploadDownloadRecord> items =
                    realm.where(DeviceUploadDownloadRecord.class)
                            .equalTo("status", STATUS.WAIT.ordinal())
                            .or()
                            .equalTo("status", STATUS.PROGRESS.ordinal())
                            .findAll();
            // Any active record means a status change must be broadcast below.
            shouldCancel = !items.isEmpty();

            realm.beginTransaction();
            for (final DeviceUploadDownloadRecord item : items) {
                // Every active record remembers the current network status; resumeDownload later
                // finds records whose status is not CONNECTED.
                item.setMaxRetries(networkStatus);
                // Move running items back to waiting
                if (item.getStatus() == STATUS.PROGRESS.ordinal()) {
                    // Running records go back to WAIT so executeIfSpare can restart them later;
                    // their executor tasks are only cancelled below when the network is still
                    // blocked.
                    item.setStatus(STATUS.WAIT.ordinal());
                }
            }
            realm.commitTransaction();
        } catch (Throwable throwable) {
            BaseLog.d("Realm.Transaction.OnError(Down)-pauseDownload", throwable);
        } finally {
            RealmUtils.cancelTransactionQuietly(realm);
            // If network blocked then proceeds cancel
            if (shouldCancel && NetworkChangeReceiver.isNetworkBlocked()) {
                removeAllTasks();
            }

            if (shouldCancel) {
                release();
                enqueueRemoteDownload(null, null, null, -1);
            }
        }
    }

    /**
     * Remove all tasks
     */
    private void removeAllTasks() {
        // LinkedBlockingQueue iterators are weakly consistent, so cancelTask removing entries from
        // pendingTasks during the loop does not throw ConcurrentModificationException.
        synchronized (lock) {
            for (final Runnable task : runningTasks) {
                cancelTask(task);
            }
        }

        synchronized (lock) {
            for (final Runnable task : pendingTasks) {
                cancelTask(task);
            }
        }
    }

    /**
     * Save the current time as the last timestamp.
     */
    private void setTimestampNow() {
        // Same effect as the reset in broadcastCounts, but without the drain check;
        // scheduleTimestampUpdate runs it on the handler thread.
        saveTimestamp(System.currentTimeMillis());
    }

    /**
     * Resume active downloads.
     */
    private void resumeDownload() {
        // Only acts when the last broadcast counted active work; otherwise it returns at once.
        if (activeDownloadCount == 0) {
            return; // No task
        }

        int count = 0;
        final Realm realm = Realm.getDefaultInstance();
        try {
            // Picks records whose network status is not CONNECTED, as marked by pauseDownload,
            // plus every WAIT record. All of them are then marked CONNECTED.
            final RealmResults<DeviceUploadDownloadRecord> items =
                    realm.where(DeviceUploadDownloadRecord.class)
                            .notEqualTo("networkStatus", NETWORK_STATUS.CONNECTED.ordinal())
                            .or()
                            .equalTo("status", STATUS.WAIT.ordinal())
                            .findAll();
            count = items.size();

            realm.beginTransaction();
            for (final DeviceUploadDownloadRecord item : items) {
                item.setMaxRetries(NETWORK_STATUS.CONNECTED.ordinal());
            }
            realm.commitTransaction();

            final boolean isSocketConnected = RtcsClient.getInstance().isSocketConnected();
            // Remote requests are only re-queried while the socket is connected.
            if (isSocketConnected) {
                cancelTimeoutCheck();

                // Remote records whose remote upload is still in progress and whose own status is
                // active, newest first.
                final RealmResults<DeviceUploadDownloadRecord> requestItems =
                        realm.where(DeviceUploadDownloadRecord.class)
                                .equalTo("isRemote", true)
                                .equalTo("remoteUploadStatus", STATUS.PROGRESS.ordinal())
                                .findAll()
                                .where()
                                .equalTo("status", STATUS.WAIT.ordinal())
                                .or()
                                .equalTo("status", STATUS.PROGRESS.ordinal())
                                .sort("timestamp", Sort.DESCENDING)
                                .findAll();

                List<String> requests = new ArrayList<>();

                for (final DeviceUploadDownloadRecord item : requestItems) {
                    // One status request per message id. For example, three records of the same
                    // message produce one call, made for the newest record.
                    if (requests.contains(item.getMessageId())) {
                        continue;
                    }

                    RemoteMessageUpDownloadRequestManager.getInstance()
                            .requestRepositoryUploadStatusAsync(item.getChecksum(), item.getMessageId());
                    requests.add(item.getMessageId());
                }
            }
        } catch (Throwable throwable) {
            BaseLog.d("Realm.Transaction.OnError(Down)-resumeDownload", throwable);
        } finally {
            RealmUtils.cancelTransactionQuietly(realm);
            // Only when at least one record was updated are slots refilled and counts and status
            // broadcast.
            if (count > 0) {
                executeIfSpare();
                release();
                enqueueRemoteDownload(null, null, null, -1);
            }
        }
    }


    /**
     * Start meta Task.
     *
     * @param data               the data
     * @param destination        the destination
     */
    public void startMetaDownloadAsync(List<MetaObject> data, String destination) {
        // Posted so the Realm writes and the start run on the handler thread.
        workerHandler.post(new Runnable() {
            @Override
            public void run() {
                startMetaDownload(data, destination);
            }
        });
    }

    /**
     * Start meta Task.
     *
     * @param data               the data
     * @param destination        the destination
     */
    private void startMetaDownload(List<MetaObject> data, String destination) {
        // Invalid counts are dropped silently here, without the 1004 report that the store method
        // sends.
        if (!TransferValidator.validateFileCount(data.size(), false, false)) {
            return;
        }
        // A new message id is created for each call. The empty bank name ends up as the record's
        // directory, and the destination is passed as the tag stored in contentType.
        storeMetaRequests(RemoteMessageUpDownloadConfig.createMessageId(), "", data,
                AppSession.getDownloadPath(), destination);
        executeIfSpare();
    }

    /**
     * Start device upload repository upload download.
     *
     * @param requestId   the request id
     * @param directory   the directory
     * @param destination the destination
     * @param hiddenItems the hidden items
     */
    public void startDeviceUploadAsync(String requestId,
                                       String directory,
                                       String destination,
                                       List<FileDeviceUploadRepositoryUploadRequestFileInfo> hiddenItems) {
        // Posted to the handler thread.
        workerHandler.post(new Runnable() {
            @Override
            public void run() {
                startDeviceUploadDownload(hiddenItems, destination, requestId, directory);
            }
        });
    }

    /**
     * Start device upload repository upload download.
     *
     * @param data        the data
     * @param destination the destination
     * @param requestId   the request id
     * @param directory   the directory
     */
    private void startDeviceUploadDownload(List<FileDeviceUploadRepositoryUploadRequestFileInfo> data,
                                           String destination, String requestId, String directory) {
        // The request is checked against the 1000-record limit, and its destination must map to a
        // local path.
        final int numberOfFiles = data.size();
        boolean allowed = isTaskActive(numberOfFiles);

        // Resolve the local path for the destination
        final String destinationPath = RemoteConfig.toLocalPath(destination);
        if (destinationPath == null) {
            allowed = false;

            BaseLog.d("startDownloadForDeviceUpload> destination: " + destination
                    + ", externalStoragePaths: " + Arrays.toString(ExternalStorageHelper.getStoragePaths().toArray()));
        }

        // Report whether the request was accepted
        RemoteMessageResponseManager.getInstance()
                .queueDeviceUploadReady(requestId, directory, allowed);

        if (allowed) {
            // Store the file information list for the request.
            storeDeviceUploadRequests(directory, "", data, requestId, destinationPath);
            executeIfSpare();
        }
    }

    /**
     * Start a socket download.
     *
     * @param hiddenItems the hidden items
     * @param destination the destination
     */
    public void startSocketDownloadAsync(List<SocketFileObject> hiddenItems,
                                         String destination) {
        // Posted to the handler thread.
        workerHandler.post(new Runnable() {
            @Override
            public void run() {
                startSocketDownload(hiddenItems, destination);
            }
        });
    }

    /**
     * Start a socket download.
     *
     * @param data        the data
     * @param destination the destination
     */
    private void startSocketDownload(List<SocketFileObject> data, String destination) {
        if (!TransferValidator.validateFileCount(data.size(), false, false)) {
            return;
        }
        // The message id is derived from the destination and the current time; the destination
        // itself is stored as the url.
        storeSocketRequests(StringUtils.concat(destination, String.valueOf(System.currentTimeMillis())),
                destination, data,
                AppSession.getDownloadPath());
        executeIfSpare();
    }


    private void storeDeviceUploadRequests(String sender, String destinationName,
                                           List<FileDeviceUploadRepositoryUploadRequestFileInfo> data,
                                           String requestId, String destinationPath) {

        // Same flow as enqueueUpload, with the DEVICE_UPLOAD type and the resolved local path as
        // destination.
        final int numberOfFiles = data.size();
        if (!isTaskActive(numberOfFiles)) {
            downloadStore.updateRemoteDownloadState(requestId, 1004);
            return;
        }

        deleteOldItems(data);
        final long timestamp = System.currentTimeMillis();
        final boolean isDriveEnabled = DriveDeviceState.getInstance().isSupportedDevice(requestId);

        int networkStatus = StatusConfig.getNetworkStatus();
        final Realm realm = Realm.getDefaultInstance();
        try {
            realm.beginTransaction();
            prepareRequest(requestId, realm);

            for (int i = 0; i < numberOfFiles; i++) {

                final DeviceUploadDownloadRecord item = realm.createObject(DeviceUploadDownloadRecord.class);

                FileDeviceUploadRepositoryUploadRequestFileInfo file = data.get(i);

                final String fileName = file.getObjectName();
                final String displayName;

                if (isDriveEnabled) {
                    displayName = TransferValidator.stripMarker(fileName);
                } else {
                    displayName = fileName;
                }

                String destinationType = IconUpDownloadConfig.getFolderIconType(destinationPath);

                item.init(DOWNLOAD_TYPE.DEVICE_UPLOAD.ordinal(),
                        true,
                        file.getIconType(),
                        file.getObjectSize(),
                        file.getDirectory(),
                        destinationPath,
                        destinationName,
                        sender,
                        fileName,
                        displayName,
                        timestamp + i,
                        networkStatus,
                        destinationType);
                item.setChecksum(requestId);
                item.setHidden(isDriveEnabled);

                // No local path for the destination
                if (destinationPath == null) {
                    item.setStatus(StatusConfig.STATUS.FAIL.ordinal());
                    item.setProgress(957);
                }
            }
            realm.commitTransaction();

            executeTransaction(requestId, realm);

            if (NetworkChangeReceiver.isNetworkBlocked()) {
                int status = NetworkChangeReceiver.isConnected() ? 901 : 900;
                downloadStore.applyStatusChange(realm, status);
            }
        } catch (Throwable throwable) {
            BaseLog.d("Realm.Transaction.OnError(Down)-storeRequest: " + throwable);
        } finally {
            RealmUtils.cancelTransactionQuietly(realm);

            int requestSize = activeDownloadCount;
            if (requestSize == 0) {
                // Keep the reset timestamp just before this request
                saveTimestamp(timestamp - 1);
            }

            enqueueRemoteDownload(null, null, null, -1);
            release();

            // Store last download request time
            AppPreferences.setDownloadTimestamp(timestamp);

            // Count remote download request up
            AppPreferences.incrementRemoteUpdownloadCount();
        }
    }

    private void storeSocketRequests(String source, String myBankName,
                                     List<SocketFileObject> data,
                                     String mDownloadDestination) {
        // Socket records are not remote (second init argument false) and skip the device
        // bookkeeping of prepareRequest and executeTransaction. A refusal is reported with a null
        // request id.
        final int numberOfFiles = data.size();
        if (!isTaskActive(numberOfFiles)) {
            downloadStore.updateRemoteDownloadState(null, 1004);
            return;
        }
        deleteOldItems(data);

        final long timestamp = System.currentTimeMillis();
        int networkStatus = StatusConfig.getNetworkStatus();
        final Realm realm = Realm.getDefaultInstance();
        try {
            realm.beginTransaction();

            // Record request info to realm
            for (int i = 0; i < numberOfFiles; i++) {
                final DeviceUploadDownloadRecord item =
                        realm.createObject(DeviceUploadDownloadRecord.class);
                SocketFileObject file = data.get(i);

                String destinationType =
                        IconUpDownloadConfig.getFolderIconType(mDownloadDestination);

                String fileName = file.getObjectName();

                item.init(DOWNLOAD_TYPE.SOCKET_STORAGE_DOWNLOAD.ordinal(),
                        false,
                        file.getIconType(),
                        file.getObjectSize(),
                        file.getDirectory(),
                        mDownloadDestination,
                        "",
                        source,
                        fileName,
                        fileName,
                        timestamp + i,
                        networkStatus,
                        destinationType);
                // The socket bank name, which is the destination passed by startSocketDownload, is
                // kept as url.
                item.setUrl(myBankName);
                // A value other than -1 is an error code for the file size; such records are
                // stored as FAIL right away.
                int errorCode = StatusConfig.getTransferErrorCode(item.getFileSize(), false);
                // have issue on file size
                if (errorCode != -1) {
                    item.setStatus(StatusConfig.STATUS.FAIL.ordinal());
                    item.setProgress(errorCode);
                }
            }
            realm.commitTransaction();
        } catch (Throwable throwable) {
            BaseLog.d("Realm.Transaction.OnError(Down)-storeRequestDownloadFromRemoteStorage: " + throwable);
        } finally {
            RealmUtils.cancelTransactionQuietly(realm);

            int requestSize = activeDownloadCount;
            if (requestSize == 0) {
                // Keep the reset timestamp just before this request
                saveTimestamp(timestamp - 1);
            }

            enqueueRemoteDownload(null, null, null, -1);
            release();

            // Store last download request time
            AppPreferences.setDownloadTimestamp(timestamp);

            postUploadReadyEvent();
        }
    }

    private void storeMetaRequests(String source, String myBankName,
                                     List<MetaObject> data,
                                     String mDownloadDestination, String tag) {
        // Meta records are stored as LOCAL_DRIVE_DOWNLOAD and not remote. startTask passes their
        // url, which is the object id, and their contentType, which is the tag, to
        // setupLocalDriveTask.
        final int numberOfFiles = data.size();
        if (!isTaskActive(numberOfFiles)) {
            downloadStore.updateRemoteDownloadState(null, 1004);
            return;
        }
        deleteOldItems(data);

        final long timestamp = System.currentTimeMillis();
        int networkStatus = StatusConfig.getNetworkStatus();
        final Realm realm = Realm.getDefaultInstance();
        try {
            realm.beginTransaction();

            // Record request info to realm
            for (int i = 0; i < numberOfFiles; i++) {
                final DeviceUploadDownloadRecord item =
                        realm.createObject(DeviceUploadDownloadRecord.class);
                MetaObject file = data.get(i);

                String destinationType =
                        IconUpDownloadConfig.getFolderIconType(mDownloadDestination);

                String fileName = file.getObjectName();

                item.init(DOWNLOAD_TYPE.LOCAL_DRIVE_DOWNLOAD.ordinal(),
                        false,
                        file.getIconType(),
                        file.getObjectSize(),
                        "",
                        mDownloadDestination,
                        myBankName,
                        source,
                        fileName,
                        fileName,
                        timestamp + i,
                        networkStatus,
                        destinationType);
                item.setUrl(file.getObjectId());
                int errorCode = StatusConfig.getTransferErrorCode(item.getFileSize(), false);
                // Overwrites the sender set by init with the thumbnail value from the object's
                // thumbnail info.
                item.setSender(file.getThumbnailInfo().getThumb());
                item.setContentType(tag);
                // have issue on file size
                if (errorCode != -1) {
                    item.setStatus(StatusConfig.STATUS.FAIL.ordinal());
                    item.setProgress(errorCode);
                }
            }
            realm.commitTransaction();
        } catch (Throwable throwable) {
            BaseLog.d("Realm.Transaction.OnError(Down)-storeRequest: " + throwable);
        } finally {
            RealmUtils.cancelTransactionQuietly(realm);

            int requestSize = activeDownloadCount;
            if (requestSize == 0) {
                // Keep the reset timestamp just before this request
                saveTimestamp(timestamp - 1);
            }

            enqueueRemoteDownload(null, null, null, -1);
            release();

            // Store last download request time
            AppPreferences.setDownloadTimestamp(timestamp);

            postUploadReadyEvent();
        }
    }


    /**
     * Notify upload request.
     *
     * @param type        the type DOWNLOAD_TYPE
     * @param sender      the sender
     * @param bucket      the bucket
     * @param fileItems   the file items
     * @param hiddenItems the hidden items for device upload
     */
    public void notifyUploadRequests(DOWNLOAD_TYPE type, String sender, String bucket,
                                     List<FileRepositoryUploadFileInfo> fileItems,
                                     List<FileDeviceUploadRepositoryUploadFileInfo> hiddenItems) {
        // Delegates to the remote worker.
        downloadStore.dispatchUploadFileInfo(type, sender, bucket, fileItems, hiddenItems);
    }


    /**
     * Notify upload status.
     *
     * @param type        the type DOWNLOAD_TYPE
     * @param sender      the sender
     * @param bucket      the bucket
     * @param bucketName  bucket name
     * @param statusItems the status items
     * @param hiddenItems the hidden items for device upload
     */
    public void notifyUploadStatus(DOWNLOAD_TYPE type, String sender, String bucket,
                                   String bucketName,
                                   List<FileRepositoryUploadStatusFileInfo> statusItems,
                                   List<FileDeviceUploadRepositoryUploadStatusFileInfo> hiddenItems) {
        // Delegates to the remote worker.
        downloadStore.dispatchUploadStatus(type, sender, bucket, bucketName, statusItems, hiddenItems);
    }

    /**
     * Notify upload start.
     *
     * @param type        the type DOWNLOAD_TYPE
     * @param sender      the sender
     * @param bucket      the bucket
     * @param bucketName  bucket name
     * @param startItems  the start items
     * @param hiddenItems the hidden items for device upload
     */
    public void notifyUploadStart(DOWNLOAD_TYPE type, String sender, String bucket, String bucketName,
                                  List<FileRepositoryUploadStartFileInfo> startItems,
                                  List<FileDeviceUploadRepositoryUploadStartFileInfo> hiddenItems) {
        // Delegates to the remote worker.
        downloadStore.dispatchUploadStart(type, sender, bucket, bucketName, startItems, hiddenItems);
    }

    /**
     * Send device upload repository upload request.
     *
     * @param requestId   the request id
     * @param directory   the Directory
     * @param destination the destination
     * @param hiddenItems the hidden items
     */
    public void sendDeviceUploadRequests(String requestId, String directory, String destination,
                                         List<FileDeviceUploadRepositoryUploadRequestFileInfo> hiddenItems) {
        // Delegates to the remote worker.
        downloadStore.requestDeviceUpload(requestId, directory, destination, hiddenItems);
    }

    /**
     * Cancel device upload.
     *
     * @param type       the type DOWNLOAD_TYPE
     * @param sender     the sender
     * @param bucket     the bucket
     * @param bucketName the bucket name
     */
    public void cancelDeviceUpload(DOWNLOAD_TYPE type, String sender, String bucket, String bucketName) {
        // Delegates to the remote worker.
        downloadStore.cancelDeviceUpload(type, sender, bucket, bucketName);
    }

    /**
     * Update file infos.
     *
     * @param requestId     the request id
     * @param tasks the current tasks
     */
    public void updateFileInfos(String requestId, final List<FileInfo> tasks) {
        // Delegates to the remote worker.
        downloadStore.sendRemoteFileInfos(requestId, tasks);
    }

    private void postUploadReadyEvent() {
        // Tells a subscribed download view that new items were stored.
        boolean isSubscribed = EventBus.getDefault().hasSubscriberForEvent(UpDownloadReadyEvent.class);
        if (isSubscribed) {
            EventBus.getDefault().post(new UpDownloadReadyEvent(StatusConfig.VIEW_KIND.DOWNLOAD));
        }
    }

    /**
     * Check whether given messageId is active or not
     *
     * @param messageId the message id
     * @return true if active, false if not
     */
    public boolean isFileRegistered(String messageId) {
        // Answered by the remote worker while holding lock.
        synchronized (lock) {
            return downloadStore.hasActiveRemoteUploads(messageId);
        }
    }

    public void flushStatus() {
        // Delegates to the remote worker.
        downloadStore.scheduleStaleCheck();
    }

    /**
     * Check whether there are pending requests or not.
     *
     * @return true if there is active requests, false if not
     */
    public boolean hasPendingRequests() {
        // Answered by the remote worker while holding lock.
        synchronized (lock) {
            return downloadStore.hasPendingRequest();
        }
    }

    /**
     * Check whether there are active download task or not.
     *
     * @return true if there is download task, false if not
     */
    public boolean hasActiveDownloads() {
        // Reflects the last broadcast count, not live executor state.
        synchronized (lock) {
            return activeDownloadCount > 0;
        }
    }

    /**
     * Called by tasks with what 1 for progress, 2 for completion and 3 for failure. The message
     * runs on the handler thread, so Realm updates from tasks are serialized there.
     */
    public void sendMessage(DownloadTaskImpl downloadTaskImpl, int what) {
        workerHandler.obtainMessage(what, downloadTaskImpl)
                .sendToTarget();
    }

    /**
     * Schedules saving the current time as the last timestamp.
     */
    public void scheduleTimestampUpdate() {
        // Posted so lastTimestamp is only written on the handler thread.
        workerHandler.post(new Runnable() {
            public void run() {
                setTimestampNow();
            }
        });
    }

    /**
     * Delete all download items.
     */
    private void deleteAllDownloads() {
        // Deletes every record of this type; the timestamp reset in finally makes later display
        // counts start from now.
        final Realm realm = Realm.getDefaultInstance();
        try {
            realm.beginTransaction();
            realm.delete(DeviceUploadDownloadRecord.class);
            realm.commitTransaction();
        } catch (Throwable throwable) {
            BaseLog.d("Realm.Transaction.OnError(Down)-deleteDownloadROAll: " + throwable);
        } finally {
            RealmUtils.cancelTransactionQuietly(realm);
            saveTimestamp(System.currentTimeMillis());
        }
    }

    /**
     * Handle network change or setting change.
     */
    @Override
    public void handleNetworkChangedOrSettingChanged() {
        // The first call after init cancels all downloads once. Because cancelAll and the pause or
        // resume below both post to the same handler, the cancel runs first.
        cancelPendingStop();

        if (NetworkChangeReceiver.isNetworkBlocked()) {
            // pause active downloads
            schedulePause();
        } else {
            // resume waiting downloads
            scheduleResume();
        }

    }

    @Override
    protected void onNetworkTimeout() {
        // Work is done on the handler thread, like the other status changes.
        workerHandler.post(new Runnable() {
            @Override
            public void run() {
                stopRemoteDownload();
            }
        });
    }

    /**
     * Stop remote download.
     */
    private void stopRemoteDownload() {
        // Only remote WAIT records are affected. The worker applies 901 when connected and 900
        // when not.
        if (activeDownloadCount == 0) {
            return; // No task
        }
        // Update status
        boolean shouldCancel = false;
        final Realm realm = Realm.getDefaultInstance();
        try {
            final RealmResults<DeviceUploadDownloadRecord> items =
                    realm.where(DeviceUploadDownloadRecord.class)
                            .equalTo("isRemote", true)
                            .equalTo("status", STATUS.WAIT.ordinal())
                            .findAll();
            shouldCancel = !items.isEmpty();
            if (shouldCancel) {
                int status = NetworkChangeReceiver.isConnected() ? 901 : 900;
                downloadStore.applyStatusChange(realm, status);
            }
        } catch (Throwable throwable) {
            BaseLog.d("Realm.Transaction.OnError(Down)-stopRemoteDownload", throwable);
        } finally {
            RealmUtils.cancelTransactionQuietly(realm);

            if (shouldCancel) {
                release();
                enqueueRemoteDownload(null, null, null, -1);
            }
        }
    }

    /**
     * Cancel download
     */
    public void cancelDownload(String messageId, String bucket, String fileName, long timestamp) {
        // Posted to the handler thread.
        workerHandler.post(new Runnable() {
            public void run() {
                cancelDownloadItem(messageId, bucket, fileName, timestamp);
            }
        });
    }

    /**
     * Cancel download all.
     */
    public void cancelAll(boolean syncUpload) {
        // Posted to the handler thread.
        workerHandler.post(new Runnable() {
            @Override
            public void run() {
                cancelAllInternal(syncUpload);
            }
        });
    }

    /**
     * Cancel download
     */
    private void cancelDownloadItem(String messageId, String bucket, String fileName, long timestamp) {
        // Executor tasks are stopped first, then the record.
        enqueueLocalDownload(messageId, bucket, fileName, timestamp);

        final Realm realm = Realm.getDefaultInstance();
        try {
            // Find the matching item and mark it cancelled
            final DeviceUploadDownloadRecord item;
            if (timestamp == -1) {
                item = realm.where(DeviceUploadDownloadRecord.class)
                        .equalTo("messageId", messageId)
                        .equalTo("directory", bucket)
                        .equalTo("fileName", fileName)
                        .findFirst();
            } else {
                item = realm.where(DeviceUploadDownloadRecord.class)
                        .equalTo("messageId", messageId)
                        .equalTo("directory", bucket)
                        .equalTo("fileName", fileName)
                        .equalTo("timestamp", timestamp)
                        .findFirst();
            }
            if (item != null && item.isValid()) {
                realm.beginTransaction();
                // Unlike clearTask, the record is set to CANCEL whatever its current status.
                item.setStatus(STATUS.CANCEL.ordinal());
                realm.commitTransaction();
                enqueueRemoteDownload(item.getMessageId(), item.getFolder(), item.getFileName(), timestamp);
                // Selected records also have their remote side cancelled through the worker.
                if (item.isSelected()) {
                    downloadStore.cancelRemoteTask(item);
                }
            }
        } catch (Throwable throwable) {
            BaseLog.d("Realm.Transaction.OnError(Down)-cancelDownload: " + throwable);
        } finally {
            RealmUtils.cancelTransactionQuietly(realm);
            release();
        }
    }

    /**
     * Retry download.
     *
     * @param messageId the message id
     * @param bucket    the bucket
     * @param fileName  the file name
     * @param timestamp the timestamp
     */
    public void retryDownload(String messageId, String bucket, String fileName, long timestamp) {
        // Posted to the handler thread.
        workerHandler.post(new Runnable() {
            public void run() {
                retryFailedDownload(timestamp, messageId, bucket, fileName);
            }
        });
    }

    /**
     * Retry all.
     */
    public void retryAll() {
        // Posted to the handler thread.
        workerHandler.post(new Runnable() {
            @Override
            public void run() {
                retryAllFailed();
            }
        });
    }


    /**
     * Cancels everything once when the pending stop flag is set.
     */
    private void cancelPendingStop() {
        // stopPending is set only by init, so after the first call this returns at once.
        if (!stopPending) {
            return;
        }

        stopPending = false;
        cancelAll(false);
    }

    /**
     * Schedule resuming waiting downloads
     */
    private void scheduleResume() {
        // Posted to the handler thread.
        workerHandler.post(new Runnable() {
            public void run() {
                resumeDownload();
            }
        });
    }

    /**
     * @param messageId the request id
     */
    public void removeFiles(final String messageId) {
        // Delegates to the remote worker.
        downloadStore.scheduleDeviceRemoval(messageId);
    }

    /**
     * @param tag  the request tag
     */
    public void removeRecordsFor(final String tag) {
        // Delegates to the remote worker.
        downloadStore.scheduleCancelUploads(tag);
    }

    /**
     * Update remote download status
     *
     * @param sender       the remote sender
     * @param success      result of update, true if success, false otherwise
     * @param errorCode    error code for failure
     */
    public void setRemoteStatus(final String sender, final boolean success, final int errorCode) {
        // Delegates to the remote worker.
        downloadStore.updateRemoteStatus(sender, success, errorCode);
    }

    @Override
    public void fireCompletedChunk(int type, String messageId, String directory, String fileName,
                                   String filePath, int chunkIndex, long timestamp) {
        // Delegates to the remote worker.
        downloadStore.fireCompletedChunk(type, messageId, directory, fileName, filePath, chunkIndex, timestamp);
    }

    /**
     * Sets the status and returns the download task to the pool.
     *
     * @param task   the task
     * @param status the status
     */
    private void finishTask(DownloadTaskImpl task, STATUS status) {
        // The order matters: the status and final path must be read before recycleTask resets the
        // task, and executeIfSpare comes last to fill the slot this task leaves.
        this.changeStatus(task, status);
        scanMedia(task.getFinalFilePath());

        recycleTask(task);
        executeIfSpare();
    }

    /**
     * Reset task and insert task to pool.
     *
     * @param task the task
     */
    private void recycleTask(DownloadTaskImpl task) {
        // Reset before pooling so startTask can hand the object out for another record.
        task.reset();
        taskPool.offer(task);
    }

    /**
     * Change status.
     *
     * @param task   the task
     * @param status the new status
     */
    private void changeStatus(final DownloadTaskImpl task,
                              STATUS status) {
        // Finds the task's record by token, bucket as "directory", file name and resume offset as
        // "timestamp", then writes the new status. The network state is read up front for the
        // failure check below.
        final int errorCode = task.getErrorCode();
        final boolean isDisconnected = NetworkChangeReceiver.isNetworkBlocked();
        final boolean isChanging = NetworkChangeReceiver.isNetworkChanging();
        final int networkStatus = StatusConfig.getNetworkStatus();

        final Realm realm = Realm.getDefaultInstance();
        final int type = task.getType();
        try {
            final DeviceUploadDownloadRecord item =
                    realm.where(DeviceUploadDownloadRecord.class)
                            .equalTo("messageId", task.getToken())
                            .equalTo("directory", task.getBucketName())
                            .equalTo("fileName", task.getFileName())
                            .equalTo("timestamp", task.getResumeOffset())
                            .findFirst();
            if (item != null && item.isValid()) {
                int currentStatus = item.getStatus();
                // Skip if already canceled
                if (currentStatus != STATUS.CANCEL.ordinal() ||
                        status == STATUS.COMPLETE) {
                    realm.beginTransaction();

                    // Change file name
                    if (status == STATUS.COMPLETE) {
                        // The saved name, if present and different, replaces the owner. The
                        // downloaded path is the destination plus "/" plus that owner, normalized.
                        final String fileName = task.getSavedName();
                        if (fileName != null && !fileName.equals(item.getOwner())) {
                            item.setOwner(fileName);
                        }

                        item.setDownloadedPath(PathUtils.normalizePath(task.getDestination() + "/" + item.getOwner()));
                    }

                    // Failures caused by the network go back to waiting
                    if (status == STATUS.FAIL &&
                            (isDisconnected || isChanging)) {
                        // While the network is blocked or changing, failures with code 900 or 901,
                        // or 1006 on a record still marked WAIT, are turned back into WAIT. They
                        // are then picked up again by resumeDownload or executeIfSpare instead of
                        // staying failed.
                        if (errorCode == 900 ||
                                errorCode == 901 ||
                                (errorCode == 1006 &&
                                        item.getStatus() == STATUS.WAIT.ordinal())) {
                            status = STATUS.WAIT;
                            item.setMaxRetries(networkStatus);
                            if (item.isSelected()) {
                                item.setErrorCode(task.getErrorCode());
                            }
                            // Keeps the partial file's path as the save path for the next attempt
                            // of this record.
                            if (task.getTempFilePath() != null) {
                                item.setSavePath(task.getTempFilePath());
                            }
                        }
                    }

                    // Keep the error code of a new failure
                    if (status == STATUS.FAIL &&
                            item.getStatus() != STATUS.FAIL.ordinal()) {
                        item.setProgress(errorCode);
                    }

                    item.setStatus(status.ordinal());
                    realm.commitTransaction();
                }

                // Runs even when the write above was skipped, so selected records always reach the
                // worker.
                if (item.isSelected()) {
                    downloadStore.applyDeviceUploadChange(item, type);
                }
            }
        } catch (Throwable throwable) {
            BaseLog.d("Realm.Transaction.OnError(Down)-changeStatus", throwable);
        } finally {
            RealmUtils.cancelTransactionQuietly(realm);
            // Runs even when the lookup threw, so subscribers and counts refresh after every
            // status message.
            enqueueRemoteDownload(task.getToken(), task.getBucketName(), task.getFileName(), task.getResumeOffset());

            release();
        }
    }
}
