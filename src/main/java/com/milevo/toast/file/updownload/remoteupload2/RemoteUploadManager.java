/*
 * Queues remote repository upload requests as UploadRecord rows in Realm and runs at most two of
 * them at a time on a two-thread pool. Incoming requests, network callbacks, task messages and
 * notification refreshes are all posted to one HandlerThread, so record changes and the
 * pendingCount counter are mostly updated on that thread. Each upload moves through the WAIT,
 * PROGRESS and then COMPLETE, FAIL or CANCEL states, and each result is passed to
 * StatusRequestWorker. Whenever a worker finishes, executeIfSpare starts the newest waiting
 * records. Network loss moves running records back to WAIT, and reconnection starts them again.
 * The table holds at most 1000 records, and the oldest are dropped to make room.
 */
package com.milevo.toast.file.updownload.remoteupload2;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.milevo.toast.file.application.preferences.AppPreferences;
import com.milevo.toast.file.application.receiver.NetworkChangeReceiver;
import com.milevo.toast.file.common.util.RealmUtils;
import com.milevo.toast.file.common.util.StringUtils;
import com.milevo.toast.file.push.notification.NotificationHelper;
import com.milevo.toast.file.remote.model.updownload.repositoryupload.FileRepositoryUploadRequestFileInfo;
import com.milevo.toast.file.rtcs.RtcsClient;
import com.milevo.toast.file.updownload.StatusConfig;
import com.milevo.toast.file.updownload.StatusConfig.NETWORK_STATUS;
import com.milevo.toast.file.updownload.StatusConfig.STATUS;
import com.milevo.toast.file.updownload.UpDownloadConfig;
import com.milevo.toast.file.updownload.base.NetworkChangeWatcher;
import com.milevo.toast.file.updownload.model.UploadRecord;
import com.milevo.toast.file.updownload.remoteupload.worker.StatusRequestWorker;
import com.milevo.toast.file.updownload.remotemessage.RemoteMessageResponseManager;
import com.milevo.toast.file.updownload.upload.IUploadEventManager;
import com.milevo.toast.file.updownload.upload.UploadManager;
import com.pridalio.android.toastappbase.log.BaseLog;

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

import java.io.File;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RunnableFuture;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class RemoteUploadManager extends NetworkChangeWatcher implements IUploadEventManager, ApiEndpoint {
    /**
     * Created once in getInstance and kept for the life of the process.
     */
    private static volatile RemoteUploadManager instance = null;

    /**
     * Set to true only by markStarted, which runs once at creation, and set to false by
     * haltUploads. Because of this, only the first network change after creation cancels all
     * uploads.
     */
    private boolean started;
    private AtomicBoolean running;
    /**
     * Count of WAIT and PROGRESS records as of the last refreshNotification. pauseUploads,
     * notifyPendingItems, resumeOnConnected and enqueueRequest do nothing while it is zero.
     */
    private int pendingCount = 0;

    /**
     * Runnables currently inside a worker thread, kept by beforeExecute and afterExecute. Together
     * with waitingQueue it makes up the load that is compared against the limit of two.
     */
    private final LinkedBlockingQueue<Runnable> executingTasks = new LinkedBlockingQueue<Runnable>();
    private final LinkedBlockingQueue<Runnable> waitingQueue = new LinkedBlockingQueue<>();

    private final ThreadPoolExecutor uploadExecutor;
    /**
     * Reset DownloadTask objects kept for reuse by startItem, so a new task is not allocated for
     * every record.
     */
    private final LinkedBlockingQueue<DownloadTask> taskPool = new LinkedBlockingQueue<DownloadTask>();

    private final StatusRequestWorker repository;
    private final Handler handler;

    private RemoteUploadManager() {
        // Core and maximum size are both 2, which matches the limit that executeIfSpare checks.
        // Tasks beyond two wait in waitingQueue.
        uploadExecutor = new ThreadPoolExecutor(2, 2, 0, TimeUnit.SECONDS, waitingQueue) {
            @Override
            protected void afterExecute(Runnable r, Throwable t) {
                // Runs on the worker thread after each upload, whether it ended normally or threw.
                // The refill is posted to the handler so that Realm is queried on the manager's
                // thread and not on the finished worker.
                RemoteUploadManager.this.removeExecutedTask(r);
                RemoteUploadManager.this.handler.post(RemoteUploadManager.this::executeIfSpare);
            }

            @Override
            protected void beforeExecute(Thread t, Runnable r) {
                RemoteUploadManager.this.executingTasks.add(r);
            }

            @Override
            protected <T> RunnableFuture<T> newTaskFor(Runnable runnable, T value) {
                // toString is passed through to the wrapped runnable, so a FutureTask made by
                // submit prints the same as the task it wraps.
                return new FutureTask<T>(runnable, value) {
                    @Override
                    public String toString() {
                        return runnable.toString();
                    }
                };
            }
        };

        HandlerThread ht = new HandlerThread("RemoteRepositoryUploadManager", 10);
        ht.start();
        handler = new Handler(ht.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // msg.obj is cast before the switch, so every message sent to this handler is
                // expected to carry a DownloadTask, as sendTaskMessage does.
                DownloadTask task = (DownloadTask) msg.obj;

                switch (msg.what) {
                    // Code 1 only records progress. Codes 2 and 6 also return the task to the pool
                    // and try to start the next record.
                    case 1:
                        updateStatus(task, STATUS.PROGRESS);
                        break;
                    case 2:
                        finishItem(task, STATUS.COMPLETE);
                        break;
                    case 6:
                        finishItem(task, STATUS.FAIL);
                        break;
                    default:
                        super.handleMessage(msg);
                }
            }
        };

        // The worker gets the same handler, so the messages it posts are processed in order with
        // this manager's own work.
        repository = new StatusRequestWorker(this, handler);

        // Gives NetworkChangeWatcher an executor that runs each command on the handler thread.
        Executor bgThread = new Executor() {
            @Override
            public void execute(Runnable command) {
                handler.post(command);
            }
        };
        super.setExecutor(bgThread);
    }

    /**
     * Takes a list of at most 1000 records. If the list is longer, entries are removed from its
     * front until 1000 remain. Then the oldest stored records are deleted so that stored plus
     * incoming stays within 1000. For example, 300 incoming and 800 stored gives toDelete = 100,
     * and the 100 oldest rows are removed.
     */
    private void trimOldItems(List<FileRepositoryUploadRequestFileInfo> items) {
        int length = items.size();
        if (length > 1000) {
            int delCount = length - 1000;
            int j = 0;
            Iterator<FileRepositoryUploadRequestFileInfo> li = items.iterator();
            // The pre-increment stops the loop after exactly delCount removals. For 1200 items,
            // delCount is 200, so the loop stops once j reaches 201.
            while (li.hasNext() && ++j <= delCount) {
                try {
                    li.next();
                    li.remove();
                } catch (ConcurrentModificationException e) {
                    BaseLog.d("ConcurrentModificationException: " + e);
                    break;
                }
            }

            length = items.size();
        }

        Realm realm = Realm.getDefaultInstance();
        try {
            RealmResults<UploadRecord> list = realm.where(UploadRecord.class).sort("timestamp", Sort.ASCENDING).findAll();
            int toDelete = length + list.size() - 1000;
            if (toDelete > 0) {
                // When the incoming batch alone fills the limit, every stored row must go. Running
                // uploads are interrupted first, then the whole table is cleared.
                if (length >= 1000) {
                    interruptAll();
                    realm.beginTransaction();
                    realm.delete(UploadRecord.class);
                    realm.commitTransaction();
                } else {
                    // Reduced by one because the loop runs down to index 0 inclusive. Going
                    // downward keeps removals from shifting the positions of the older entries
                    // still to be deleted.
                    toDelete -= 1;
                    realm.beginTransaction();
                    for (int i = toDelete; i >= 0; i--) {
                        list.deleteFromRealm(i);
                    }
                    realm.commitTransaction();
                }
            }
        } catch (Throwable e) {
            BaseLog.d("Realm.Transaction.OnError(RemoteRepositoryUp)-deleteOldItem: " + e);
        } finally {
            RealmUtils.cancelTransactionQuietly(realm);
        }
    }

    private void deleteAllItems() {
        Realm realm = Realm.getDefaultInstance();
        try {
            realm.beginTransaction();
            realm.delete(UploadRecord.class);
            realm.commitTransaction();
        } catch (Throwable e) {
            BaseLog.d("Realm.Transaction.OnError(RemoteRepositoryUp)-deleteUploadROAll: " + e);
        } finally {
            RealmUtils.cancelTransactionQuietly(realm);
        }
    }

    /**
     * Needs an open Realm with no transaction in progress, because it opens and commits its own.
     * The record is marked PROGRESS before the task is queued, so a later WAIT query in the same
     * executeIfSpare pass cannot pick it again.
     */
    private void startItem(Realm realm, UploadRecord item) {
        DownloadTask task = taskPool.poll();
        if (task == null) {
            task = new DownloadTask();
        }

        realm.beginTransaction();
        item.setStatus(STATUS.PROGRESS.ordinal());
        realm.commitTransaction();

        task.configure(item.getRepositoryId(), item.getFileName(), item.getDirectory(), item.getMessageId(),
                item.isFolder(), item.getDeviceId(), item.getRequestTime(), item.getType(),
                item.getSavePath());
        uploadExecutor.execute(task.getRunnable());
    }

    /**
     * Order matters: the result is stored first, and only then is the task reset and pooled. After
     * that, a worker slot counts as free and more records can start.
     */
    private void finishItem(DownloadTask task, STATUS status) {
        updateStatus(task, status);
        recycleTask(task);
        executeIfSpare();
    }

    private void markStarted() {
        running = new AtomicBoolean(true);
        started = true;
    }

    /**
     * Expects the items in executingTasks or waitingQueue to be DocumentFileTask instances whose
     * host is a DownloadTask. The worker thread is interrupted, and executor.remove only has an
     * effect while the task is still queued.
     */
    private void interruptTask(Runnable item) {
        DocumentFileTask fileTask = (DocumentFileTask) item;
        if (fileTask != null && fileTask.getHost() != null) {
            Thread taskThread = ((DownloadTask) fileTask.getHost()).getThread();
            if (taskThread != null) {
                taskThread.interrupt();
            }

            uploadExecutor.remove(fileTask);
        }
    }

    /**
     * getFileName() is matched against the messageId, and getRepositoryId()/getBucket() against
     * directory and file name, the same keys updateStatus uses. When directory or fileName is null,
     * every task of the message matches.
     */
    private void interruptMatchingTask(Runnable item, String targetId, String directory, String fileName) {
        // A task is affected only if it belongs to targetId. If directory and fileName are both
        // given, they must match as well.
        DocumentFileTask fileTask = (DocumentFileTask) item;
        if (fileTask != null && fileTask.getHost() != null) {
            DownloadTask task = (DownloadTask) fileTask.getHost();
            if (StringUtils.equalsNonNull(task.getFileName(), targetId)
                    && (directory == null || fileName == null
                    || (task.getRepositoryId().equals(directory) && task.getBucket().equals(fileName)))) {
                Thread taskThread = task.getThread();
                if (taskThread != null) {
                    taskThread.interrupt();
                }

                uploadExecutor.remove(fileTask);
            }
        }
    }

    /**
     * Takes the pending repository map before the records change, so sendFinish reports what was
     * still open. Every WAIT or PROGRESS record becomes CANCEL with network status CONNECTED.
     */
    private void cancelAllUploads(boolean isTimeout, boolean isDeleteDB) {
        HashMap<String, List<String>> finalMap = repository.loadPendingRepositories();
        Realm realm = RealmUtils.getDefaultInstance();
        // If no Realm can be obtained, nothing is interrupted or reported either, because the
        // return happens before the try block.
        if (realm == null) {
            return;
        }

        try {
            RealmResults<UploadRecord> items = realm.where(UploadRecord.class).findAll();
            realm.beginTransaction();
            for (UploadRecord item : items) {
                int status = item.getStatus();
                if (status == STATUS.PROGRESS.ordinal()
                        || status == STATUS.WAIT.ordinal()) {
                    item.setStatus(STATUS.CANCEL.ordinal());
                    item.setNetworkStatus(NETWORK_STATUS.CONNECTED.ordinal());
                }
            }
            realm.commitTransaction();
        } catch (Throwable e) {
            BaseLog.d("Realm.Transaction.OnError(RemoteRepositoryUp)-cancelUploadAll: " + e);
        } finally {
            RealmUtils.cancelTransactionQuietly(realm);

            // Runs even if the status update failed. Running tasks are stopped, the finish message
            // is skipped on timeout, and the table is cleared only when isDeleteDB is set.
            interruptAll();
            if (!isTimeout) {
                repository.sendFinish(finalMap);
            }
            if (isDeleteDB) {
                deleteAllItems();
            }

            scheduleNotificationRefresh();
        }
    }

    /**
     * Runs on the handler after the network becomes unusable. Running records are moved back to
     * WAIT and given the current network status, so resumeOnConnected and executeIfSpare can start
     * them again later.
     */
    private void pauseUploads() {
        if (pendingCount == 0) {
            return;
        }

        // Paired with cancelTimeoutCheck in resumeOnConnected. If the check fires,
        // onNetworkTimeout leads to notifyPendingItems.
        scheduleCheck();

        boolean hasActiveTasks = false;
        int currentNetworkStatus = StatusConfig.getNetworkStatus();
        Realm realm = Realm.getDefaultInstance();
        try {
            RealmResults<UploadRecord> items = realm.where(UploadRecord.class)
                    .equalTo("status", STATUS.WAIT.ordinal()).or()
                    .equalTo("status", STATUS.PROGRESS.ordinal()).findAll();
            hasActiveTasks = !items.isEmpty();
            realm.beginTransaction();
            for (UploadRecord item : items) {
                item.setNetworkStatus(currentNetworkStatus);

                if (item.getStatus() == STATUS.PROGRESS.ordinal()) {
                    item.setStatus(STATUS.WAIT.ordinal());
                }
            }
            realm.commitTransaction();
        } catch (Throwable e) {
            BaseLog.d("Realm.Transaction.OnError(RemoteRepositoryUp)-pauseUpload: " + e);
        } finally {
            RealmUtils.cancelTransactionQuietly(realm);

            // Workers are interrupted only if the network is still blocked after the records have
            // been demoted.
            if (hasActiveTasks && NetworkChangeReceiver.isNetworkBlocked()) {
                interruptAll();
            }

            if (hasActiveTasks) {
                scheduleNotificationRefresh();
            }
        }
    }

    /**
     * This is the only place pendingCount changes. The notification is shown only when the count
     * moves from zero to a positive value. For example, 0 then 3 shows it, and 3 then 2 leaves it
     * alone. It is hidden only when both this manager and UploadManager have nothing pending.
     */
    private void refreshNotification() {
        int count;
        Realm realm = Realm.getDefaultInstance();
        count = (int) realm.where(UploadRecord.class).equalTo("status", STATUS.WAIT.ordinal()).or().equalTo("status",
                STATUS.PROGRESS.ordinal()).count();
        realm.close();

        boolean shouldNotify = (pendingCount == 0 && count > 0);
        pendingCount = count;

        if (shouldNotify) {
            NotificationHelper.getInstance(context).showRemoteUploadNotification();
        } else if (count == 0 && !UploadManager.getInstance().hasRemotePending()) {
            NotificationHelper.getInstance(context).cancelRemoteUploadNotification();
        }
    }

    /**
     * Needs a pending upload and a connected RtcsClient socket. Records that are not CONNECTED, or
     * that are WAIT or COMPLETE_STAND_BY_FAIL, get their network status reset to CONNECTED.
     * executeIfSpare then starts the ones in WAIT.
     */
    private void resumeOnConnected() {
        if (pendingCount == 0 || !RtcsClient.getInstance().isSocketConnected()) {
            return;
        }

        cancelTimeoutCheck();

        int resumed = 0;
        Realm realm = Realm.getDefaultInstance();
        try {
            RealmResults<UploadRecord> tasks = realm.where(UploadRecord.class)
                    .notEqualTo("networkStatus", NETWORK_STATUS.CONNECTED.ordinal()).or()
                    .equalTo("status", STATUS.WAIT.ordinal()).or()
                    .equalTo("status", STATUS.COMPLETE_STAND_BY_FAIL.ordinal()).findAll();
            resumed = tasks.size();
            realm.beginTransaction();
            for (UploadRecord task : tasks) {
                task.setNetworkStatus(NETWORK_STATUS.CONNECTED.ordinal());
            }
            realm.commitTransaction();
        } catch (Throwable th) {
            BaseLog.d("Realm.Transaction.OnError(RemoteRepositoryUp)-resumeUpload: " + th);
        } finally {
            RealmUtils.cancelTransactionQuietly(realm);

            if (resumed > 0) {
                executeIfSpare();
                scheduleNotificationRefresh();
            }
        }
    }

    private void storeAndExecute(List<FileRepositoryUploadRequestFileInfo> items, String messageId,
                                 String repositoryId, int priority, long timestamp) {
        // An empty list returns here, so RemoteMessageResponseManager gets no readiness reply for
        // it.
        if (items.size() == 0) {
            return;
        }

        storeRequest(messageId, repositoryId, items, priority, timestamp);
        executeIfSpare();
    }

    /**
     * Called when the network timeout check fires. Every WAIT or PROGRESS record is failed through
     * the worker, with 901 if a connection exists and 900 otherwise. Then workers are stopped and
     * the notification is updated.
     */
    private void notifyPendingItems() {
        if (pendingCount == 0) {
            return;
        }

        boolean timedOut = false;
        Realm realm = Realm.getDefaultInstance();
        try {
            RealmResults<UploadRecord> items = realm.where(UploadRecord.class).equalTo("status", STATUS.WAIT.ordinal())
                    .or().equalTo("status", STATUS.PROGRESS.ordinal()).findAll();
            timedOut = !items.isEmpty();
            if (timedOut) {
                int errorCode = NetworkChangeReceiver.isConnected() ? 901 : 900;
                repository.failRecords(realm, items, errorCode);
            }
        } catch (Throwable th) {
            BaseLog.d("Realm.Transaction.OnError(RemoteRepositoryUp)-deleteOldItem: " + th);
        } finally {
            RealmUtils.cancelTransactionQuietly(realm);

            if (timedOut) {
                interruptAll();
                scheduleNotificationRefresh();
            }
        }
    }

    private void scheduleNetworkPause() {
        handler.post(this::pauseUploads);
    }

    private void recycleTask(DownloadTask task) {
        task.reset();
        taskPool.offer(task);
    }

    private void removeExecutedTask(Runnable item) {
        executingTasks.remove(item);
    }

    /**
     * Because started is cleared, the cancel is posted at most once per instance. It is posted
     * before the pause or resume that handleNetworkChangedOrSettingChanged schedules next, so it
     * runs first.
     */
    private void haltUploads() {
        if (!started) {
            return;
        }

        started = false;
        postCancelAll(false, false);
    }

    /**
     * Returns false for a batch of zero or more than 1000 files. Otherwise it checks the oldest
     * stored records that the batch would push out. If any of them is still WAIT or PROGRESS,
     * there is no room. For example, 200 incoming and 900 stored means the 100 oldest must all be
     * finished. Because incoming is at most 1000, toDelete never exceeds the stored count.
     */
    private boolean hasRoomFor(int incoming) {
        if (incoming > 1000 || incoming <= 0) {
            return false;
        }

        Realm realm = Realm.getDefaultInstance();
        RealmResults<UploadRecord> list = realm.where(UploadRecord.class).sort("timestamp", Sort.ASCENDING).findAll();
        int toDelete = incoming + list.size() - 1000;
        boolean allDeleted = true;
        // The oldest records that would be dropped must not still be waiting or uploading
        if (toDelete > 0) {
            int i = 0;
            while (true) {
                if (i >= toDelete) {
                    break;
                } else {
                    UploadRecord record = list.get(i);
                    if (RealmUtils.isValidObject(record)
                            && (record.getStatus() == STATUS.WAIT.ordinal() || record.getStatus() == STATUS.PROGRESS
                            .ordinal())) {
                        allDeleted = false;
                        break;
                    } else {
                        i++;
                    }
                }
            }
        }
        realm.close();
        return allDeleted;
    }

    private void scheduleNetworkResume() {
        handler.post(this::resumeOnConnected);
    }

    /**
     * The readiness reply goes out whether or not there is room. Records are only written when
     * there is room.
     */
    private void storeRequest(String messageId, String repositoryId,
                              List<FileRepositoryUploadRequestFileInfo> items, int priority, long timestamp) {
        int itemCount = items.size();
        boolean hasRoom = hasRoomFor(itemCount);
        RemoteMessageResponseManager.getInstance().queueRepositoryUploadReady(repositoryId, messageId, hasRoom);
        if (!hasRoom) {
            return;
        }

        // Every record in this batch shares the request id from the worker as its repositoryId.
        // The caller's repositoryId is stored as deviceId instead.
        String requestId = repository.fetchRepositoryId();
        // hasRoomFor already limits the batch to 1000, so here this only deletes old stored rows.
        trimOldItems(items);
        int currentNetworkStatus = StatusConfig.getNetworkStatus();
        long baseTimestamp = System.currentTimeMillis();
        Realm realm = Realm.getDefaultInstance();
        try {
            realm.beginTransaction();
            for (int i = 0; i < itemCount; i++) {
                FileRepositoryUploadRequestFileInfo item = items.get(i);
                if (item == null) {
                    // A null entry, or one without a name or directory, ends the loop. Records
                    // created for earlier entries are still committed.
                    break;
                }

                String fileName = item.getObjectName();
                String directory = item.getDirectory();
                if (fileName == null || directory == null) {
                    break;
                }

                UploadRecord taskInfo = realm.createObject(UploadRecord.class);
                taskInfo.setMessageId(messageId);
                taskInfo.setRepositoryId(requestId);
                taskInfo.setDirectory(directory);
                taskInfo.setFileName(fileName);
                // Adding the index gives each record in the batch its own increasing timestamp.
                // Ascending sorts follow list order, and the descending sort in executeIfSpare
                // starts the last-listed file first.
                taskInfo.setTimestamp(i + baseTimestamp);
                taskInfo.setStatus(STATUS.WAIT.ordinal());
                taskInfo.setNetworkStatus(currentNetworkStatus);

                String filePath = UpDownloadConfig.joinPath(directory, fileName);
                File f = new File(filePath);
                taskInfo.setFolder(f.isDirectory());
                taskInfo.setDeviceId(repositoryId);
                taskInfo.setPriority(priority);
                taskInfo.setRequestTime(timestamp);
                taskInfo.setType(-1);
            }
            realm.commitTransaction();

            // If the network is already blocked, the new records of this message are failed at
            // once with 900 or 901 instead of waiting.
            if (NetworkChangeReceiver.isNetworkBlocked()) {
                RealmResults<UploadRecord> dbList = realm.where(UploadRecord.class).equalTo("messageId", messageId).findAll();
                int errorCode = NetworkChangeReceiver.isConnected() ? 901 : 900;
                repository.failRecords(realm, dbList, errorCode);
            }
        } catch (Throwable th) {
            BaseLog.d("Realm.Transaction.OnError(RemoteRepositoryUp)-storeRequest: " + th);
        } finally {
            RealmUtils.cancelTransactionQuietly(realm);

            scheduleNotificationRefresh();
            // Reached only when the batch was accepted, because the no-room case returns before
            // the try block.
            AppPreferences.incrementRemoteUpdownloadCount();
        }
    }

    /**
     * Does nothing while the network is blocked or two uploads are queued or running. Records with
     * priority above 0 fill free slots first, newest first, and then any WAIT record. Records
     * started in the first pass are already PROGRESS, so the second query skips them.
     */
    private void executeIfSpare() {
        if (NetworkChangeReceiver.isNetworkBlocked()) {
            return;
        }

        if (waitingQueue.size() + executingTasks.size() >= 2) {
            return;
        }

        Realm realm = Realm.getDefaultInstance();
        try {
            RealmResults<UploadRecord> items = realm.where(UploadRecord.class)
                    .greaterThan("priority", 0).equalTo("status", STATUS.WAIT.ordinal())
                    .sort("timestamp", Sort.DESCENDING).findAll();
            for (UploadRecord client : items) {
                if (waitingQueue.size() + executingTasks.size() >= 2) {
                    break;
                }
                startItem(realm, client);
            }

            if (waitingQueue.size() + executingTasks.size() >= 2) {
                return;
            }

            items = realm.where(UploadRecord.class).equalTo("status", STATUS.WAIT.ordinal()).sort("timestamp",
                    Sort.DESCENDING).findAll();
            for (UploadRecord client : items) {
                if (waitingQueue.size() + executingTasks.size() >= 2) {
                    break;
                }
                startItem(realm, client);
            }
        } catch (Throwable th) {
            BaseLog.d("Realm.Transaction.OnError(RemoteRepositoryUp)-deleteOldItem: " + th);
        } finally {
            RealmUtils.cancelTransactionQuietly(realm);
        }
    }

    /**
     * markStarted runs inside the lock right after construction, so the instance that is returned
     * always has started set to true.
     */
    public static RemoteUploadManager getInstance() {
        synchronized (RemoteUploadManager.class) {
            if (instance == null) {
                synchronized (RemoteUploadManager.class) {
                    if (instance == null) {
                        instance = new RemoteUploadManager();
                        instance.markStarted();
                    }
                }
            }

            return instance;
        }
    }

    /**
     * The lock is taken separately for running and for queued tasks. A task that moves from the
     * queue to a worker between the two passes can be missed.
     */
    private void interruptByKey(final String messageId, final String directory, final String fileName) {
        synchronized (lock) {
            for (Runnable item : executingTasks) {
                interruptMatchingTask(item, messageId, directory, fileName);
            }
        }

        synchronized (lock) {
            for (Runnable item : waitingQueue) {
                interruptMatchingTask(item, messageId, directory, fileName);
            }
        }
    }

    private void interruptAll() {
        synchronized (lock) {
            for (Runnable item : executingTasks) {
                interruptTask(item);
            }
        }

        synchronized (lock) {
            for (Runnable item : waitingQueue) {
                interruptTask(item);
            }
        }
    }

    /**
     * Finds the record by the same three keys used when the task was configured. A CANCEL record
     * is only overwritten by COMPLETE. The current record, changed or not, is always reported
     * through sendRecordStatus.
     */
    private void updateStatus(DownloadTask task, STATUS status) {
        final int errorCode = task.getResultCode();
        final int currentNetworkStatus = StatusConfig.getNetworkStatus();
        Realm realm = Realm.getDefaultInstance();
        try {
            UploadRecord item = realm.where(UploadRecord.class).equalTo("messageId", task.getFileName())
                    .equalTo("directory", task.getRepositoryId()).equalTo("fileName", task.getBucket()).findFirst();
            if (item != null && item.isValid()) {
                if (item.getStatus() != STATUS.CANCEL.ordinal() || status == STATUS.COMPLETE) {
                    realm.beginTransaction();

                    if (task.getSavePath() != null && item.getSavePath() == null) {
                        item.setSavePath(task.getSavePath());
                    }

                    // Network-related failures go back to the waiting state so they can be retried
                    if (status == STATUS.FAIL
                            && (NetworkChangeReceiver.isNetworkBlocked() || NetworkChangeReceiver
                            .isNetworkChanging())) {
                        // 1006 is retried only when the record is already WAIT, which happens
                        // after pauseUploads has moved it back from PROGRESS.
                        if (errorCode == 900
                                || errorCode == 901
                                || (errorCode == 1006 && item.getStatus()
                                == STATUS.WAIT.ordinal())) {
                            status = STATUS.WAIT;
                            item.setNetworkStatus(currentNetworkStatus);
                            item.setType(task.getType());
                        }
                    }

                    if (status == STATUS.FAIL) {
                        item.setErrorCode(errorCode);
                    } else {
                        // Transfer details are copied only from a record still in PROGRESS. A
                        // record moved back to WAIT keeps its earlier values.
                        if (item.getStatus() == STATUS.PROGRESS.ordinal()) {
                            item.setFileSize(task.getTotalSize());
                            item.setChunkCount(task.getChunkCount());
                            item.setChunkByteSize(task.getChunkByteSize());
                            item.setCurrentChunk(task.getCurrentChunk());
                        }
                    }

                    item.setStatus(status.ordinal());
                    realm.commitTransaction();
                }

                repository.sendRecordStatus(item);
            }
        } catch (Throwable e) {
            BaseLog.d("Realm.Transaction.OnError(RemoteRepositoryUp)-changeStatus: " + e);
        } finally {
            RealmUtils.cancelTransactionQuietly(realm);
            scheduleNotificationRefresh();
        }
    }

    /**
     * Ignored when pendingCount shows nothing pending. Otherwise the request is passed to the
     * worker's cancelUpload on the caller's thread.
     */
    public void enqueueRequest(String repositoryId, String remotePrefix,
                               List<FileRepositoryUploadRequestFileInfo> items, String messageId) {
        if (pendingCount == 0) {
            return;
        }

        repository.cancelUpload(repositoryId, remotePrefix, items, messageId);
    }

    public void deleteRequests(String messageId, String ds, String fn) {
        repository.requestStatus(messageId, ds, fn);
    }

    /**
     * msgId should be 1 (progress), 2 (complete) or 6 (fail). Other codes go to the default
     * Handler behaviour.
     */
    public void sendTaskMessage(DownloadTask task, int msgId) {
        handler.obtainMessage(msgId, task).sendToTarget();
    }

    public boolean hasActiveUploads() {
        synchronized (lock) {
            return pendingCount > 0;
        }
    }

    @Override
    public boolean cancelItem(String messageId, String directory, String fileName) {
        interruptByKey(messageId, directory, fileName);

        boolean cancelled = false;
        Realm realm = Realm.getDefaultInstance();
        try {
            UploadRecord item = realm.where(UploadRecord.class).equalTo("messageId", messageId)
                    .equalTo("directory", directory).equalTo("fileName", fileName).findFirst();
            if (item != null && item.isValid()) {
                if (item.getStatus() == STATUS.WAIT.ordinal()
                        || item.getStatus() == STATUS.PROGRESS.ordinal()) {
                    realm.beginTransaction();
                    item.setStatus(STATUS.CANCEL.ordinal());
                    item.setNetworkStatus(NETWORK_STATUS.CONNECTED.ordinal());
                    realm.commitTransaction();
                    cancelled = true;
                }
            }
        } catch (Throwable e) {
            BaseLog.d("Realm.Transaction.OnError(RemoteRepositoryUp)-cancel3: " + e);
        } finally {
            RealmUtils.cancelTransactionQuietly(realm);
            scheduleNotificationRefresh();
        }

        return cancelled;
    }

    @Override
    public boolean cancel(String messageId) {
        interruptByKey(messageId, null, null);

        boolean cancelled = false;
        Realm realm = Realm.getDefaultInstance();
        try {
            RealmResults<UploadRecord> items = realm.where(UploadRecord.class).equalTo("messageId", messageId).findAll()
                    .where().equalTo("status", STATUS.WAIT.ordinal()).or()
                    .equalTo("status", STATUS.PROGRESS.ordinal()).findAll();
            if (items.isValid()) {
                boolean hasItems = !items.isEmpty();
                realm.beginTransaction();
                for (UploadRecord item : items) {
                    item.setStatus(STATUS.CANCEL.ordinal());
                    item.setNetworkStatus(NETWORK_STATUS.CONNECTED.ordinal());
                }
                realm.commitTransaction();
                cancelled = hasItems;
            }
        } catch (Throwable e) {
            BaseLog.d("Realm.Transaction.OnError(RemoteRepositoryUp)-cancel1: " + e);
        } finally {
            RealmUtils.cancelTransactionQuietly(realm);
        }

        return cancelled;
    }

    public void enqueueUpload(String repositoryId, String remotePrefix,
                              List<FileRepositoryUploadRequestFileInfo> files, int priority, long timestamp) {
        // remotePrefix is passed as the messageId of the stored records. All work happens later on
        // the handler thread.
        handler.post(() -> storeAndExecute(files, remotePrefix, repositoryId, priority, timestamp));
    }

    @Override
    public void scheduleNotificationRefresh() {
        // Each call posts its own delayed refresh, and calls are not merged. pendingCount updates
        // 300 ms later.
        handler.postDelayed(this::refreshNotification, 300);
    }

    @Override
    public void fireCompletedChunk(int uploadType, String deviceId, String messageId, String directory, String fileName, int chunkIndex, long fileIndex) {
        RemoteMessageResponseManager.getInstance().queueRepositoryUploadProgress(deviceId, messageId, directory, fileName, chunkIndex, fileIndex);
    }

    @Override
    public void fireProgressEvent(String type, String ds, String fn, float ratio) {

    }

    @Override
    public void handleNetworkChangedOrSettingChanged() {
        haltUploads();
        if (NetworkChangeReceiver.isNetworkBlocked()) {
            scheduleNetworkPause();
        } else {
            scheduleNetworkResume();
        }
    }

    @Override
    protected void onNetworkTimeout() {
        handler.post(this::notifyPendingItems);
    }

    @Override
    public void stopAll() {
        postCancelAll(false, false);
    }

    /**
     * Parameters come in the opposite order to cancelAllUploads, and the lambda swaps them back.
     */
    public void postCancelAll(boolean isDeleteDB, boolean isTimeout) {
        handler.post(() -> cancelAllUploads(isTimeout, isDeleteDB));
    }
}
