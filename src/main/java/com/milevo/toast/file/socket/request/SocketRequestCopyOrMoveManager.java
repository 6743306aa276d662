/*
 * Queues socket copy and move requests in Realm and runs them on a two-thread pool. handleRequest
 * posts to one background handler thread. There the request is stored as WAIT and executeIfSpare
 * moves waiting records to PROGRESS, decodes each payload into a job task and submits the task's
 * runnable. Job tasks report state through handleState back to the same thread, which updates the
 * record's status, recycles the task and tries to start more work. A foreground service is started
 * for each job and stopped when nothing is waiting or in progress.
 */
package com.milevo.toast.file.socket.request;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.Process;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.milevo.toast.file.R;
import com.milevo.toast.file.application.BaseManager;
import com.milevo.toast.file.application.service.FileAsyncForegroundService;
import com.milevo.toast.file.application.service.ForegroundService;
import com.milevo.toast.file.common.util.RealmUtils;
import com.milevo.toast.file.socket.model.SocketCopyOrMoveFileRequest;
import com.milevo.toast.file.socket.model.realmobject.SocketStorageRequest;
import com.milevo.toast.file.updownload.StatusConfig;
import com.pridalio.android.toastappbase.log.BaseLog;

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class SocketRequestCopyOrMoveManager extends BaseManager {

    /**
     * Single shared manager, created lazily by getInstance.
     */
    private static volatile SocketRequestCopyOrMoveManager instance = null;

    /**
     * Backing queue of the pool; its size plus the active thread count is how executeIfSpare
     * measures free slots.
     */
    private final LinkedBlockingQueue<Runnable> workQueue;
    /**
     * Recycled job tasks: getSocketJobTask polls from it and recycleTask refills it, so task
     * objects and their runnables are reused.
     */
    private final LinkedBlockingQueue<SocketStorageJobTask> taskQueue;
    private final ThreadPoolExecutor threadPoolExecutor;
    private final Handler workerHandler;
    private final Gson gson;

    public SocketRequestCopyOrMoveManager() {

        workQueue = new LinkedBlockingQueue<>();
        taskQueue = new LinkedBlockingQueue<>();
        // Core and maximum size are both two with an unbounded queue, so at most two jobs run at
        // once.
        threadPoolExecutor = new ThreadPoolExecutor(2,
                2,
                0L,
                TimeUnit.SECONDS,
                workQueue);

        HandlerThread handlerThread = new HandlerThread("SocketRequestManager", Process.THREAD_PRIORITY_BACKGROUND);
        handlerThread.start();
        // Both the runnables posted by handleRequest and the state messages from handleState run
        // on this one looper thread, so the Realm work they trigger happens one step at a time.
        workerHandler = new Handler(handlerThread.getLooper()) {
            @Override
            public void handleMessage(@NonNull Message msg) {
                SocketStorageJobTask jobTask = (SocketStorageJobTask) msg.obj;
                // STATUS_STARTED only marks the record PROGRESS. COMPLETE and FAILED also recycle
                // the task and look for more work.
                switch (msg.what) {
                    case SocketStorageJobTask.STATUS_STARTED:
                        changeStatus(jobTask, StatusConfig.STATUS.PROGRESS);
                        break;
                    case SocketStorageJobTask.STATUS_COMPLETE:
                        handleJobFinished(jobTask, StatusConfig.STATUS.COMPLETE);
                        break;
                    case SocketStorageJobTask.STATUS_FAILED:
                        handleJobFinished(jobTask, StatusConfig.STATUS.FAIL);
                        break;
                    default:
                        super.handleMessage(msg);
                        break;
                }
            }
        };


        gson = new Gson();
    }

    /**
     * Finds the record by the task's client key and message id and writes the new status ordinal.
     * A record already at CANCEL keeps it unless the new status is COMPLETE, so a cancelled job
     * that later reports FAIL or PROGRESS stays CANCEL.
     */
    private void changeStatus(SocketStorageJobTask jobTask, StatusConfig.STATUS changeStatus) {
        Realm realm = Realm.getDefaultInstance();
        try {
            SocketStorageRequest request = realm.where(SocketStorageRequest.class)
                    .equalTo("clientKey", jobTask.getSocketClientKey())
                    .equalTo("messageId", jobTask.getMessageId())
                    .findFirst();

            if (request == null || !request.isValid()) {
                return;
            }

            if (request.realmGet$status() == StatusConfig.STATUS.CANCEL.ordinal() && changeStatus != StatusConfig.STATUS.COMPLETE) {
                return;
            }

            realm.beginTransaction();
            request.realmSet$status(changeStatus.ordinal());
            realm.commitTransaction();
        } catch (Throwable throwable) {
            BaseLog.d("Realm.Transaction.OnError(Down)-changeStatus", throwable);
        } finally {
            RealmUtils.cancelTransactionQuietly(realm);
        }
    }

    /**
     * Starts waiting requests while slots are free, newest timestamp first because of the
     * descending sort. isServiceStop is computed before any record moves to PROGRESS, so it is
     * true only if nothing was waiting or in progress at that point. It also stays true if Realm
     * throws before it is assigned, and then the finally block stops the service.
     */
    private void executeIfSpare() {
        // no free slot in the pool
        if ((workQueue.size() + threadPoolExecutor.getActiveCount()) >= 2) {
            return;
        }

        Realm realm = null;
        boolean isServiceStop = true;

        try {
            realm = Realm.getDefaultInstance();
            RealmResults<SocketStorageRequest> currentQueue = realm.where(SocketStorageRequest.class)
                    .equalTo("status", StatusConfig.STATUS.WAIT.ordinal())
                    .sort("timestamp", Sort.DESCENDING)
                    .findAll();

            isServiceStop = RealmUtils.isNullOrEmpty(realm.where(SocketStorageRequest.class)
                    .equalTo("status", StatusConfig.STATUS.WAIT.ordinal()).or()
                    .equalTo("status", StatusConfig.STATUS.PROGRESS.ordinal()).findAll());

            for (SocketStorageRequest request : currentQueue) {
                if ((workQueue.size() + threadPoolExecutor.getActiveCount()) >= 2) {
                    // pool is full
                    break;
                }
                executeThread(realm, request);
                // executeThread deletes a record whose payload gives no task, leaving the object
                // invalid, so no service is started for it.
                if (!request.isValid()) {
                    continue;
                }
                // The stored ordinal is mapped back to the enum, which depends on the enum order
                // staying the same.
                startForegroundService(SocketStorageMessageType.values()[request.realmGet$type()]);
            }
        } catch (Throwable throwable) {
            BaseLog.d("Realm.Transaction.OnError(SocketCopyOrMoveFileRequestsDelivery)-executeIfSpare: " + throwable);
        } finally {
            RealmUtils.cancelTransactionQuietly(realm);

            if (isServiceStop) {
                stopForegroundService();
            }
        }
    }

    /**
     * Uses the caller's Realm inside its transaction. A usable payload sets the record to PROGRESS
     * and commits before the runnable is submitted; otherwise the record is deleted.
     */
    private void executeThread(Realm realm, SocketStorageRequest request) {
        SocketStorageJobTask jobTask = getSocketJobTask(request);

        realm.beginTransaction();

        if (jobTask != null) {
            request.realmSet$status( StatusConfig.STATUS.PROGRESS.ordinal() );
            realm.commitTransaction();

            threadPoolExecutor.execute(jobTask.getCopyOrMoveRunnable());
        } else {
            request.deleteFromRealm();
            realm.commitTransaction();
        }
    }

    /**
     * Lazy creation under the class lock. Each new SocketStorageJobTask also calls this.
     */
    public static synchronized SocketRequestCopyOrMoveManager getInstance() {
        if (instance == null) {
            instance = new SocketRequestCopyOrMoveManager();
        }
        return instance;
    }

    /**
     * Reuses a recycled task when one is queued, URL-decodes the payload as UTF-8, parses it with
     * Gson and fills the task. It returns null when the payload is null, lacks the destination or
     * list, or throws while decoding or parsing; executeThread then deletes the record.
     */
    private SocketStorageJobTask getSocketJobTask(SocketStorageRequest request) {
        SocketStorageJobTask task = taskQueue.poll();
        if (task == null) {
            task = new SocketStorageJobTask();
        }

        String payload = request.realmGet$payload();

        try {
            if (payload != null) {
                payload = URLDecoder.decode(payload, "UTF-8");
            }
            Type type = new TypeToken<SocketCopyOrMoveFileRequest>() {}.getType();
            SocketCopyOrMoveFileRequest copyRequestData = gson.fromJson(payload, type);
            if(copyRequestData == null || !copyRequestData.hasRequiredData()) {
                return null;
            }

            task.init(SocketStorageMessageType.values()[request.realmGet$type()],
                    request.realmGet$clientKey(),
                    request.realmGet$messageId(),
                    copyRequestData.getDestination(),
                    copyRequestData.getFileList());

        } catch (Exception e) {
            task = null;
            BaseLog.d("getSocketJobTask> Exception: " + e);
        }

        return task;
    }

    private void handleJobFinished(SocketStorageJobTask task, StatusConfig.STATUS status) {
        // Status must be written before recycleTask, because recycling clears the client key and
        // message id that changeStatus uses to find the record.
        changeStatus(task, status);
        recycleTask(task);
        // The finished job freed a pool slot, so the next waiting request can start.
        executeIfSpare();
    }

    @Override
    public void handleNetworkChangedOrSettingChanged() {

    }

    private void startForegroundService(@NonNull SocketStorageMessageType type) {
        // Index 2 of the file_async_notification array is used for COPY; MOVE and NONE use index
        // 1.
        int index = (type == SocketStorageMessageType.COPY) ? 2 : 1;
        String notiText = context.getResources().getStringArray(R.array.file_async_notification)[index];

        ForegroundService.startServiceWithInfo(context, FileAsyncForegroundService.class, false,
                notiText, null);
    }

    private void stopForegroundService() {
        ForegroundService.stopServiceDelayed(context, FileAsyncForegroundService.class, false,
                workerHandler);
    }

    @Override
    public void stopAll() {

    }

    /**
     * URL-encodes the payload as UTF-8 to match the decode in getSocketJobTask; if encoding
     * throws, the raw payload is stored. The record starts as WAIT with the current time, which
     * orders it in executeIfSpare.
     */
    private void storeRequest(SocketStorageMessageType type, String messageId, String clientKey, String payload) {
        if (payload != null) {
            try {
                payload = URLEncoder.encode(payload, "UTF-8");
            } catch (UnsupportedEncodingException ex) {
                BaseLog.d("storeRequestForRemote> UnsupportedEncodingException: " + ex);
            }
        }

        Realm realm = null;
        try {
            realm = Realm.getDefaultInstance();
            realm.beginTransaction();

            SocketStorageRequest newRequest = realm.createObject(SocketStorageRequest.class);

            newRequest.realmSet$clientKey(clientKey);
            newRequest.realmSet$messageId(messageId);
            newRequest.realmSet$timestamp(System.currentTimeMillis());
            newRequest.realmSet$payload(payload);
            newRequest.realmSet$type(type.ordinal());
            newRequest.realmSet$status(StatusConfig.STATUS.WAIT.ordinal());
            realm.commitTransaction();
        } catch (Throwable throwable) {
            BaseLog.d("Realm.Transaction.OnError(RemoteResponse)-storeRequestForRemote: ", throwable);
        } finally {
            RealmUtils.cancelTransactionQuietly(realm);
        }
    }

    /**
     * typeName must match a SocketStorageMessageType name exactly. Otherwise valueOf throws on the
     * handler thread, not in the caller, and nothing is stored.
     */
    public void handleRequest(final String messageId, final String clientKey, final String payload, final String typeName) {
        workerHandler.post(() -> {
            storeRequest(SocketStorageMessageType.valueOf(typeName), messageId, clientKey, payload);
            executeIfSpare();
        });
    }

    /**
     * Can be called from pool threads. The state becomes the message code and the task the
     * payload, and handleMessage acts on it on the handler thread.
     */
    public void handleState(SocketStorageJobTask jobTask, int state) {
        Message completeMessage = workerHandler.obtainMessage(state, jobTask);
        completeMessage.sendToTarget();
    }

    /**
     * Clears the task's request fields and queues it for reuse by getSocketJobTask.
     */
    protected void recycleTask(SocketStorageJobTask jobTask) {
        jobTask.recycle();
        taskQueue.offer(jobTask);
    }
}
