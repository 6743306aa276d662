/*
 * Runs remote file and device requests through a small worker pool, saving each one in Realm first
 * so it stays there until it finishes, is cancelled or expires. The public entry points post their
 * work to handler. submitRequest stores a request as WAIT. executeIfSpare then takes the newest
 * waiting records, turns each into a RemoteTask through initializeTask, marks it PROGRESS and
 * passes its runnable to executor. When a task ends, handleTask deletes its record, recycles the
 * task and calls executeIfSpare again, which stops the foreground service once nothing is waiting
 * or in progress. Cancellation interrupts matching tasks and deletes their records, and restart
 * clears temporary files and stale records.
 */
package com.milevo.toast.file.remote.dispatch;

import android.content.Context;

import androidx.annotation.NonNull;

import app.task.worker.PooledWorker;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.milevo.toast.file.R;
import com.milevo.toast.file.application.AppSession;
import com.milevo.toast.file.application.service.FileAsyncForegroundService;
import com.milevo.toast.file.application.service.ForegroundService;
import com.milevo.toast.file.common.file.TempStorageFolders;
import com.milevo.toast.file.common.util.IoUtils;
import com.milevo.toast.file.common.util.RealmUtils;
import com.milevo.toast.file.network.ApiRequests;
import com.milevo.toast.file.network.DriveDeviceState;
import com.milevo.toast.file.push.notification.NotificationHelper;
import com.milevo.toast.file.remote.RemoteConfig;
import com.milevo.toast.file.remote.RemoteMessageHelper;
import com.milevo.toast.file.remote.RemoteTask;
import com.milevo.toast.file.remote.storage.MessageRecord;
import com.milevo.toast.file.remote.model.compress.CompressRequest;
import com.milevo.toast.file.remote.model.compress.ExtractRequest;
import com.milevo.toast.file.remote.model.file.CopyOrMoveFileRequest;
import com.milevo.toast.file.remote.model.file.FileDeleteRequest;
import com.milevo.toast.file.remote.model.file.MakeFolderRequest;
import com.milevo.toast.file.remote.model.file.RenameRequest;
import com.milevo.toast.file.remote.model.filelist.FileListRequest;
import com.milevo.toast.file.remote.model.gather.GatherListRequest;
import com.milevo.toast.file.updownload.StatusConfig;
import com.pridalio.android.toastappbase.log.BaseLog;

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

/**
 * The Realm MessageRecord table is the source of truth for pending work, while the in-memory queue
 * only holds what is running now.
 */
public class RemoteTaskExecutor extends PooledWorker<RemoteTask> {

    private final Context context;

    private final Gson gson;

    /**
     * The order here is load-bearing: a type's position picks the title from the
     * file_async_notification string array. For example, DELETE_FILE_REQUEST is at position 3, so
     * it gets the fourth title. Reordering or inserting entries shifts every title after the
     * change.
     */
    private final List<RemoteConfig.TYPE> notificationTypes
            = new ArrayList<>(Arrays.asList(RemoteConfig.TYPE.RENAME_REQUEST,
            RemoteConfig.TYPE.MOVE_FILE_REQUEST,
            RemoteConfig.TYPE.COPY_FILE_REQUEST,
            RemoteConfig.TYPE.DELETE_FILE_REQUEST,
            RemoteConfig.TYPE.COMPRESS_FILE_REQUEST,
            RemoteConfig.TYPE.EXTRACT_FILE_REQUEST));

    public RemoteTaskExecutor(Context context) {

        // The 2 passed here matches the hard-coded limit of 2 queued-plus-active tasks checked in
        // executeIfSpare, so changing one without the other breaks that pairing.
        super(2, 2, "RemoteTaskExecutorDelivery");

        this.context = context;
        gson = new Gson();
    }

    private void showNotification(@NonNull RemoteConfig.TYPE type) {

        // Types outside the list, such as list, gather and device info requests, run without
        // starting the foreground service.
        if (!notificationTypes.contains(type)) {
            return;
        }
        int index = notificationTypes.indexOf(type);
        // Assumes the string array has at least as many entries as notificationTypes; a shorter
        // array throws ArrayIndexOutOfBoundsException here.
        String notificationTitle
                = context.getResources().getStringArray(R.array.file_async_notification)[index];

        ForegroundService.startServiceWithInfo(
                context,
                FileAsyncForegroundService.class,
                false,
                notificationTitle,
                null
        );
    }

    private void stopForegroundService() {

        // The stop is delayed and scheduled on handler, the same thread the other posted jobs run
        // on.
        ForegroundService.stopServiceDelayed(
                context,
                FileAsyncForegroundService.class,
                false,
                handler
        );
    }

    private void storeRequest(RemoteConfig.TYPE type, String messageId, String target, String data) {

        // If URL encoding fails, the raw data is stored unchanged, but initializeTask still
        // URL-decodes it later.
        String encodedPayload = data;
        if (data != null) {
            try {
                // The payload is URL-encoded before storage and decoded again in initializeTask,
                // so the two must use the same charset.
                encodedPayload = URLEncoder.encode(data, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                BaseLog.d("storeRequestForRemote> UnsupportedEncodingException: " + e);
            }
        }

        Realm realm = null;
        int recordingCount = 0;
        try {
            realm = Realm.getDefaultInstance();
            realm.beginTransaction();

            // Each call creates a new record, even when a record with the same message id already
            // exists.
            MessageRecord record = realm.createObject(MessageRecord.class);
            record.setKey(target);
            record.realmSet$messageId(messageId);
            record.realmSet$timestamp(System.currentTimeMillis());
            record.realmSet$payload(encodedPayload);
            record.realmSet$type(type.ordinal());
            // New records always start as WAIT; executeIfSpare only picks up WAIT records and
            // moves them to PROGRESS.
            record.realmSet$status(StatusConfig.STATUS.WAIT.ordinal());
            realm.commitTransaction();

            // The count is taken after the commit, so it includes the record just added; a count
            // of 1 means the table was empty before this request.
            recordingCount = (int) realm.where(MessageRecord.class).count();
        } catch (Throwable e) {
            BaseLog.d("Realm.Transaction.OnError(RemoteResponse)-storeRequestForRemote: " + e);
            BaseLog.d("Realm.Transaction.OnError(RemoteResponse)-storeRequestForRemote> payload: " + encodedPayload);
            // On failure the method returns without showing the connection notification, and the
            // finally block still runs first.
            return;
        } finally {
            RealmUtils.cancelTransactionQuietly(realm);
        }

        // The connection notification is shown only for the first pending record, and only when
        // the target is not the local device.
        if (recordingCount == 1 && !DriveDeviceState.getInstance().isLocalDevice(target)) {
            NotificationHelper.getInstance(context).showConnectionNotification();
        }
    }

    private void cancelRunnable(final Runnable runnable, final String target) {

        // Every runnable in the running set and the work queue is expected to be a
        // queue.RemoteTask wrapper; any other type makes this cast throw.
        final com.milevo.toast.file.remote.queue.RemoteTask remoteTask = (com.milevo.toast.file.remote.queue.RemoteTask) runnable;
        if (remoteTask == null) {
            return;
        }

        final RemoteTask convertedTask = (RemoteTask) remoteTask.getRequest();
        // File operation requests are never interrupted here, so copy, move and similar work runs
        // to completion even on cancel.
        if (RemoteConfig.isFileOperationRequest(convertedTask.getType())) {
            return;
        }

        // Tasks addressed to the local device are also left running.
        if (DriveDeviceState.getInstance().isLocalDevice(convertedTask.getFileId())) {
            return;
        }

        // A null target matches every remaining task, which is how removeAllRequests cancels
        // everything.
        if (target == null || target.equals(convertedTask.getFileId())) {
            Thread taskThread = convertedTask.getThread();
            if (taskThread != null) {
                taskThread.interrupt();
            }
            // The task thread is interrupted before removal, so a task that is already executing
            // gets a signal as well as being dropped from executor.
            executor.remove(remoteTask);
        }
    }

    private void executeIfSpare() {

        // Returns at once when both slots are taken, counting queued runnables plus active ones,
        // so at most 2 tasks are ever in flight from here.
        if (workQueue.size() + executor.getActiveCount() >= 2) {
            return;
        }

        boolean needToStopService = true;
        Realm realm = null;
        try {
            realm = Realm.getDefaultInstance();

            // Sorting by descending timestamp means the newest waiting request runs first, and
            // older ones wait for free slots.
            RealmResults<MessageRecord> realmRecords = realm.where(MessageRecord.class)
                    .equalTo("status", StatusConfig.STATUS.WAIT.ordinal())
                    .sort("timestamp", Sort.DESCENDING)
                    .findAll();
            // This is decided before the loop below moves records to PROGRESS. It is true only
            // when no record is WAIT or PROGRESS; in that case there is nothing to run and the
            // service is stopped in finally.
            needToStopService = RealmUtils.isNullOrEmpty(realm.where(MessageRecord.class)
                    .equalTo("status", StatusConfig.STATUS.WAIT.ordinal()).or()
                    .equalTo("status", StatusConfig.STATUS.PROGRESS.ordinal()).findAll());
            for (MessageRecord realmRecord : realmRecords) {
                // The slot check is repeated on each pass because every executeRequest call can
                // fill a slot.
                if (workQueue.size() + executor.getActiveCount() >= 2) {
                    break;
                } else {
                    // The type is read before executeRequest because that call may delete the
                    // record, after which its fields can no longer be read.
                    int recordType = realmRecord.realmGet$type();
                    executeRequest(realm, realmRecord);
                    // An invalid record means initializeTask rejected it and it was deleted, so no
                    // notification is shown for it.
                    if (realmRecord.isValid()) {
                        showNotification(RemoteConfig.TYPE.values()[recordType]);
                    }
                }
            }
        } catch (Throwable e) {
            BaseLog.d("Realm.Transaction.OnError(RemoteResponse)-executeIfSpareForRemote: " + e);
            // The finally block still runs after this return, so an exception thrown before
            // needToStopService is assigned leaves it true and stops the service.
            return;
        } finally {
            RealmUtils.cancelTransactionQuietly(realm);
            if (needToStopService) {
                stopForegroundService();
            }
        }
    }

    private void executeRequest(Realm realm, MessageRecord realmRecord) {

        // Runs inside executeIfSpare's open Realm, which is passed in so the record can be updated
        // in place.
        RemoteTask remoteTask = initializeTask(realmRecord);
        if (remoteTask != null) {
            realm.beginTransaction();
            // The record is marked PROGRESS before execute, so a later executeIfSpare pass cannot
            // pick the same WAIT record twice.
            realmRecord.realmSet$status(StatusConfig.STATUS.PROGRESS.ordinal());
            realm.commitTransaction();
            executor.execute(remoteTask.getRunnable());
        } else {
            realm.beginTransaction();
            // A payload that cannot be turned into a task is deleted instead of being kept as
            // WAIT, otherwise it would be retried on every pass.
            realmRecord.deleteFromRealm();
            realm.commitTransaction();
        }
    }

    private RemoteTask initializeTask(MessageRecord realmRecord) {

        // Task objects are reused from recycledTasks, which handleTask fills through recycleTask,
        // and a new one is created only when the pool is empty.
        RemoteTask remoteTask = recycledTasks.poll();
        if (remoteTask == null) {
            remoteTask = new RemoteTask(this);
        }
        String payload = realmRecord.realmGet$payload();
        try {
            String decodedPayload = null;
            if (payload != null) {
                // A null payload stays null; Gson then returns null for it, so every branch that
                // parses JSON rejects it.
                decodedPayload = URLDecoder.decode(payload, "UTF-8");
            }

            // The branch is chosen by comparing the stored ordinal with TYPE constants, so the
            // order of the TYPE enum must not change while records saved with old ordinals still
            // exist.
            if (realmRecord.realmGet$type() == RemoteConfig.TYPE.FILE_LIST_REQUEST.ordinal() ||
                    realmRecord.realmGet$type() == RemoteConfig.TYPE.DOWNLOAD_FOLDER_FILE_LIST_REQUEST.ordinal()) {

                FileListRequest request = gson.fromJson(decodedPayload, new TypeToken<FileListRequest>() {
                }.getType());
                // A missing or incomplete request makes this method return null, and
                // executeRequest then deletes the record.
                if (request == null || !request.hasRequiredData()) {
                    return null;
                }

                remoteTask.setRequest(
                        RemoteConfig.TYPE.values()[realmRecord.realmGet$type()],
                        realmRecord.getKey(),
                        realmRecord.realmGet$messageId(),
                        request.getDirectory(),
                        request.getOffset(),
                        request.getLimit(),
                        request.getOrder(),
                        request.getNextPageToken(),
                        request.getOnlyFolder(),
                        null,
                        null,
                        null,
                        false,
                        true,
                        false,
                        null
                );
            } else if (realmRecord.realmGet$type() == RemoteConfig.TYPE.IMAGE_GATHER_REQUEST.ordinal() ||
                    realmRecord.realmGet$type() == RemoteConfig.TYPE.VIDEO_GATHER_REQUEST.ordinal() ||
                    realmRecord.realmGet$type() == RemoteConfig.TYPE.AUDIO_GATHER_REQUEST.ordinal() ||
                    realmRecord.realmGet$type() == RemoteConfig.TYPE.DOCUMENT_GATHER_REQUEST.ordinal() ||
                    realmRecord.realmGet$type() == RemoteConfig.TYPE.APK_GATHER_REQUEST.ordinal() ||
                    realmRecord.realmGet$type() == RemoteConfig.TYPE.RECENT_GATHER_REQUEST.ordinal()) {

                GatherListRequest request = gson.fromJson(decodedPayload, new TypeToken<GatherListRequest>() {
                }.getType());
                // Gather requests are only checked for null, not for required data, and they carry
                // no directory.
                if (request == null) {
                    return null;
                }

                remoteTask.setRequest(
                        RemoteConfig.TYPE.values()[realmRecord.realmGet$type()],
                        realmRecord.getKey(),
                        realmRecord.realmGet$messageId(),
                        null,
                        request.getOffset(),
                        request.getLimit(),
                        request.getOrder(),
                        request.getNextPageToken(),
                        false,
                        null,
                        null,
                        null,
                        false,
                        true,
                        false,
                        request.getDocumentType()
                );
            } else if (realmRecord.realmGet$type() == RemoteConfig.TYPE.DEVICE_SUMMARY_REQUEST.ordinal() ||
                    realmRecord.realmGet$type() == RemoteConfig.TYPE.DEVICE_INFO_REQUEST.ordinal()) {

                // Device summary and info requests ignore the payload entirely; -1 fills the
                // offset and limit positions.
                remoteTask.setRequest(
                        RemoteConfig.TYPE.values()[realmRecord.realmGet$type()],
                        realmRecord.getKey(),
                        realmRecord.realmGet$messageId(),
                        null,
                        -1,
                        -1,
                        null,
                        null,
                        false,
                        null,
                        null,
                        null,
                        false,
                        true,
                        false,
                        null
                );
            } else if (realmRecord.realmGet$type() == RemoteConfig.TYPE.DELETE_FILE_REQUEST.ordinal()) {

                FileDeleteRequest request = gson.fromJson(decodedPayload, new TypeToken<FileDeleteRequest>() {
                }.getType());
                if (request == null || !request.hasRequiredData()) {
                    return null;
                }

                // A missing onlyFile value is treated as false rather than unboxed, which would
                // throw on null.
                boolean onlyFile = (request.getOnlyFile() != null && request.getOnlyFile());
                remoteTask.setRequest(
                        RemoteConfig.TYPE.values()[realmRecord.realmGet$type()],
                        realmRecord.getKey(),
                        realmRecord.realmGet$messageId(),
                        null,
                        -1,
                        -1,
                        null,
                        null,
                        false,
                        request.getFileList(),
                        null,
                        null,
                        false,
                        true,
                        onlyFile,
                        null
                );
            } else if (realmRecord.realmGet$type() == RemoteConfig.TYPE.MAKE_DIR_REQUEST.ordinal()) {

                MakeFolderRequest request = gson.fromJson(decodedPayload, new TypeToken<MakeFolderRequest>() {
                }.getType());
                if (request == null || !request.hasRequiredData()) {
                    return null;
                }

                remoteTask.setRequest(
                        RemoteConfig.TYPE.values()[realmRecord.realmGet$type()],
                        realmRecord.getKey(),
                        realmRecord.realmGet$messageId(),
                        request.getDirectory(),
                        -1,
                        -1,
                        null,
                        null,
                        false,
                        null,
                        request.getObjectName(),
                        null,
                        request.getAutoRename(),
                        request.getShowToast(),
                        false,
                        null
                );
            } else if (realmRecord.realmGet$type() == RemoteConfig.TYPE.RENAME_REQUEST.ordinal()) {

                RenameRequest request = gson.fromJson(decodedPayload, new TypeToken<RenameRequest>() {
                }.getType());
                if (request == null || !request.hasRequiredData()) {
                    return null;
                }

                remoteTask.setRequest(
                        RemoteConfig.TYPE.values()[realmRecord.realmGet$type()],
                        realmRecord.getKey(),
                        realmRecord.realmGet$messageId(),
                        request.getDirectory(),
                        -1,
                        -1,
                        null,
                        null,
                        false,
                        null,
                        request.getObjectName(),
                        request.getName(),
                        request.getAutoRename(),
                        true,
                        false,
                        null
                );
            } else if (realmRecord.realmGet$type() == RemoteConfig.TYPE.COPY_FILE_REQUEST.ordinal() ||
                    realmRecord.realmGet$type() == RemoteConfig.TYPE.MOVE_FILE_REQUEST.ordinal()) {

                CopyOrMoveFileRequest request = gson.fromJson(decodedPayload, new TypeToken<CopyOrMoveFileRequest>() {
                }.getType());
                if (request == null || !request.hasRequiredData()) {
                    return null;
                }

                // Copy and move share one branch; the stored TYPE ordinal is what tells them
                // apart.
                remoteTask.setRequest(
                        RemoteConfig.TYPE.values()[realmRecord.realmGet$type()],
                        realmRecord.getKey(),
                        realmRecord.realmGet$messageId(),
                        request.getDestination(),
                        -1,
                        -1,
                        null,
                        null,
                        false,
                        request.getFileList(),
                        null,
                        null,
                        true,
                        true,
                        false,
                        null
                );
            } else if (realmRecord.realmGet$type() == RemoteConfig.TYPE.COMPRESS_FILE_REQUEST.ordinal()) {

                CompressRequest request = gson.fromJson(decodedPayload, new TypeToken<CompressRequest>() {
                }.getType());
                if (request == null || !request.hasRequiredData()) {
                    return null;
                }

                remoteTask.setRequest(
                        RemoteConfig.TYPE.values()[realmRecord.realmGet$type()],
                        realmRecord.getKey(),
                        realmRecord.realmGet$messageId(),
                        request.getDestination(),
                        -1,
                        -1,
                        null,
                        null,
                        false,
                        request.getFileList(),
                        null,
                        null,
                        true,
                        true,
                        false,
                        null
                );
            } else if (realmRecord.realmGet$type() == RemoteConfig.TYPE.EXTRACT_FILE_REQUEST.ordinal()) {

                ExtractRequest request = gson.fromJson(decodedPayload, new TypeToken<ExtractRequest>() {
                }.getType());
                if (request == null || !request.hasRequiredData()) {
                    return null;
                }

                // Extraction is the only branch that uses setBasicRequest; the parsed
                // ExtractRequest is attached whole as the tag instead of being split into
                // setRequest arguments.
                remoteTask.setBasicRequest(
                        RemoteConfig.TYPE.values()[realmRecord.realmGet$type()],
                        realmRecord.getKey(),
                        realmRecord.realmGet$messageId()
                );
                remoteTask.setTag(request);
            } else {
                // Any type not handled above yields null, and the record is discarded.
                return null;
            }
        } catch (UnsupportedEncodingException e) {
            BaseLog.d("getInitializedRemoteTask> UnsupportedEncodingException: " + e);
            return null;
        } catch (Exception e) {
            BaseLog.d("getInitializedRemoteTask> Exception: " + e);
            return null;
        }

        return remoteTask;
    }

    private void removeDeviceRequests(String target) {

        // step 1. if task is running on worker thread, remove from queue
        synchronized (lock) {
            // Both the running set and the waiting queue are walked under lock, so the collections
            // cannot change while tasks are being cancelled.
            for (final Runnable runnable : runningTasks) {
                cancelRunnable(runnable, target);
            }
            for (final Runnable runnable : workQueue) {
                cancelRunnable(runnable, target);
            }
        }

        // step 2. check pending requests of target at the storage. if target requests exist, remove it
        int remainingCount = 0;
        // Unlike the other methods, the Realm instance is opened outside the try, so a failure to
        // open it is not caught here.
        Realm realm = Realm.getDefaultInstance();
        try {
            realm.beginTransaction();
            realm.where(MessageRecord.class)
                    .equalTo("deviceId", target)
                    .findAll().deleteAllFromRealm();
            realm.commitTransaction();

            remainingCount = (int) realm.where(MessageRecord.class).count();
        } catch (Throwable e) {
            BaseLog.d("Realm.Transaction.OnError(RemoteResponse)-cancel: " + e);
        } finally {
            RealmUtils.cancelTransactionQuietly(realm);
        }

        // The remaining count covers every device; if the delete fails, the count stays 0 and the
        // notification is still cancelled.
        if (remainingCount == 0) {
            NotificationHelper.getInstance(context).cancelConnectionNotification();
        }

        // Cancelling frees slots, so waiting requests for other devices are started straight away.
        executeIfSpare();
    }

    private void removeAllRequests() {

        // step 1. if task is running on worker thread, remove from queue
        synchronized (lock) {
            for (final Runnable runnable : runningTasks) {
                cancelRunnable(runnable, null);
            }
            for (final Runnable runnable : workQueue) {
                cancelRunnable(runnable, null);
            }
        }

        // step 2. remove message info from storage(realm)
        Realm realm = Realm.getDefaultInstance();
        try {
            realm.beginTransaction();
            // Records for the current device id are kept, and only other devices' records are
            // deleted; with no current id, the whole table is cleared.
            if (AppSession.getCurrentDeviceId() != null) {
                realm.where(MessageRecord.class)
                        .notEqualTo("deviceId", AppSession.getCurrentDeviceId())
                        .findAll().deleteAllFromRealm();
            } else {
                realm.delete(MessageRecord.class);
            }
            realm.commitTransaction();
        } catch (Throwable e) {
            BaseLog.d("Realm.Transaction.OnError(RemoteResponse)-cancelAll: " + e);
        } finally {
            RealmUtils.cancelTransactionQuietly(realm);
            // The remote notifications are cancelled even when the delete failed, because this
            // runs in finally.
            NotificationHelper.getInstance(context).cancelRemoteNotifications();
        }
    }

    private void storeAndExecute(String type, String messageId, String target, String data) {

        // TYPE.valueOf throws for a name that is not a TYPE constant, before anything is stored or
        // executed.
        storeRequest(RemoteConfig.TYPE.valueOf(type), messageId, target, data);
        executeIfSpare();
    }

    private void reportRequestStatus(String type, String data, String target, String messageId) {

        RemoteConfig.TYPE requestType = RemoteConfig.TYPE.valueOf(type);
        // The reply reports whether a stored record still carries the message id found inside
        // data, which may differ from the messageId argument used to address the reply.
        boolean isMessageIdExisted = false;
        Integer errorCode = null;
        Realm realm = null;
        try {
            JSONObject jsonObject = new JSONObject(data);
            if (jsonObject.has("messageId")) {
                String checkedMessageId = jsonObject.getString("messageId");

                realm = Realm.getDefaultInstance();
                if (realm.where(MessageRecord.class).equalTo("messageId", checkedMessageId).findFirst() != null) {
                    isMessageIdExisted = true;
                }
                if (!isMessageIdExisted) {
                    // no stored request with this message id
                    errorCode = -1;
                }
            } else {
                // message id missing from the data
                errorCode = 933;
            }
        } catch (Throwable e) {
            BaseLog.d("Realm.Transaction.OnError(RemoteResponse)-handleRequestCopyOrMoveStatus: " + e);
            // data could not be parsed or queried
            errorCode = 921;
        } finally {
            IoUtils.cancelTransactionQuietly(realm);
            // A response is sent on every path from finally: with isMessageIdExisted true and a
            // null error code when found, or with one of the error codes set above. Both callbacks
            // ignore the outcome.
            ApiRequests.sendMessage(
                    RemoteMessageHelper.buildStringResponse(
                            gson,
                            target,
                            messageId,
                            requestType,
                            isMessageIdExisted,
                            errorCode,
                            null
                    ),
                    response -> {}, error -> {}
            );
        }
    }

    private void restartRequests() {

        // step 1. if remaining file exists, remove it
        TempStorageFolders.deleteTempFiles(context);

        Realm realm = null;
        try {
            realm = Realm.getDefaultInstance();

            // The cutoff is 3 * 60 * 1000 = 180000 ms before now. For example, with now at
            // 1000000, records stamped below 820000 are deleted.
            final long timestamp = System.currentTimeMillis();
            realm.beginTransaction();

            // step 2. remove 3 minutes ago requests
            realm.where(MessageRecord.class)
                    .lessThan("timestamp", timestamp - 3 * 60 * 1000)
                    .findAll().deleteAllFromRealm();

            // Records that are still PROGRESS and newer than the cutoff are kept but not
            // restarted, because executeIfSpare only runs WAIT records.
            realm.commitTransaction();
        } catch (Throwable e) {
            BaseLog.d("Realm.Transaction.OnError(RemoteResponse)-restart: " + e);
        } finally {
            // executeIfSpare runs from finally, so waiting requests restart even when the cleanup
            // failed.
            RealmUtils.cancelTransactionQuietly(realm);

            // step 3. restart request operation
            executeIfSpare();
        }
    }

    public void cancelForDevice(String target) {

        // Posting to handler lets the caller return at once, and the removal runs in order with
        // the other posted jobs.
        handler.post(() -> removeDeviceRequests(target));
    }

    public void cancelAll() {

        handler.post(() -> removeAllRequests());
    }

    @Override
    protected void handleTask(int priority, RemoteTask remoteTask) {

        // Only priorities 0 and 1 count as task completion; any other value leaves the record, the
        // task and the free slot untouched.
        if (priority != 0 && priority != 1) {
            return;
        }

        Realm realm = Realm.getDefaultInstance();
        try {
            realm.beginTransaction();
            // The finished task's fileId and path are matched against the record's deviceId and
            // messageId to find the record to delete.
            realm.where(MessageRecord.class)
                    .equalTo("deviceId", remoteTask.getFileId())
                    .equalTo("messageId", remoteTask.getPath())
                    .findAll().deleteAllFromRealm();
            realm.commitTransaction();
        } catch (Throwable e) {
            BaseLog.d("Realm.Transaction.OnError(RemoteResponse)-handleRemoteEnd: " + e);
        } finally {
            RealmUtils.cancelTransactionQuietly(realm);
        }

        // The task goes back to the pool only after its record is gone, and executeIfSpare then
        // fills the freed slot.
        recycleTask(remoteTask);
        executeIfSpare();
    }

    public void submitRequest(String messageId, String target, String data, String type) {

        // The arguments are reordered to match storeAndExecute's parameter order.
        handler.post(() -> storeAndExecute(type, messageId, target, data));
    }

    public void submitStatusRequest(String messageId, String target, String data, String type) {

        // Status queries go through the same handler as submissions, so they run only after
        // earlier posted requests have been stored.
        handler.post(() -> reportRequestStatus(type, data, target, messageId));
    }

    public void restart() {

        // The restart cleanup and re-execution run as one posted job.
        handler.post(() -> restartRequests());
    }
}
