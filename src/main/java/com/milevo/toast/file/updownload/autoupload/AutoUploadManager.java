/*
 * Uploads media files from watched local folders to one server folder, one file at a time. Public
 * methods post their work onto a background HandlerThread, which owns the Realm reads and writes,
 * the counters and the choice of the next file, while a single-thread executor runs the upload
 * workers. tryStartNextUpload first makes sure the server folder id is known, by looking the
 * folder up by name or creating it and then re-posting itself. It then counts the run's total,
 * picks the next path from queued AutoUploadFile records or a MediaStore scan, and enqueues it.
 * Status messages sent through sendTaskMessage reach onTaskFinished, which updates records and
 * counters and then either chains the next upload or resets and stops the service.
 */
package com.milevo.toast.file.updownload.autoupload;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.Process;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.NonNull;

import com.milevo.toast.file.R;
import com.milevo.toast.file.application.AppApplication;
import com.milevo.toast.file.application.preferences.AppPreferences;
import com.milevo.toast.file.application.receiver.NetworkChangeReceiver;
import com.milevo.toast.file.application.service.ForegroundService;
import com.milevo.toast.file.common.file.PathUtils;
import com.milevo.toast.file.common.file.MediaStoreHelper;
import com.milevo.toast.file.common.util.RealmUtils;
import com.milevo.toast.file.common.util.IoUtils;
import com.milevo.toast.file.model.object.CheckName;
import com.milevo.toast.file.model.object.MetaObject;
import com.milevo.toast.file.network.ApiRequests;
import com.milevo.toast.file.network.DriveDeviceState;
import com.milevo.toast.file.network.JsonUtil;
import com.milevo.toast.file.network.error.ErrorClassifier;
import com.milevo.toast.file.updownload.StatusConfig.STATUS;
import com.milevo.toast.file.updownload.UpDownloadConfig;
import com.milevo.toast.file.updownload.event.autoupload.AutoUploadCountEvent;
import com.milevo.toast.file.updownload.event.autoupload.AutoUploadFolderUpdateEvent;
import com.milevo.toast.file.updownload.event.autoupload.AutoUploadStatusEvent;
import com.milevo.toast.file.updownload.model.AutoUploadFile;
import com.milevo.toast.file.updownload.model.AutoUploadFolder;
import com.milevo.toast.file.updownload.upload.BaseUploadRunnable;
import com.milevo.toast.file.updownload.upload.IUploadEventManager;
import com.pridalio.android.toastappbase.log.BaseLog;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RunnableFuture;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements IUploadEventManager, but both of its callbacks are empty; upload results arrive as
 * handler messages instead.
 */
public class AutoUploadManager implements IUploadEventManager {

    /**
     * Volatile so that the instance published in getInstance is seen fully built by other threads.
     */
    private static volatile AutoUploadManager instance;

    /**
     * Cleared after any failure in onTaskFinished and by some error codes in updateTaskStatus;
     * while false, a failed task does not chain another upload. resetCounters sets it back to
     * true.
     */
    private boolean canUpload;
    public final Context context;

    /**
     * Holds the runnable the executor is running: it is added in beforeExecute and removed in
     * afterExecute, so with one worker thread it has at most one entry.
     */
    private final LinkedBlockingQueue<Runnable> runningTasks;
    /**
     * The executor's own work queue, so its size is the number of uploads waiting to start;
     * tryStartNextUpload reads it to start work only when idle.
     */
    private final LinkedBlockingQueue<Runnable> pendingTasks;
    /**
     * Finished UploadTask objects, reset and reused by enqueueUpload before it allocates a new
     * one.
     */
    private final LinkedBlockingQueue<UploadTask> taskPool;

    private final ThreadPoolExecutor executor;
    private final Handler handler;
    /**
     * Guards the walks over runningTasks and pendingTasks in cancelQueuedTasks.
     */
    private final Object lock;

    /**
     * Id of the server folder that uploads go to; null means it must be looked up or created
     * before the next upload starts, and certain failure codes clear it.
     */
    private String serverFolderId;

    /**
     * Number of files to upload in the current run; -1 means not yet counted, and only that value
     * lets countTotalUploads compute it.
     */
    private long totalCount;
    /**
     * Position shown next to totalCount; it starts at 1 rather than 0 and rises with each
     * completed upload, never past totalCount.
     */
    private long completedCount;

    private AutoUploadManager() {
        canUpload = true;
        context = AppApplication.appContext;

        runningTasks = new LinkedBlockingQueue<>();
        pendingTasks = new LinkedBlockingQueue<>();
        taskPool = new LinkedBlockingQueue<>();

        // Core and maximum size of 1 make the uploads strictly sequential, in the order they were
        // queued in pendingTasks.
        executor = new ThreadPoolExecutor(1, 1, 0L, TimeUnit.SECONDS, pendingTasks) {

            @Override
            protected void afterExecute(Runnable runnable, Throwable t) {
                // Drops the runnable whether it finished normally or threw.
                removeRunningTask(runnable);
            }

            @Override
            protected void beforeExecute(Thread t, Runnable runnable) {
                runningTasks.add(runnable);
            }

            // Gives FutureTasks that the pool creates the toString of the wrapped runnable;
            // execute, which enqueueUpload uses, does not go through this method.
            @Override
            protected <T> RunnableFuture<T> newTaskFor(Runnable runnable, T value) {
                return new FutureTask<T>(runnable, value) {

                    @Override
                    @NonNull
                    public String toString() {
                        return runnable.toString();
                    }
                };
            }
        };

        // Background-priority looper thread; every message and posted block below runs on it one
        // at a time, which serializes work on the counters and Realm state.
        HandlerThread handlerThread = new HandlerThread(AutoUploadManager.class.getSimpleName(), Process.THREAD_PRIORITY_BACKGROUND);
        handlerThread.start();

        handler = new Handler(handlerThread.getLooper()) {

            @Override
            public void handleMessage(@NonNull Message message) {
                // The obj of each message is the UploadTask passed to sendTaskMessage.
                UploadTask uploadTask = (UploadTask)message.obj;

                switch (message.what) {
                    case 1:
                        // updateTaskStatus acts only on COMPLETE and FAIL, so a progress message
                        // changes no state.
                        updateTaskStatus(uploadTask, STATUS.PROGRESS);
                        break;
                    case 2:
                        onTaskFinished(uploadTask, STATUS.COMPLETE);
                        break;
                    case 6:
                        onTaskFinished(uploadTask, STATUS.FAIL);
                        break;
                    default:
                        super.handleMessage(message);
                }
            }
        };

        lock = new Object();

        // Starts from a clean state: counters reset, a count event posted and the service stopped.
        resetAndNotify();
    }

    /**
     * Interrupts and removes the queued work first, then resets the counters and stops the
     * service.
     */
    private void cancelAndReset() {
        cancelQueuedTasks();
        resetAndNotify();
    }

    private void checkAndUpload() {
        // A finished count of zero would otherwise block countTotalUploads, which only recounts at
        // -1.
        if (totalCount == 0) {
            resetCounters();
        }

        // Folder records whose path is no longer valid are dropped before the next file is picked.
        cleanAutoUploadFolders();
        tryStartNextUpload();
    }

    private void cancelAllUploads() {
        postCancelAllUploads();
    }

    private void recycleTask(UploadTask uploadTask) {
        // Reset before pooling, so the next init starts from a blank task.
        uploadTask.reset();
        taskPool.offer(uploadTask);
    }

    private void removeRunningTask(Runnable runnable) {
        runningTasks.remove(runnable);
    }

    private void scheduleUploadCheck() {
        postUploadCheck();
    }

    /**
     * Starts AutoUploadService in the foreground and passes the current count event as an extra.
     */
    private void startCountService(AutoUploadCountEvent event) {
        ForegroundService.startServiceInternal(
                context,
                AutoUploadService.class,
                false,
                null,
                null,
                new Pair<>("ARG_AUTO_UPLOAD_COUNT_EVENT", event));
    }

    /**
     * Stops AutoUploadService through ForegroundService; resetAndNotify calls it whenever a run
     * ends or is cancelled.
     */
    private void ensureServiceRunning() {
        ForegroundService.stopService(context, AutoUploadService.class, false);
    }

    private void resetAndNotify() {
        resetCounters();
        postCountEvent();

        ensureServiceRunning();
    }

    private void resetCounters() {
        // -1 marks the total as uncounted and 1 is the first position shown, so a run of three
        // files reports 1/3, 2/3 and then 3/3.
        totalCount = -1;
        completedCount = 1;
        canUpload = true;
    }

    /**
     * Interrupts and removes both the running worker and the waiting ones, walking each queue
     * under the lock.
     */
    private void cancelQueuedTasks() {
        synchronized (lock) {
            for (Runnable runnable : runningTasks) {
                cancelTask(runnable);
            }
        }

        synchronized (lock) {
            for (Runnable runnable : pendingTasks) {
                cancelTask(runnable);
            }
        }
    }

    /**
     * On COMPLETE, raises the folder's size watermark and deletes the file's queue record; on
     * FAIL, reacts to the error code; any other status does nothing.
     */
    private void updateTaskStatus(UploadTask uploadTask, STATUS status) {
        String srcPath = uploadTask.getSourcePath();

        String filePath = UpDownloadConfig.joinPath(srcPath, uploadTask.getFileName());

        if (status == STATUS.COMPLETE) {
            long fileLength = uploadTask.getFileLength();

            Realm realm = Realm.getDefaultInstance();

            try {
                AutoUploadFolder folder = realm.where(AutoUploadFolder.class).equalTo("folderPath", srcPath).findFirst();

                realm.beginTransaction();

                // The size only grows, and only for a valid record; findNextUploadPath later uses
                // it, together with the saved preference, as its lower bound.
                if (folder != null && folder.isValid() && fileLength > folder.getSize()) {
                    folder.setSize(fileLength);
                    folder.setHash(filePath);
                }

                realm.commitTransaction();

                // Runs after the commit because removeFileRecord opens its own transaction.
                removeFileRecord(realm, filePath);
            } catch (Throwable e) {
                BaseLog.w("Realm.Transaction.OnError(AutoUpload)-" + "changeStatus", e);
            } finally {
                RealmUtils.cancelTransactionQuietly(realm);
            }
        } else if (status == STATUS.FAIL) {
            // For a failed task, the progress field holds the error code.
            int errorCode = uploadTask.getProgress();

            // These errors reset the server folder id so that it is fetched again
            if (errorCode != 907 && errorCode != 908 && errorCode != 940 && (2001 > errorCode || errorCode > 2015)) {
                // 906 stops retries and tells listeners through an AutoUploadStatusEvent carrying
                // the code.
                if (errorCode == 906) {
                    canUpload = false;
                    if (EventBus.getDefault().hasSubscriberForEvent(AutoUploadStatusEvent.class)) {
                        EventBus.getDefault().post(new AutoUploadStatusEvent(status, errorCode));
                    }
                } else if ((errorCode == 916 || errorCode == 921) && !PathUtils.isPathValid(uploadTask.getSourcePath())) {
                    canUpload = false;
                    cleanAutoUploadFolders();
                }
            } else {
                serverFolderId = null;
            }

            // For 916 the file's queue record and its MediaStore entry are removed, then the
            // handler thread pauses for 3 seconds before it handles anything else.
            if (errorCode == 916) {
                Realm realm = Realm.getDefaultInstance();

                try {
                    removeFileRecord(realm, filePath);

                    MediaStoreHelper.deleteMediaContent(context, filePath);

                    Thread.sleep(3000L);
                } catch (Throwable e) {
                    BaseLog.w("Realm.Transaction.OnError(AutoUpload)-" + "changeStatus2", e);
                } finally {
                    RealmUtils.cancelTransactionQuietly(realm);
                }
            }
        }
    }

    /**
     * Looks up the configured folder name under the drive root; without a root id nothing happens
     * and serverFolderId stays null.
     */
    private void fetchAutoUploadFolder() {
        String rootObjectId = DriveDeviceState.getInstance().getRootObjectId();

        if (rootObjectId == null) {
            return;
        }

        String name = context.getString(R.string.auto_upload_folder_name);

        // The response handler either adopts the id of the existing folder or creates the folder.
        ApiRequests.checkName(
                rootObjectId,
                name,
                true,
                null,
                response -> onCheckNameResponse(rootObjectId, name, response),
                error -> BaseLog.d("checkFetchAutoUploadFolder error: " + ErrorClassifier.getErrorBody(error)));
    }

    /**
     * Deletes, in one transaction, every AutoUploadFolder record whose path is no longer valid.
     */
    private void cleanAutoUploadFolders() {
        Realm realm = Realm.getDefaultInstance();

        try {
            List<AutoUploadFolder> folders = realm.where(AutoUploadFolder.class).findAll();

            realm.beginTransaction();

            for (AutoUploadFolder folder : folders) {
                if (folder != null && folder.isValid() && !PathUtils.isPathValid(folder.getPath())) {
                    folder.deleteFromRealm();
                }
            }

            realm.commitTransaction();
        } catch (Throwable e) {
            BaseLog.w("Realm.Transaction.OnError(AutoUpload)-" + "cleanAutoUploadFolder", e);
        } finally {
            RealmUtils.cancelTransactionQuietly(realm);
        }
    }

    /**
     * Deletes the AutoUploadFile queue record whose filePath matches, if there is one, in its own
     * transaction, so the caller must not already be inside a transaction on this realm.
     */
    private void removeFileRecord(Realm realm, String filePath) {
        AutoUploadFile file = realm.where(AutoUploadFile.class).equalTo("filePath", filePath).findFirst();

        if (RealmUtils.isValidObject(file)) {
            realm.beginTransaction();

            file.deleteFromRealm();

            realm.commitTransaction();
        }
    }

    private void postUploadCheck() {
        // Queued rather than run directly, so the check happens on the handler thread.
        handler.post(() -> tryStartNextUpload());
    }

    /**
     * Starts at most one upload and returns true when a path was queued. It does nothing unless
     * uploads are allowed in preferences, cellular is not blocked and the executor is fully idle.
     */
    private boolean tryStartNextUpload() {
        if (AppPreferences.isCanAutoUpload()
                && !NetworkChangeReceiver.isCellularBlocked()
                && pendingTasks.size() + executor.getActiveCount() <= 0) {
            if (serverFolderId == null) {
                // The upload waits for the folder lookup, whose response posts another check.
                fetchAutoUploadFolder();
                return false;
            } else {
                // Counts only while the total is -1, so this counts once per run.
                countTotalUploads();

                Realm realm = Realm.getDefaultInstance();

                String nextPath = null;

                try {
                    // Files already queued in Realm come before any folder scan; the record's
                    // message id holds a local path, as written by findNextUploadPath.
                    AutoUploadFile uploadFile = realm.where(AutoUploadFile.class).findFirst();

                    if (RealmUtils.isValidObject(uploadFile)) {
                        nextPath = uploadFile.getMessageId();
                    }

                    List<AutoUploadFolder> folders = realm.where(AutoUploadFolder.class).findAll();

                    // Scanning stops at the first folder that yields a path, and only folders
                    // marked completed are scanned.
                    for (AutoUploadFolder folder : folders) {
                        if (nextPath != null) {
                            break;
                        }

                        if (folder.isCompleted()) {
                            nextPath = findNextUploadPath(realm, folder.getPath(), folder.getSize());
                        }
                    }
                } catch (Throwable e) {
                    BaseLog.w("Realm.Transaction.OnError(AutoUpload)-" + "executeIfSpare", e);
                } finally {
                    RealmUtils.cancelTransactionQuietly(realm);
                }

                // A null path means there is nothing to upload, and enqueueUpload ignores it.
                enqueueUpload(nextPath);

                return nextPath != null;
            }
        }

        return false;
    }

    /**
     * Builds an UploadTask for the file, reusing a pooled one when available, and hands its worker
     * to the executor.
     */
    private void enqueueUpload(String filePath) {
        if (filePath == null) {
            return;
        }

        String driveId = DriveDeviceState.getInstance().getDriveId();
        String parentDirectory = UpDownloadConfig.getParentPath(filePath);

        UploadTask uploadTask = taskPool.poll();

        if (uploadTask == null) {
            uploadTask = new UploadTask();
        }

        // The task gets the current serverFolderId string, so clearing the field later does not
        // change tasks already queued.
        uploadTask.init(
                serverFolderId,
                PathUtils.getUploadPath(filePath),
                parentDirectory,
                driveId);

        executor.execute(uploadTask.getWorker());
    }

    /**
     * Computes the run's total once: media files pending in each completed folder plus the queued
     * AutoUploadFile records. On an exception the total stays -1.
     */
    private void countTotalUploads() {
        if (totalCount > -1) {
            return;
        }

        Realm realm = Realm.getDefaultInstance();

        try {
            List<AutoUploadFolder> folders = realm.where(AutoUploadFolder.class).findAll();

            long count = 0;

            for (AutoUploadFolder folder : folders) {
                if (folder.isCompleted()) {
                    count += countShouldUpload(folder.getPath(), folder.getSize());
                }
            }

            // Example: two completed folders with 4 and 2 matching files plus 1 queued record give
            // a total of 7.
            totalCount = count + realm.where(AutoUploadFile.class).count();
        } catch (Throwable e) {
            BaseLog.w("Realm.Transaction.OnError(AutoUpload)-" + "findTotalCount", e);
        } finally {
            IoUtils.closeQuietly(realm);

            // The count event is posted even when counting failed; the service is started only for
            // a positive total.
            postCountEvent();

            if (totalCount > 0) {
                startCountService(new AutoUploadCountEvent(completedCount, totalCount));
            }
        }
    }

    /**
     * Both checks run inside the class lock, so at most one instance is ever created.
     */
    public static AutoUploadManager getInstance() {
        synchronized (AutoUploadManager.class) {
            if (instance == null) {
                synchronized (AutoUploadManager.class) {
                    if (instance == null) {
                        instance = new AutoUploadManager();
                    }
                }
            }

            return instance;
        }
    }

    /**
     * Returns the first file, by modification time, that the recent-media selection finds for this
     * folder, or null. When several files share that earliest second, all of them are queued as
     * AutoUploadFile records, so later rounds take them from Realm.
     */
    private String findNextUploadPath(@NonNull Realm realm, String path, long size) {
        if (!PathUtils.isPathValid(path)) {
            return null;
        }

        ArrayList<String> pathsToDelete = new ArrayList<>();

        Cursor cursor = null;

        try {
            // The bound is the later of the folder's size watermark and the saved last-modified
            // value, both in milliseconds; MediaStore dates are in seconds, hence the division.
            // Example: 5000 becomes 5, and a bound of 0 or less becomes -1.
            long baseTime = Math.max(size, AppPreferences.getLastModifiedFromAutoUpload());

            Uri uri = MediaStore.Files.getContentUri("external");
            String selection = AutoUploadConfig.getRecentMediaFileSelection();
            String slash = path + "/";

            // The folder prefix and its subfolder pattern are passed as the selection arguments,
            // together with the time bound.
            String[] args = AutoUploadConfig.getSelectionArgs(
                    slash + "%",
                    slash + "%/%",
                    String.valueOf(baseTime > 0 ? (baseTime / 1000) : -1));

            cursor = context.getContentResolver()
                    .query(uri, null, selection, args, MediaStore.MediaColumns.DATE_MODIFIED + " ASC");

            long targetTime = -1L;

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    // DATE_MODIFIED is in seconds, so it is scaled to milliseconds to compare with
                    // targetTime.
                    long time = cursor.getLong(cursor.getColumnIndex(MediaStore.MediaColumns.DATE_MODIFIED)) * 1000L;

                    // Rows come in ascending order, so the first row fixes targetTime and the loop
                    // keeps only rows with that same time. Example: times 100, 100 and 105 collect
                    // two paths and stop at 105.
                    if (time == targetTime || targetTime == -1L) {
                        String filePath = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DATA));

                        if (!TextUtils.isEmpty(filePath)) {
                            pathsToDelete.add(filePath);
                        }

                        targetTime = time;
                    } else {
                        break;
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            BaseLog.w("getNextLatestFilePath Exception: " + e);
        } finally {
            IoUtils.closeQuietly(cursor);
        }

        // A lone file is returned without a record; a tie is saved in full, including the returned
        // first path, so the rest are picked from Realm later.
        if (pathsToDelete.size() > 1) {
            realm.beginTransaction();

            for (String deletePath : pathsToDelete) {
                realm.createObject(AutoUploadFile.class).setMessageId(deletePath);
            }

            realm.commitTransaction();
        }

        return pathsToDelete.size() > 0 ? pathsToDelete.get(0) : null;
    }

    /**
     * Counts the same rows that findNextUploadPath would scan, using count(_id) as the projection;
     * returns 0 for an invalid path or on an error.
     */
    private long countShouldUpload(String path, long size) {
        if (!PathUtils.isPathValid(path)) {
            return 0;
        }

        Cursor cursor = null;

        long count = 0;

        try {
            long baseTime = Math.max(size, AppPreferences.getLastModifiedFromAutoUpload());

            String[] projection = {"count(_id)"};

            Uri uri = MediaStore.Files.getContentUri("external");
            String selection = AutoUploadConfig.getRecentMediaFileSelection();
            String slashPath = path + "/";

            String[] args = AutoUploadConfig.getSelectionArgs(
                    slashPath + "%",
                    slashPath + "%/%",
                    String.valueOf(baseTime > 0 ? (baseTime / 1000) : -1));

            cursor = context.getContentResolver()
                    .query(uri, projection, selection, args, MediaStore.MediaColumns.DATE_MODIFIED + " ASC");

            if (cursor != null && cursor.moveToFirst()) {
                count = cursor.getLong(0);
            }
        } catch (Exception e) {
            BaseLog.w("getShouldUploadCount Exception: " + e);
        } finally {
            IoUtils.closeQuietly(cursor);
        }

        return count;
    }

    /**
     * Handles a COMPLETE or FAIL message: records the result, returns the task to the pool,
     * advances the count, then either starts the next upload or ends the run.
     */
    private void onTaskFinished(UploadTask uploadTask, STATUS status) {
        updateTaskStatus(uploadTask, status);
        recycleTask(uploadTask);

        // The guard keeps the position from passing the total, so the last of three completions
        // leaves it at 3.
        if (status == STATUS.COMPLETE && completedCount < totalCount) {
            ++completedCount;
            postCountEvent();
        }

        // A success always tries the next file; a failure does so only while canUpload is still
        // true, and codes 906, 916 and 921 can clear it in updateTaskStatus.
        boolean isStarted = (status == STATUS.COMPLETE)
                || (canUpload && status == STATUS.FAIL)
                ? tryStartNextUpload() : false;

        // Any failure leaves canUpload false, so if the retried upload also fails the chain stops.
        // Example: fail and then fail again gives one retry and then a reset.
        canUpload = (status == STATUS.COMPLETE);

        // If nothing was started the run is over: counters reset, canUpload set back to true and
        // the service stopped.
        if (!isStarted) {
            resetAndNotify();
        }
    }

    /**
     * Interrupts the worker's thread if it has one and removes the worker from the executor queue;
     * the runnable must be a BaseUploadRunnable whose upload-methods object is an UploadTask.
     */
    private void cancelTask(Runnable runnable) {
        BaseUploadRunnable uploadRunnable = (BaseUploadRunnable)runnable;

        if (uploadRunnable == null) {
            return;
        }

        Thread thread = ((UploadTask) uploadRunnable.getTaskRunnableUploadMethods()).getThread();

        if (thread != null) {
            thread.interrupt();
        }

        executor.remove(uploadRunnable);
    }

    /**
     * A free name means the folder does not exist yet and must be created; otherwise the
     * conflicting object's id is used as the existing folder's id.
     */
    private void onCheckNameResponse(String parentId, String folderName, JSONObject response) {
        try {
            JSONArray resultsArray = response.getJSONObject("body").getJSONArray("results");

            // Only the first result is read.
            CheckName checkName = JsonUtil.fromJsonArray(resultsArray, CheckName.class).get(0);

            if (checkName.isAvailable()) {
                createServerFolder(parentId, folderName);
            } else {
                serverFolderId = checkName.getConflictObjectId();

                // Re-runs the upload check now that the id is known.
                postUploadCheck();
            }
        } catch (Exception e) {
            BaseLog.w("checkFetchAutoUploadFolder> Exception: " + e);
        }
    }

    /**
     * Creates the folder under parentId; the response sets serverFolderId.
     */
    private void createServerFolder(String parentId, String folderName) {
        ApiRequests.makeFolder(
                parentId,
                folderName,
                null,
                response -> onServerFolderResponse(response),
                error -> BaseLog.d("makeServerAutoUploadFolder error : " + ErrorClassifier.getErrorBody(error)));
    }

    /**
     * Takes the id from the first entry of body.dirs and re-runs the upload check.
     */
    private void onServerFolderResponse(JSONObject response) {
        try {
            JSONArray jsonArray = response.getJSONObject("body").getJSONArray("dirs");

            MetaObject metaObject = JsonUtil.fromJsonObject(jsonArray.getJSONObject(0), MetaObject.class);

            serverFolderId = metaObject.getObjectId();

            postUploadCheck();
        } catch (Exception e) {
            BaseLog.w("makeServerAutoUploadFolder> Exception : " + e);
        }
    }

    private void clearServerFolderId() {
        serverFolderId = null;
    }

    /**
     * On the handler thread, adds the folder record for the normalized path if it is missing and
     * sets its completed flag from isCheckAll; only completed folders are scanned for uploads.
     * fireEvent decides whether listeners get an AutoUploadFolderUpdateEvent.
     */
    public void setAutoUploadFolder(final String folderPath, final boolean isCheckAll, final boolean fireEvent) {
        handler.post(() -> {
            Realm realm = Realm.getDefaultInstance();

            try {
                String normPath = PathUtils.normalizePath(folderPath);

                AutoUploadFolder folder = realm
                        .where(AutoUploadFolder.class)
                        .equalTo("folderPath", normPath)
                        .findFirst();

                realm.beginTransaction();

                if (folder == null) {
                    folder = realm.createObject(AutoUploadFolder.class);
                    folder.setPath(normPath);
                }

                folder.setCompleted(isCheckAll);

                realm.commitTransaction();
            } catch (Throwable e) {
                BaseLog.w("Realm.Transaction.OnError(AutoUpload)-" + "makeAutoUploadFolder", e);
            } finally {
                RealmUtils.cancelTransactionQuietly(realm);

                if (fireEvent && EventBus.getDefault().hasSubscriberForEvent(AutoUploadFolderUpdateEvent.class)) {
                    EventBus.getDefault().post(new AutoUploadFolderUpdateEvent());
                }
            }
        });
    }

    /**
     * Does the same for each path, with one transaction per path; an exception stops the remaining
     * paths, but the update event is still posted.
     */
    public void setAutoUploadFolders(final List<String> paths, final boolean isCheckAll) {
        handler.post(() -> {
            Realm realm = Realm.getDefaultInstance();

            try {
                AutoUploadFolder folder;
                String currPath;

                for (String path : paths) {
                    currPath = PathUtils.normalizePath(path);

                    folder = realm
                            .where(AutoUploadFolder.class)
                            .equalTo("folderPath", currPath)
                            .findFirst();

                    realm.beginTransaction();

                    if (folder == null) {
                        folder = realm.createObject(AutoUploadFolder.class);
                        folder.setPath(currPath);
                    }

                    folder.setCompleted(isCheckAll);

                    realm.commitTransaction();
                }
            } catch (Throwable e) {
                BaseLog.w("Realm.Transaction.OnError(AutoUpload)-" + "makeAutoUploadFolders", e);
            } finally {
                RealmUtils.cancelTransactionQuietly(realm);

                if (EventBus.getDefault().hasSubscriberForEvent(AutoUploadFolderUpdateEvent.class)) {
                    EventBus.getDefault().post(new AutoUploadFolderUpdateEvent());
                }
            }
        });
    }

    public void requestCheckAndUpload() {
        handler.post(() -> checkAndUpload());
    }

    public void postCancelAllUploads() {
        handler.post(() -> cancelAndReset());
    }

    /**
     * Clears the completed flag on each completed folder for which AutoUploadConfig.hasMediaFiles
     * is true, which takes those folders out of upload scans and totals.
     */
    public void updateMediaTypeFolders() {
        handler.post(() -> {
            Realm realm = Realm.getDefaultInstance();

            try {
                List<AutoUploadFolder> folders = realm.where(AutoUploadFolder.class).findAll();

                realm.beginTransaction();

                for (AutoUploadFolder folder : folders) {
                    if (folder != null && folder.isValid() && folder.isCompleted()
                            && AutoUploadConfig.hasMediaFiles(folder.getPath())) {
                        folder.setCompleted(false);
                    }
                }

                realm.commitTransaction();
            } catch (Throwable e) {
                BaseLog.w("Realm.Transaction.OnError(AutoUpload)-" + "updateMediaType", e);
            } finally {
                RealmUtils.cancelTransactionQuietly(realm);

                if (EventBus.getDefault().hasSubscriberForEvent(AutoUploadFolderUpdateEvent.class)) {
                    EventBus.getDefault().post(new AutoUploadFolderUpdateEvent());
                }
            }
        });
    }

    /**
     * Posted so the id is cleared on the same thread that reads it; the next check looks it up
     * again.
     */
    public void clearServerFolder() {
        handler.post(() -> clearServerFolderId());
    }

    /**
     * Posts the completed and total counts only when there is a subscriber; the total can still be
     * -1 before counting.
     */
    public void postCountEvent() {
        if (EventBus.getDefault().hasSubscriberForEvent(AutoUploadCountEvent.class)) {
            EventBus.getDefault().post(new AutoUploadCountEvent(completedCount, totalCount));
        }
    }

    /**
     * Blocked cellular cancels all uploads and resets; otherwise a new upload check is queued.
     */
    public void onNetworkChanged() {
        if (NetworkChangeReceiver.isCellularBlocked()) {
            cancelAllUploads();
        } else {
            scheduleUploadCheck();
        }
    }

    /**
     * Empty, so progress callbacks change no state here.
     */
    @Override
    public void fireProgressEvent(String taskId, String sourcePath, String fileName, float progress) {

    }

    @Override
    public void fireCompletedChunk(int taskId, String sourcePath, String fileName, String objectId, String response, int error, long fileLength) {

    }

    /**
     * Codes 1, 2 and 6 map to progress, complete and fail in handleMessage; the default Handler
     * handling does nothing with any other code.
     */
    public void sendTaskMessage(UploadTask uploadTask, int message) {
        handler.obtainMessage(message, uploadTask).sendToTarget();
    }
}
