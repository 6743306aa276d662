/*
 * Tracks remote-cache downloads: each request becomes a RemoteCacheEntry row in Realm, a
 * repository-upload request goes to the remote device through
 * RemoteMessageUpDownloadRequestManager, and the start, chunk and status replies update that row.
 * Once a row has what it needs, executeIfSpare hands it to a two-thread pool as a DownloadTask
 * runnable. Every public method whose name ends in Async posts its work onto one background
 * HandlerThread, so the Realm reads and writes behind them run one at a time on that looper. Task
 * threads report back through sendTaskMessage, which routes to finishTask on the same thread.
 * Network changes either pause the work or resend status queries. Results go out as EventBus
 * events, and the counts are recomputed 300 ms after each change.
 */
package com.milevo.toast.file.updownload.task;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Pair;

import com.milevo.toast.file.application.preferences.AppPreferences;
import com.milevo.toast.file.application.receiver.NetworkChangeReceiver;
import com.milevo.toast.file.common.file.PathUtils;
import com.milevo.toast.file.common.util.IoUtils;
import com.milevo.toast.file.common.util.RealmUtils;
import com.milevo.toast.file.common.util.StringUtils;
import com.milevo.toast.file.network.error.ErrorCodeMapper;
import com.milevo.toast.file.remote.model.FileInfo;
import com.milevo.toast.file.remote.model.ResultInfo;
import com.milevo.toast.file.remote.model.updownload.repositoryupload.FileRepositoryUploadStart;
import com.milevo.toast.file.remote.model.updownload.repositoryupload.FileRepositoryUploadStartFileInfo;
import com.milevo.toast.file.remote.model.updownload.repositoryupload.FileRepositoryUploadStatusFileInfo;
import com.milevo.toast.file.rtcs.RtcsClient;
import com.milevo.toast.file.updownload.StatusConfig;
import com.milevo.toast.file.updownload.StatusConfig.STATUS;
import com.milevo.toast.file.updownload.UpDownloadConfig;
import com.milevo.toast.file.updownload.base.NetworkTimeoutChecker;
import com.milevo.toast.file.updownload.base.RemoteTimeoutStateResult;
import com.milevo.toast.file.updownload.base.TimeoutResultCallable;
import com.milevo.toast.file.updownload.download.BaseDownloadTask;
import com.milevo.toast.file.updownload.download.IDownloadEventManager;
import com.milevo.toast.file.updownload.event.RemoteCacheDownloadProgressEvent;
import com.milevo.toast.file.updownload.event.RemoteCacheDownloadResultEvent;
import com.milevo.toast.file.updownload.model.RemoteCacheEntry;
import com.milevo.toast.file.updownload.remotemessage.RemoteMessageUpDownloadConfig;
import com.milevo.toast.file.updownload.remotemessage.RemoteMessageUpDownloadRequestManager;
import com.pridalio.android.toastappbase.log.BaseLog;

import org.greenrobot.eventbus.EventBus;

import io.reactivex.Observable;
import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RunnableFuture;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Lazily built singleton that plugs RemoteCacheEntry into NetworkTimeoutChecker and receives
 * progress callbacks from download tasks through IDownloadEventManager.
 */
public class RemoteCacheDownloadManager extends NetworkTimeoutChecker<RemoteCacheEntry, RealmObject> implements IDownloadEventManager {
    /**
     * Volatile, but every read and write happens inside getInstance's class-level lock.
     */
    private static volatile RemoteCacheDownloadManager instance;

    /**
     * The pool has two core and two maximum threads over the unbounded waitingTasks queue, so
     * execute never rejects for lack of room; a third runnable simply waits in the queue.
     */
    private final ThreadPoolExecutor downloadExecutor;
    private final Handler handler;
    private AtomicBoolean running;
    /**
     * Holds exactly the runnables that are on a pool thread right now, because beforeExecute adds
     * each one and afterExecute removes it; cancelTask, cancelAllTasks and findTask walk it under
     * lock.
     */
    private final LinkedBlockingQueue<Runnable> runningTasks;
    /**
     * Finished DownloadTask objects, already reset, which executeIfSpare polls before allocating a
     * new one; the queue has no size bound.
     */
    private final LinkedBlockingQueue<DownloadTask> taskPool;
    /**
     * This is the executor's own work queue, so its size is the number of runnables accepted but
     * not yet started, and executeIfSpare counts it toward the two-slot limit.
     */
    private final LinkedBlockingQueue<Runnable> waitingTasks;
    /**
     * Set true by initState; the first stopIfPending call clears it and wipes all stored downloads
     * once, and later network changes skip that wipe.
     */
    private boolean pendingStop;
    /**
     * Number of rows whose download status is WAIT or PROGRESS, refreshed by updateCounts.
     */
    private int progressCount = 0;

    private RemoteCacheDownloadManager() {
        runningTasks = new LinkedBlockingQueue<>();
        taskPool = new LinkedBlockingQueue<>();
        waitingTasks = new LinkedBlockingQueue<>();
        // at most two downloads run at the same time
        downloadExecutor = new ThreadPoolExecutor(2, 2, 0L, TimeUnit.SECONDS, waitingTasks) {
            @Override
            protected void beforeExecute(final Thread t, final Runnable r) {
                // Runs on the worker thread just before the runnable starts, so a task is findable
                // by cancelTask and findTask for its whole run.
                runningTasks.add(r);
            }

            @Override
            protected void afterExecute(final Runnable r, final Throwable t) {
                // ThreadPoolExecutor calls this even when run throws, so a crashing task still
                // leaves runningTasks.
                removeFromRunning(r);
            }

            @Override
            protected <V> RunnableFuture<V> newTaskFor(final Runnable runnable, final V result) {
                // Only submit goes through newTaskFor; execute, used by executeIfSpare, queues the
                // runnable unwrapped, which is why runningTasks and waitingTasks entries can be
                // cast to BaseDownloadTask. Delegating toString makes any wrapped future print as
                // its inner runnable.
                return new FutureTask<V>(runnable, result) {
                    @Override
                    public String toString() {
                        return runnable.toString();
                    }
                };
            }
        };

        // Background-priority thread whose looper runs every posted job, the delayed count updates
        // and the task messages in arrival order.
        final HandlerThread thread = new HandlerThread("RemoteCacheDownloadManager", android.os.Process.THREAD_PRIORITY_BACKGROUND);
        thread.start();

        handler = new Handler(thread.getLooper()) {
            @Override
            public void handleMessage(final Message message) {
                // sendTaskMessage puts the DownloadTask in obj and the status code in what.
                final DownloadTask task = (DownloadTask) message.obj;

                // codes posted through sendTaskMessage: 2 = completed, 3 = failed
                switch (message.what) {
                    case 2:
                        finishTask(task, STATUS.COMPLETE);
                        break;
                    case 3:
                        finishTask(task, STATUS.FAIL);
                        break;
                    default:
                        // Any other code falls through to Handler's default handleMessage, which
                        // does nothing.
                        super.handleMessage(message);
                        break;
                }
            }
        };

        // Gives NetworkTimeoutChecker handler::post as its executor, so work the base class
        // schedules through it lands on this same looper.
        setExecutor(handler::post);
    }

    /**
     * Order matters here. changeStatus reads the task's error code and temp file path, so the task
     * must not be reset until the status is saved; executeIfSpare runs only after the pool thread
     * has freed its slot and the task is back in taskPool.
     */
    private void finishTask(final DownloadTask task, final STATUS status) {
        changeStatus(task, status);
        recycleTask(task);
        executeIfSpare();
    }

    /**
     * Moves every PROGRESS row back to WAIT so executeIfSpare can restart it later; WAIT rows are
     * left as they are, and no row is failed.
     */
    private void pauseDownload() {
        scheduleNetworkCheck();

        final Realm realm = RealmUtils.getDefaultInstance();
        boolean shouldUpdate = false;

        try {
            final RealmResults<RemoteCacheEntry> results = realm.where(RemoteCacheEntry.class)
                    .equalTo("status", STATUS.WAIT.ordinal())
                    .or()
                    .equalTo("status", STATUS.PROGRESS.ordinal())
                    .findAll();

            // Computed before the transaction, so it is true whenever any WAIT or PROGRESS row
            // exists, even if none needed changing.
            shouldUpdate = !results.isEmpty();

            realm.beginTransaction();
            for (final RemoteCacheEntry entry : results) {
                if (entry.getStatus() == STATUS.PROGRESS.ordinal()) {
                    entry.setStatus(STATUS.WAIT.ordinal());
                }
            }
            realm.commitTransaction();
        } catch (final Throwable error) {
            BaseLog.d("Realm.Transaction.OnError(RemoteCache)-pauseDownload: " + error);
        } finally {
            // Rolls back a transaction that a throw left open between begin and commit; after a
            // normal commit there is nothing to cancel.
            RealmUtils.cancelTransactionQuietly(realm);

            // Running tasks are interrupted only if the network is still blocked at this point and
            // there were active rows.
            if (shouldUpdate && NetworkChangeReceiver.isNetworkBlocked()) {
                cancelAllTasks();
            }

            if (shouldUpdate) {
                scheduleCountUpdate();
            }
        }
    }

    /**
     * The remote cancel requests go out first because they read checksum, messageId, folder and
     * file name from rows that the delete below invalidates. The finally block then interrupts all
     * tasks, clears the cache and refreshes counts, even when the table was empty or the
     * transaction failed. A null Realm returns before any of that happens.
     */
    private void removeAllDownloads() {
        cancelTimer();

        final Realm realm = RealmUtils.getDefaultInstance();
        if (realm == null) {
            return;
        }

        try {
            final RealmResults<RemoteCacheEntry> records = realm.where(RemoteCacheEntry.class)
                    .equalTo("remoteUploadStatus", STATUS.WAIT.ordinal())
                    .or()
                    .equalTo("remoteUploadStatus", STATUS.PROGRESS.ordinal())
                    .findAll();

            for (final RemoteCacheEntry record : records) {
                // The checksum field holds the device id, because storeRequest writes deviceId
                // into it.
                RemoteMessageUpDownloadRequestManager.getInstance().cancelRepositoryUploadFile(record.getChecksum(),
                        record.getMessageId(), record.getFolder(), record.getFileName());
            }

            realm.beginTransaction();
            realm.delete(RemoteCacheEntry.class);
            realm.commitTransaction();
        } catch (final Throwable error) {
            BaseLog.d("Realm.Transaction.OnError(RemoteCache)-removeDownloadAll: " + error);
        } finally {
            RealmUtils.cancelTransactionQuietly(realm);

            cancelAllTasks();
            UpDownloadConfig.clearRemoteCache();
            scheduleCountUpdate();
        }
    }

    /**
     * The row is stored before the size check so that a refused request still has a row to mark
     * FAIL. getTransferErrorCode returns -1 when the size is allowed; any other value fails the
     * row with that code and posts a failure event instead of sending the upload request.
     */
    private void requestDownload(final String deviceId, final String directory,
                                        final String fileName, final long size) {
        final String messageId = RemoteMessageUpDownloadConfig.createMessageId();
        storeRequest(deviceId, messageId, directory, fileName, size);

        final int errorCode = StatusConfig.getTransferErrorCode(size, true);
        if (errorCode != -1) {
            failRequest(deviceId, messageId, errorCode);
            scheduleCountUpdate();
        } else {
            // The request carries a single FileInfo, which is why handleUploadStart insists on
            // exactly one file in the reply.
            final FileInfo fileInfo = new FileInfo();
            fileInfo.setDirectory(directory);
            fileInfo.setObjectName(fileName);

            RemoteMessageUpDownloadRequestManager.getInstance().requestRepositoryUploadAsync(
                    Collections.singletonList(fileInfo), deviceId, messageId,
                    100
            );
        }
    }

    /**
     * Looks the row up by device, directory and file name and posts a result event only for
     * COMPLETE or FAIL rows. A missing row, or one still in WAIT or PROGRESS, produces no event.
     */
    private void requestDownloadResult(final String device, final String directory, final String fileName) {
        final Realm realm = RealmUtils.getDefaultInstance();

        try {
            final RemoteCacheEntry entry = realm.where(RemoteCacheEntry.class)
                    .equalTo("deviceId", device)
                    .equalTo("directory", directory)
                    .equalTo("fileName", fileName)
                    .findFirst();

            if (RealmUtils.isValidObject(entry)) {
                final int status = entry.getStatus();

                if ((status == STATUS.COMPLETE.ordinal()) || (status == STATUS.FAIL.ordinal())) {
                    // For a failed row the progress field holds the error code that failEntry or
                    // failEntryInTransaction stored, so the result carries that code.
                    postResultEvent(status == STATUS.COMPLETE.ordinal(),
                            entry.getProgress(), device, directory, fileName);
                }
            }
        } catch (final Throwable error) {
            BaseLog.d("Realm.Transaction.OnError(RemoteCache)-requestDownloadResult: " + error);
        } finally {
            IoUtils.closeQuietly(realm);
        }
    }

    /**
     * Does nothing, not even cancelling the network check, while the socket is down. Otherwise it
     * asks the remote device for the upload status of every active download, newest first, and
     * then tries to fill free slots.
     */
    private void resendRemoteUploads() {
        if (!RtcsClient.getInstance().isSocketConnected())
        {
            return;
        }

        cancelNetworkCheck();
        final Realm realm = RealmUtils.getDefaultInstance();

        if (realm != null) {
            final RealmQuery<RemoteCacheEntry> query = realm.where(RemoteCacheEntry.class);

            // findAll().where() narrows the first result: remoteUploadStatus must be PROGRESS and
            // status must be WAIT or PROGRESS.
            final RealmResults<RemoteCacheEntry> records = query
                    .equalTo("remoteUploadStatus", STATUS.PROGRESS.ordinal())
                    .findAll()
                    .where()
                    .equalTo("status", STATUS.WAIT.ordinal())
                    .or()
                    .equalTo("status", STATUS.PROGRESS.ordinal())
                    .sort("timestamp", Sort.DESCENDING)
                    .findAll();

            final List<String> messageIds = new ArrayList<>();

            for (final RemoteCacheEntry record : records) {
                // Several rows can share a message id; the list makes sure only one status request
                // per message id goes out.
                if (messageIds.contains(record.getMessageId())) {
                    continue;
                }

                RemoteMessageUpDownloadRequestManager.getInstance().requestRepositoryUploadStatusAsync(
                        record.getChecksum(), record.getMessageId()
                );

                messageIds.add(record.getMessageId());
            }

            realm.close();
        }

        // These two calls run even when Realm could not be opened.
        executeIfSpare();
        scheduleCountUpdate();
    }

    /**
     * Matches on bucket name and file name only and cancels at most the first match in each queue:
     * running tasks first, then queued ones.
     */
    private void cancelTask(final String device, final String directory, final String fileName) {
        synchronized (lock) {
            for (final Runnable runnable : runningTasks) {
                final BaseDownloadTask downloadTask = (BaseDownloadTask) runnable;
                if (downloadTask != null) {
                    final DownloadTask task = (DownloadTask) downloadTask.getTaskRunnableDownloadMethods();

                    if (StringUtils.equalsNonNull(directory, task.getBucketName())
                            && StringUtils.equalsNonNull(fileName, task.getFileName())) {
                        final Thread thread = task.getThread();
                        if (thread != null) {
                            // Interrupting the worker thread is what stops a running task;
                            // ThreadPoolExecutor.remove only takes runnables out of the queue, so
                            // on a started task it has no effect.
                            thread.interrupt();
                        }

                        downloadExecutor.remove(downloadTask);
                        break;
                    }
                }
            }
        }

        // The queue iterators are weakly consistent, so afterExecute removing entries concurrently
        // does not throw here.
        synchronized (lock) {
            for (final Runnable runnable : waitingTasks) {
                final BaseDownloadTask downloadTask = (BaseDownloadTask) runnable;
                if (downloadTask != null) {
                    final DownloadTask task = (DownloadTask) downloadTask.getTaskRunnableDownloadMethods();

                    if (StringUtils.equalsNonNull(directory, task.getBucketName())
                            && StringUtils.equalsNonNull(fileName, task.getFileName())) {
                        final Thread thread = task.getThread();
                        if (thread != null) {
                            thread.interrupt();
                        }

                        // Removing it from the queue means this runnable never starts.
                        downloadExecutor.remove(task.getRunnable());
                        break;
                    }
                }
            }
        }
    }

    private void postPauseDownload() {
        handler.post(this::pauseDownload);
    }

    /**
     * Same two passes as cancelTask, but without matching: every running task is interrupted and
     * every queued runnable is taken out of the executor queue.
     */
    private void cancelAllTasks() {
        synchronized (lock) {
            for (final Runnable runnable : runningTasks) {
                final BaseDownloadTask downloadTask = (BaseDownloadTask) runnable;
                if (downloadTask != null) {
                    final DownloadTask task = (DownloadTask) downloadTask.getTaskRunnableDownloadMethods();

                    final Thread thread = task.getThread();
                    if (thread != null) {
                        thread.interrupt();
                    }

                    downloadExecutor.remove(downloadTask);
                }
            }
        }

        synchronized (lock) {
            for (final Runnable runnable : waitingTasks) {
                final BaseDownloadTask downloadTask = (BaseDownloadTask) runnable;
                if (downloadTask != null) {
                    final DownloadTask task = (DownloadTask) downloadTask.getTaskRunnableDownloadMethods();

                    final Thread thread = task.getThread();
                    if (thread != null) {
                        thread.interrupt();
                    }

                    downloadExecutor.remove(task.getRunnable());
                }
            }
        }
    }

    /**
     * reset clears the task so the next initialize in executeIfSpare starts from a clean object.
     */
    private void recycleTask(final DownloadTask task) {
        task.reset();
        taskPool.offer(task);
    }

    /**
     * getInstance calls this once, under its lock, right after construction.
     */
    private void initState() {
        running = new AtomicBoolean(true);
        pendingStop = true;
    }

    /**
     * Finds the row by the task token, which executeIfSpare set to the message id. Rows already
     * FAIL or CANCEL are skipped, so a task finishing late cannot overwrite a failure recorded by
     * a status reply or a timeout.
     */
    private void changeStatus(final DownloadTask task, STATUS newStatus) {
        final int errorCode = task.getReportedErrorCode();

        final Realm realm = Realm.getDefaultInstance();

        try {
            final RemoteCacheEntry entry = realm.where(RemoteCacheEntry.class)
                    .equalTo("messageId", task.getToken())
                    .findFirst();

            if (RealmUtils.isValidObject(entry) &&
                    entry.getStatus() != STATUS.FAIL.ordinal() &&
                    entry.getStatus() != STATUS.CANCEL.ordinal()) {

                realm.beginTransaction();

                // network-related failures put the entry back in the waiting queue
                if (newStatus == STATUS.FAIL &&
                        (NetworkChangeReceiver.isNetworkBlocked() || NetworkChangeReceiver.isNetworkChanging()) &&
                        ((errorCode == 900 || errorCode == 901) || errorCode == 1006 && entry.getStatus() == STATUS.WAIT.ordinal())) {

                    newStatus = STATUS.WAIT;

                    entry.setErrorCode(task.getErrorCode());

                    if (task.getTempFilePath() != null) {
                        // The saved temp path is passed back to task.initialize as the url when
                        // executeIfSpare next starts this row.
                        entry.setUrl(task.getTempFilePath());
                    }
                }

                entry.setStatus(newStatus.ordinal());

                realm.commitTransaction();

                // On success the result carries -1. On failure the partial temp file is deleted,
                // and a second transaction stores the reported code and posts the failure event.
                if (newStatus == STATUS.COMPLETE) {
                    postResultEvent(true, -1, entry.getChecksum(), entry.getFolder(), entry.getFileName());
                } else if (newStatus == STATUS.FAIL) {
                    PathUtils.deleteFile(task.getTempFilePath());
                    failEntryInTransaction(realm, entry, task.getReportedErrorCode());
                }
            }
        } catch (final Throwable error) {
            BaseLog.d("Realm.Transaction.OnError(RemoteCache)-changeStatus: " + error);
        } finally {
            RealmUtils.cancelTransactionQuietly(realm);
            // Runs after every outcome, including a skipped row or a thrown error.
            scheduleCountUpdate();
        }
    }

    private void removeFromRunning(final Runnable r) {
        runningTasks.remove(r);
    }

    /**
     * Deletes at most one row per call, the oldest by timestamp. Example: 11 rows gives 11 - 10 =
     * 1 > 0, so results.get(0) is removed and 10 remain; 10 or fewer rows are left untouched.
     */
    private void deleteOldItems() {
        final Realm realm = RealmUtils.getDefaultInstance();
        if (realm == null) {
            return;
        }

        final RealmResults<RemoteCacheEntry> results =
                realm.where(RemoteCacheEntry.class)
                        .sort("timestamp", Sort.ASCENDING)
                        .findAll();

        // once more than 10 entries are stored, the oldest one is dropped
        if ((results.size() - 10) > 0) {
            try {
                final RealmObject oldestObject = results.get(0);

                realm.beginTransaction();

                if (RealmUtils.isValidObject(oldestObject)) {
                    oldestObject.deleteFromRealm();
                }

                realm.commitTransaction();
            } catch (final Throwable error) {
                BaseLog.d("Realm.Transaction.OnError(RemoteCache)-deleteOldItem: " + error);
            }
        }

        RealmUtils.cancelTransactionQuietly(realm);
    }

    /**
     * Fills free pool slots from WAIT rows, newest first. It does nothing while the network is
     * blocked or when queued plus active runnables already reach 2.
     */
    private void executeIfSpare() {
        if (NetworkChangeReceiver.isNetworkBlocked()) {
            return;
        }

        if ((waitingTasks.size() + downloadExecutor.getActiveCount()) >= 2) {
            return;
        }

        final Realm realm = RealmUtils.getDefaultInstance();

        final RealmResults<RemoteCacheEntry> pendings = realm
                .where(RemoteCacheEntry.class)
                .equalTo("status", STATUS.WAIT.ordinal())
                .sort("timestamp", Sort.DESCENDING)
                .findAll();

        try {
            for (final RemoteCacheEntry entry : pendings) {
                // Checked again on every pass because each execute below takes a slot.
                if ((waitingTasks.size() + downloadExecutor.getActiveCount()) >= 2) {
                    break;
                }

                // A row starts only once handleUploadStart or handleUploadStatus has stored a file
                // id in subject. A single-chunk row starts right away; a multi-chunk row waits
                // until updateUploadedChunks raises retryCount above the -1 that storeRequest set.
                // Example: pendingCount 4 and retryCount -1 is skipped, and retryCount 0 lets it
                // start.
                if (entry.getSubject() != null && (entry.getPendingCount() == 1 ||
                        (entry.getPendingCount() > 1 && entry.getRetryCount() > -1))) {
                    DownloadTask task = taskPool.poll();
                    if (task == null) {
                        task = new DownloadTask();
                    }

                    // Marked PROGRESS before execute so the next call's WAIT query cannot start
                    // the same row twice.
                    realm.beginTransaction();
                    entry.setStatus(STATUS.PROGRESS.ordinal());
                    realm.commitTransaction();

                    task.initialize(
                            entry.getMessageId(),
                            entry.getFileName(),
                            entry.getFolder(),
                            entry.getOwner(),
                            entry.getSubject(),
                            entry.getFileSize(),
                            entry.getBytesDone(),
                            entry.getPendingCount(),
                            entry.getRetryCount(),
                            entry.getErrorCode(),
                            entry.getUrl()
                    );

                    downloadExecutor.execute(task.getRunnable());
                }
            }
        } catch (final Throwable error) {
            BaseLog.d("Realm.Transaction.OnError(RemoteCache)-executeIfSpare: " + error);
        }

        RealmUtils.cancelTransactionQuietly(realm);
    }

    /**
     * Raises the stored uploaded-chunk index, never lowers it: a chunkCount that is null or not
     * above retryCount changes nothing. Any valid row still counts as a network response.
     */
    private void updateUploadedChunks(final String messageId, final String device, final Integer chunkCount) {
        if (messageId == null) {
            return;
        }

        final Realm realm = RealmUtils.getDefaultInstance();
        if (realm == null) {
            return;
        }

        boolean shouldCheckExecuteTasks = false;

        final RemoteCacheEntry entry = realm.where(RemoteCacheEntry.class)
                .equalTo("deviceId", device)
                .equalTo("messageId", messageId)
                .findFirst();

        try {
            if (RealmUtils.isValidObject(entry)) {
                if (chunkCount != null && chunkCount > entry.getRetryCount()) {
                    realm.beginTransaction();
                    entry.setRetryCount(chunkCount);
                    realm.commitTransaction();

                    final DownloadTask runningTask = findTask(messageId, entry.getFolder(), entry.getFileName());
                    // A running or queued multi-chunk task is told directly that it may go up to
                    // the new index.
                    if (runningTask != null && runningTask.isMultiChunk()) {
                        final MassiveDownloadTask task = (MassiveDownloadTask) runningTask.getRunnable();
                        task.raiseAllowedIndex(chunkCount);
                    }

                    // When no task exists yet and the row knows its chunk count, the raised index
                    // may be what lets executeIfSpare start it. Example: retryCount -1 and
                    // chunkCount 0 gives retryCount 0, and a WAIT row with pendingCount 3 becomes
                    // eligible.
                    shouldCheckExecuteTasks = (runningTask == null) && (entry.getPendingCount() > 0);
                }

                markNetworkResponse();
            }
        } catch (final Throwable error) {
            BaseLog.d("Realm.Transaction.OnError(RemoteCache)-handleResponseRepositoryUpload: " + error);
        } finally {
            RealmUtils.cancelTransactionQuietly(realm);

            if (shouldCheckExecuteTasks) {
                executeIfSpare();
            }
        }
    }

    /**
     * On success it tries to start waiting rows and increments the stored remote up/download
     * count; on failure it marks the row FAIL with code 926.
     */
    private void handleRepositoryUploadResult(final boolean isSucceeded, final String deviceId,
                                              final String messageId) {
        if (isSucceeded) {
            executeIfSpare();
            AppPreferences.incrementRemoteUpdownloadCount();
        } else {
            failRequest(deviceId, messageId, 926);
        }

        scheduleCountUpdate();
    }

    private void handleUploadStart(final String messageId,
                                   final FileRepositoryUploadStart responseData,
                                   final String deviceId) {
        // The request was sent with one FileInfo, so any reply without exactly one non-null file
        // is ignored.
        if (messageId == null || responseData == null ||
                responseData.getFileList() == null ||
                responseData.getFileList().size() != 1 ||
                responseData.getFileList().get(0) == null) {
            return;
        }

        final FileRepositoryUploadStartFileInfo fileInfo = responseData.getFileList().get(0);
        final Realm realm = RealmUtils.getDefaultInstance();
        if (realm == null) {
            return;
        }

        boolean shouldMarkResponse = false;
        final RemoteCacheEntry entry = realm.where(RemoteCacheEntry.class)
                .equalTo("deviceId", deviceId)
                .equalTo("messageId", messageId)
                .findFirst();

        try {
            shouldMarkResponse = RealmUtils.isValidObject(entry);
            if (shouldMarkResponse) {
                realm.beginTransaction();

                // The percent field receives a status ordinal here; setEntryStatus and the
                // COMPLETE branch of handleUploadStatus write the same field.
                entry.setPercent(STATUS.PROGRESS.ordinal());

                // Each reply field that is null leaves the previously stored value. The fields are
                // repository id into owner, file id into subject, chunk count into pendingCount,
                // chunk size into bytesDone and object size into fileSize.
                if (responseData.getRepositoryId() != null) {
                    entry.setOwner(responseData.getRepositoryId());
                }
                if (fileInfo.getFileId() != null) {
                    entry.setSubject(fileInfo.getFileId());
                }
                if (fileInfo.getChunkCount() != null) {
                    entry.setPendingCount(fileInfo.getChunkCount());
                }
                if (fileInfo.getChunkSize() != null) {
                    entry.setBytesDone(fileInfo.getChunkSize());
                }
                if (fileInfo.getObjectSize() != null) {
                    entry.setFileSize(fileInfo.getObjectSize());
                }

                realm.commitTransaction();
            }
        } catch (final Throwable error) {
            BaseLog.d("Realm.Transaction.OnError(RemoteCache)-handleResponseRepositoryUploadStart: " + error);
        } finally {
            RealmUtils.cancelTransactionQuietly(realm);

            if (shouldMarkResponse) {
                // Only a reply that matched a stored row counts as a network response; this method
                // does not start any task itself.
                markNetworkResponse();
            }
        }
    }

    /**
     * Applies a remote status reply to the matching row. A null fileInfo fails the row with 912,
     * and a null status string changes nothing. The finally block marks a response, fills free
     * slots and refreshes counts even when no row matched.
     */
    private void handleUploadStatus(final String messageId, final String deviceId,
                                    final FileRepositoryUploadStatusFileInfo fileInfo,
                                    final String repositoryId) {
        if (messageId == null) {
            return;
        }

        final Realm realm = RealmUtils.getDefaultInstance();
        if (realm == null) {
            return;
        }

        final RemoteCacheEntry entry = realm.where(RemoteCacheEntry.class)
                .equalTo("deviceId", deviceId)
                .equalTo("messageId", messageId)
                .findFirst();

        try {
            if (RealmUtils.isValidObject(entry)) {
                if (fileInfo == null) {
                    failEntryInTransaction(realm, entry, 912);
                } else if (fileInfo.getStatus() != null) {
                    final STATUS status = RemoteMessageUpDownloadConfig.stringToStatus(fileInfo.getStatus());

                    if (status == STATUS.COMPLETE) {
                        realm.beginTransaction();

                        entry.setPercent(status.ordinal());
                        entry.setOwner(repositoryId);

                        if (fileInfo.getFileId() != null) {
                            entry.setSubject(fileInfo.getFileId());
                        }
                        // A row with no known chunk count is treated as one chunk covering the
                        // whole file.
                        if (entry.getPendingCount() < 1) {
                            entry.setPendingCount(1);
                            entry.setBytesDone(entry.getFileSize());
                        }

                        // For a completed upload every chunk exists, so the allowed index jumps to
                        // the last one. Example: pendingCount 5 and retryCount 2 gives lastIndex
                        // 4, and retryCount becomes 4; with pendingCount 1 nothing changes.
                        final int lastIndex = entry.getPendingCount() - 1;

                        final boolean shouldUpdateLastIndex = (entry.getPendingCount() > 1)
                                && (entry.getRetryCount() < lastIndex);
                        if (shouldUpdateLastIndex) {
                            entry.setRetryCount(lastIndex);
                        }

                        realm.commitTransaction();

                        if (shouldUpdateLastIndex) {
                            final DownloadTask runningTask = findTask(messageId, entry.getFolder(), entry.getFileName());
                            if (runningTask != null && runningTask.isMultiChunk()) {
                                final MassiveDownloadTask task = (MassiveDownloadTask) runningTask.getRunnable();
                                task.raiseAllowedIndex(lastIndex);
                            }
                        }
                    } else if (status == STATUS.FAIL) {
                        // The task is stopped before the row is failed; the failure code comes
                        // from ErrorCodeMapper.normalizeCode.
                        cancelTask(deviceId, entry.getFolder(), entry.getFileName());

                        final int errorCode = ErrorCodeMapper.normalizeCode(fileInfo.getErrorCode());
                        failEntryInTransaction(realm, entry, errorCode);
                        // Runs after failEntryInTransaction has committed, because each helper
                        // opens its own transaction.
                        setEntryStatus(realm, entry, status);
                    } else if (status == STATUS.CANCEL) {
                        failEntryInTransaction(realm, entry, 1002);
                        setEntryStatus(realm, entry, status);
                    } else {
                        setEntryStatus(realm, entry, status);
                    }
                }
            }
        } catch (final Throwable error) {
            BaseLog.d("Realm.Transaction.OnError(RemoteCache)-handleResponseRepositoryUploadStatus: " + error);
        } finally {
            RealmUtils.cancelTransactionQuietly(realm);

            markNetworkResponse();
            executeIfSpare();
            scheduleCountUpdate();
        }
    }

    /**
     * The status becomes message.what, so only 2 and 3 have an effect when the handler thread
     * processes it.
     */
    public void sendTaskMessage(final DownloadTask task, final int status) {
        handler.obtainMessage(status, task).sendToTarget();
    }

    /**
     * Writes the status ordinal into the percent field, not into status. It opens its own
     * transaction, so the caller must not have one open.
     */
    private void setEntryStatus(final Realm realm,
                                       final RemoteCacheEntry entry,
                                       final STATUS newStatus) {
        realm.beginTransaction();
        entry.setPercent(newStatus.ordinal());
        realm.commitTransaction();
    }

    /**
     * Trims old rows first, then creates a row or reuses the one for the same device, directory
     * and file. On reuse, subject, pendingCount and url are cleared so a previous upload's file id
     * and temp path are not carried over. retryCount and errorCode return to -1, and the new
     * message id replaces the old one.
     */
    private void storeRequest(final String deviceId, final String messageId,
                              final String directory, final String fileName,
                              final long contentLength) {
        deleteOldItems();

        final long stamp = System.currentTimeMillis();
        final Realm realm = RealmUtils.getDefaultInstance();

        if (realm == null) {
            return;
        }

        RemoteCacheEntry entry = realm
                .where(RemoteCacheEntry.class)
                .equalTo("deviceId", deviceId)
                .equalTo("directory", directory)
                .equalTo("fileName", fileName)
                .findFirst();

        try {
            realm.beginTransaction();

            if (entry == null) {
                entry = realm.createObject(RemoteCacheEntry.class);
            } else {
                entry.setSubject(null);
                entry.setPendingCount(0);
                entry.setUrl(null);
            }

            entry.setFileSize(contentLength);
            entry.setMessageId(messageId);
            entry.setFileName(fileName);
            // The timestamp orders rows for deleteOldItems and for the newest-first queries.
            entry.setTimestamp(stamp);
            entry.setStatus(STATUS.WAIT.ordinal());
            entry.setChecksum(deviceId);
            entry.setFolder(directory);
            entry.setRetryCount(-1);
            entry.setErrorCode(-1);

            realm.commitTransaction();
        } catch (final Throwable error) {
            BaseLog.d("Realm.Transaction.OnError(RemoteCache)-storeRequest: " + error);
        } finally {
            RealmUtils.cancelTransactionQuietly(realm);
            scheduleCountUpdate();
        }
    }

    /**
     * Searches running tasks first, then queued ones. A match needs a non-null token equal to
     * messageId plus equal bucket and file names; it returns null when nothing matches.
     */
    private DownloadTask findTask(final String messageId, final String folder, final String fileName) {
        DownloadTask runningTask = null;

        synchronized (lock) {
            for (final Runnable runnable : runningTasks) {
                final BaseDownloadTask downloadTask = (BaseDownloadTask) runnable;

                if (downloadTask == null) {
                    continue;
                }

                final DownloadTask task = (DownloadTask) downloadTask.getTaskRunnableDownloadMethods();

                if (task.getToken() != null && task.getToken().equals(messageId) && task.getBucketName().equals(folder) &&
                        task.getFileName().equals(fileName)) {
                    runningTask = task;
                    break;
                }
            }
        }

        if (runningTask == null) {
            synchronized (lock) {
                for (final Runnable runnable : waitingTasks) {
                    final BaseDownloadTask downloadTask = (BaseDownloadTask) runnable;

                    if (downloadTask == null) {
                        continue;
                    }

                    final DownloadTask task = (DownloadTask) downloadTask.getTaskRunnableDownloadMethods();

                    if (task.getToken() != null && task.getToken().equals(messageId) && task.getBucketName().equals(folder) &&
                            task.getFileName().equals(fileName)) {
                        runningTask = task;
                        break;
                    }
                }
            }
        }

        return runningTask;
    }

    private void postResultEvent(final boolean isSucceeded, final int result, final String devId,
                                 final String directory, final String fileName) {
        // Missing identifiers silently drop the event; it is posted only if a subscriber exists,
        // so nothing is kept for later subscribers.
        if (devId == null || fileName == null) {
            return;
        }

        final ResultInfo resultInfo = RemoteMessageUpDownloadConfig.createResultInfo(isSucceeded, result, null);

        if (EventBus.getDefault().hasSubscriberForEvent(RemoteCacheDownloadResultEvent.class)) {
            EventBus.getDefault().post(new RemoteCacheDownloadResultEvent(resultInfo, devId, directory, fileName));
        }
    }

    /**
     * Calls are not merged: each one queues its own updateCounts 300 ms later on the handler
     * thread.
     */
    private void scheduleCountUpdate() {
        handler.postDelayed(this::updateCounts, 300L);
    }

    /**
     * A missing row is ignored, because failEntryInTransaction checks validity before writing.
     */
    private void failRequest(final String deviceId, final String messageId, final int errorCode) {
        if (messageId == null) {
            return;
        }

        final Realm realm = RealmUtils.getDefaultInstance();

        try {
            final RemoteCacheEntry entry = realm.where(RemoteCacheEntry.class)
                    .equalTo("deviceId", deviceId)
                    .equalTo("messageId", messageId)
                    .findFirst();

            failEntryInTransaction(realm, entry, errorCode);
        } catch (final Throwable error) {
            BaseLog.d("Realm.Transaction.OnError(RemoteCache)-deleteOldItem: " + error);
        } finally {
            RealmUtils.cancelTransactionQuietly(realm);
        }
    }

    private void failRequestAndSchedule(final String deviceId, final String messageId,
                                        final int errorCode) {
        failRequest(deviceId, messageId, errorCode);
        scheduleCountUpdate();
    }

    /**
     * Opens no transaction, so the caller must already hold one, as onNetworkTimeout and
     * onTimeoutResult do. The event is posted before the caller commits.
     */
    private void failEntry(final RemoteCacheEntry entry, final int errorCode) {
        if (RealmUtils.isValidObject(entry)) {
            entry.setProgress(errorCode);
            entry.setStatus(STATUS.FAIL.ordinal());

            postResultEvent(false, errorCode, entry.getChecksum(), entry.getFolder(), entry.getFileName());
        }
    }

    /**
     * The progress field stores the error code, which requestDownloadResult later passes back as
     * the result.
     */
    private void failEntryInTransaction(final Realm realm, final RemoteCacheEntry entry, final int errorCode) {
        if (RealmUtils.isValidObject(entry)) {
            realm.beginTransaction();

            entry.setProgress(errorCode);
            entry.setStatus(STATUS.FAIL.ordinal());

            realm.commitTransaction();

            postResultEvent(false, errorCode, entry.getChecksum(), entry.getFolder(), entry.getFileName());
        }
    }

    /**
     * Counts active rows on both sides. The download count goes into progressCount;
     * notifyStateChange receives the upload-side count.
     */
    private void updateCounts() {
        final Realm realm = RealmUtils.getDefaultInstance();
        if (realm == null) {
            return;
        }

        final int downloadWaitingCount = (int) realm.where(RemoteCacheEntry.class)
                .equalTo("status", STATUS.WAIT.ordinal())
                .or()
                .equalTo("status", STATUS.PROGRESS.ordinal())
                .count();

        final int uploadWaitingCount = (int) realm.where(RemoteCacheEntry.class)
                .equalTo("remoteUploadStatus", STATUS.WAIT.ordinal())
                .or()
                .equalTo("remoteUploadStatus", STATUS.PROGRESS.ordinal())
                .count();

        realm.close();

        progressCount = downloadWaitingCount;

        notifyStateChange(uploadWaitingCount, uploadWaitingCount);
    }

    /**
     * The whole body holds the class lock, so initState has finished before any caller can get the
     * instance.
     */
    public static RemoteCacheDownloadManager getInstance() {
        synchronized (RemoteCacheDownloadManager.class) {
            if (instance == null) {
                synchronized (RemoteCacheDownloadManager.class) {
                    if (instance == null) {
                        instance = new RemoteCacheDownloadManager();
                        instance.initState();
                    }
                }
            }

            return instance;
        }
    }

    private void cancelTaskByKey(final String deviceId, final String folderName,
                                 final String fileName) {
        cancelTask(deviceId, folderName, fileName);
    }

    /**
     * Returns at most one id, the device id held in the checksum of the first active row; the list
     * is empty when there is none or when the query throws.
     */
    private List getDeviceIds() throws Exception {
        final List<String> deviceIdList = new ArrayList<>();
        final Realm realm = RealmUtils.getDefaultInstance();

        try {
            final RealmResults<RemoteCacheEntry> results = queryRecords(realm, null);

            final RemoteCacheEntry entry = RealmUtils.getFirstOrNull(results);
            if (RealmUtils.isValidObject(entry)) {
                deviceIdList.add(entry.getChecksum());
            }
        } catch (final Exception e) {
            BaseLog.w("getDeviceIdsObservable> e: " + e);
        } finally {
            IoUtils.closeQuietly(realm);
        }

        return deviceIdList;
    }

    /**
     * Acts only in the SHOULD_REQUEST_STATUS state, where it fills in the message id of the first
     * active row. It mutates and returns the same object.
     */
    private RemoteTimeoutStateResult queryStateTimeoutResult(RemoteTimeoutStateResult timeoutResult) throws Exception {
        if (timeoutResult.state == RemoteTimeoutStateResult.STATE_TIMEOUT.SHOULD_REQUEST_STATUS) {
            final Realm realm = RealmUtils.getDefaultInstance();

            try {
                final RealmResults<RemoteCacheEntry> results = queryRecords(realm, timeoutResult.deviceId);

                final RemoteCacheEntry entry = RealmUtils.getFirstOrNull(results);
                if (RealmUtils.isValidObject(entry)) {
                    final List<String> messageIds = Collections.singletonList(entry.getMessageId());

                    timeoutResult.setMessageIds(messageIds);
                }
            } catch (final Exception e) {
                BaseLog.w("getStateTimeoutResultObservable> e: " + e);
            } finally {
                IoUtils.closeQuietly(realm);
            }
        }

        return timeoutResult;
    }

    /**
     * The first value is true when any row has remote upload PROGRESS and a download in WAIT or
     * PROGRESS. The second value is the given deviceId when queryRecords finds active rows, and
     * null otherwise.
     */
    private Pair getHasProgress(String deviceId) throws Exception {
        boolean hasDownloadProgress = false;
        boolean hasFileListProgress = false;

        final Realm realm = RealmUtils.getDefaultInstance();

        try {
            final RealmResults<RemoteCacheEntry> results = realm.where(RemoteCacheEntry.class)
                    .equalTo("remoteUploadStatus", STATUS.PROGRESS.ordinal())
                    .findAll()
                    .where()
                    .equalTo("status", STATUS.WAIT.ordinal())
                    .or()
                    .equalTo("status", STATUS.PROGRESS.ordinal())
                    .findAll();

            hasDownloadProgress = !RealmUtils.isNullOrEmpty(results);

            final RealmResults<RemoteCacheEntry> result = queryRecords(realm, deviceId);

            hasFileListProgress = !RealmUtils.isNullOrEmpty(result);
        } catch (final Exception e) {
            BaseLog.w("getHasProgressObservable> e: " + e);
        } finally {
            IoUtils.closeQuietly(realm);
        }

        deviceId = hasFileListProgress ? deviceId : null;

        return new Pair<>(hasDownloadProgress, deviceId);
    }

    /**
     * The first call queues the one-time wipe before the pause or resend job. The handler runs
     * jobs in order, so that wipe runs first.
     */
    private void handleNetworkChange() {
        stopIfPending();

        if (NetworkChangeReceiver.isNetworkBlocked()) {
            postPauseDownload();
        } else {
            postResendRemoteUploads();
        }
    }

    /**
     * Fails every WAIT or PROGRESS row, with 900 when there is no connection and 901 when there is
     * one, then interrupts all tasks. Rows are FAIL afterwards, so changeStatus ignores these
     * tasks when they report back.
     */
    @Override
    protected void onNetworkTimeout() {
        final boolean hasNetwork = NetworkChangeReceiver.isConnected();

        int errorCode = 900;

        if (hasNetwork) {
            errorCode = 901;
        }

        final Realm realm = RealmUtils.getDefaultInstance();

        try {
            final RealmResults<RemoteCacheEntry> results = realm.where(RemoteCacheEntry.class)
                    .equalTo("status", STATUS.WAIT.ordinal())
                    .or()
                    .equalTo("status", STATUS.PROGRESS.ordinal())
                    .findAll();

            realm.beginTransaction();
            for (final RemoteCacheEntry entry : results) {
                failEntry(entry, errorCode);
            }
            realm.commitTransaction();
        } catch (final Throwable error) {
            BaseLog.d("Realm.Transaction.OnError(RemoteCache)-stopDownload: " + error);
        } finally {
            RealmUtils.cancelTransactionQuietly(realm);

            cancelAllTasks();
            scheduleCountUpdate();
        }
    }

    @Override
    protected Class getRecordClass() {
        return null;
    }

    @Override
    protected void onTimeout() {
    }

    /**
     * The deviceId argument does not filter. Active means remoteUploadStatus is WAIT or PROGRESS
     * and status is WAIT or PROGRESS; the second where() narrows the first result.
     */
    @Override
    protected RealmResults<RemoteCacheEntry> queryRecords(final Realm realm, final String deviceId) {
        RealmQuery<RemoteCacheEntry> query = realm.where(RemoteCacheEntry.class);

        return query
                .equalTo("remoteUploadStatus", STATUS.WAIT.ordinal())
                .or()
                .equalTo("remoteUploadStatus", STATUS.PROGRESS.ordinal())
                .findAll()
                .where()
                .equalTo("status", STATUS.WAIT.ordinal())
                .or()
                .equalTo("status", STATUS.PROGRESS.ordinal())
                .findAll();
    }

    @Override
    protected Observable<List<String>> createDeviceIdsObservable() {
        // fromCallable defers the Realm query until subscription, on whatever thread the
        // subscriber chooses.
        return Observable.fromCallable(this::getDeviceIds);
    }

    @Override
    protected Observable<Pair<Boolean, String>> createPairObservable(String deviceId) {
        return Observable.fromCallable(() -> getHasProgress(deviceId));
    }

    @Override
    protected Observable<RemoteTimeoutStateResult> createRefreshObservable(RemoteTimeoutStateResult timeoutResult) {
        return Observable.fromCallable(new TimeoutResultCallable(this, timeoutResult));
    }

    /**
     * SHOULD_REQUEST_STATUS sends one status request per collected message id. DISCONNECT and
     * TIMEOUT fail all active rows with 902 in one transaction and interrupt every task.
     */
    @Override
    protected void onTimeoutResult(RemoteTimeoutStateResult timeoutResult) {
        switch (timeoutResult.state) {
            case SHOULD_REQUEST_STATUS:
                for (String messageId : timeoutResult.getMessageIds()) {
                    RemoteMessageUpDownloadRequestManager.getInstance()
                            .requestRepositoryUploadStatusAsync(timeoutResult.deviceId, messageId);
                }

                break;
            case DISCONNECT:
            case TIMEOUT:
                final Realm realm = RealmUtils.getDefaultInstance();

                try {
                    realm.beginTransaction();
                    for (RemoteCacheEntry entry : queryRecords(realm, timeoutResult.deviceId)) {
                        failEntry(entry, 902);
                    }
                    realm.commitTransaction();
                } catch (Exception e) {
                    BaseLog.w("afterStateTimeoutResult> e: " + e);
                } finally {
                    RealmUtils.cancelTransactionQuietly(realm);
                }

                cancelAllTasks();
                break;
            default:
                break;
        }

        scheduleCountUpdate();
    }

    @Override
    public void fireCompletedChunk(final int percent, final String filePath,
                                   final String folder, final String fileName, final String owner,
                                   final int status, final long downloadedChunkCnt) {
    }

    /**
     * Only folder, file name and percent are forwarded; checksum and downloadedSize are dropped.
     * The event is posted only when a subscriber exists.
     */
    @Override
    public void fireProgressEvent(final String checksum, final String folder,
                                  final String fileName, final long downloadedSize,
                                  final float percent) {
        if (EventBus.getDefault().hasSubscriberForEvent(RemoteCacheDownloadProgressEvent.class)) {
            EventBus.getDefault().post(new RemoteCacheDownloadProgressEvent(folder, fileName, percent));
        }
    }

    /**
     * One-shot: only the first call after initState queues stopAllAsync.
     */
    private void stopIfPending() {
        if (!pendingStop) {
            return;
        }

        pendingStop = false;
        stopAllAsync();
    }

    private void postResendRemoteUploads() {
        handler.post(this::resendRemoteUploads);
    }

    public void requestDownloadResultAsync(final String deviceId, final String directory, final String fileName) {
        handler.post(() -> requestDownloadResult(deviceId, directory, fileName));
    }

    public void updateUploadedChunksAsync(final String device, final String messageId, final Integer chunkCount) {
        handler.post(() -> updateUploadedChunks(messageId, device, chunkCount));
    }

    /**
     * Runs on the caller's thread rather than the handler thread, and hands back the same object
     * it was given.
     */
    public RemoteTimeoutStateResult resolveStateTimeout(RemoteTimeoutStateResult result) {
        try {
            queryStateTimeoutResult(result);

            return result;
        } catch (Throwable throwable) {
            throw rethrowUnchecked(throwable);
        }
    }

    /**
     * The cast to T is erased at runtime, so the original throwable, checked or not, is thrown
     * unchanged without being wrapped. The RuntimeException return type lets callers write throw.
     */
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable throwable) throws T {
        throw (T) throwable;
    }

    public void handleRepositoryUploadResultAsync(final String deviceId, final String messageId, final boolean success) {
        handler.post(() -> handleRepositoryUploadResult(success, deviceId, messageId));
    }

    public void handleUploadStartAsync(final String deviceId, final String messageId, final FileRepositoryUploadStart responseData) {
        handler.post(() -> handleUploadStart(messageId, responseData, deviceId));
    }

    public void handleUploadStatusAsync(final String deviceId, final String messageId,
                                        final String repositoryId, final FileRepositoryUploadStatusFileInfo fileInfo) {
        handler.post(() -> handleUploadStatus(messageId, deviceId, fileInfo, repositoryId));
    }

    @Override
    public void handleNetworkChangedOrSettingChanged() {
        handler.post(this::handleNetworkChange);
    }

    public void requestDownloadAsync(final String deviceId, final String directory,
                              final String fileName, final long downloadSize) {
        handler.post(() -> requestDownload(deviceId, directory, fileName, downloadSize));
    }

    public void cancelTaskAsync(final String deviceId, final String folderName,
                                final String fileName) {
        handler.post(() -> cancelTaskByKey(deviceId, folderName, fileName));
    }

    public void failRequestAsync(final String deviceId, final String messageId, final int errorCode) {
        handler.post(() -> failRequestAndSchedule(deviceId, messageId, errorCode));
    }

    @Override
    public void stopAll() {
        stopAllAsync();
    }

    public void stopAllAsync() {
        handler.post(this::removeAllDownloads);
    }

    /**
     * Runs on the caller's thread. It returns true only when exactly one row carries this message
     * id, whatever its status; zero rows or duplicate rows give false.
     */
    public synchronized boolean isMessageDownloading(final String messageId) {
        if(messageId == null) {
            return false;
        }

        final Realm realm = RealmUtils.getDefaultInstance();
        if (realm == null) {
            return false;
        }

        final long recordCount = realm.where(RemoteCacheEntry.class)
                .equalTo("messageId", messageId)
                .count();

        realm.close();

        return recordCount == 1 ? true : false;
    }
}
