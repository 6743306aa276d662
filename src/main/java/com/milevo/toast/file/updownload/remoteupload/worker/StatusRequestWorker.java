/*
 * Sends upload-repository status messages to remote devices, built from the UploadRecord rows
 * stored in Realm, and cancels or fails those uploads. The public entry points pass their work to
 * two executors. cancelUpload runs on the main handler, while status, finish and cancel-notice
 * messages are built on a background HandlerThread, each task posted 300 ms late. Message bodies
 * come from collectFileList and findRepositoryId, which each open and close their own default
 * Realm, and they are queued through RemoteMessageResponseManager. fetchRepositoryId and
 * failRecords run on the caller's thread, and failRecords writes through the caller's Realm inside
 * a transaction.
 */
package com.milevo.toast.file.updownload.remoteupload.worker;

import android.os.Handler;
import android.os.HandlerThread;

import com.google.gson.JsonParseException;
import com.milevo.toast.file.R;
import com.milevo.toast.file.common.util.RealmUtils;
import com.milevo.toast.file.network.DriveDeviceState;
import com.milevo.toast.file.remote.model.updownload.repositoryupload.FileRepositoryUploadRequestFileInfo;
import com.milevo.toast.file.remote.model.updownload.repositoryupload.FileRepositoryUploadStatus;
import com.milevo.toast.file.remote.model.updownload.repositoryupload.FileRepositoryUploadStatusFileInfo;
import com.milevo.toast.file.remote.model.updownload.repositoryupload.FileRepositoryUploadStatusMessage;
import com.milevo.toast.file.remote.model.updownload.repositoryupload.FileRepositoryUploadStatusItem;
import com.milevo.toast.file.updownload.StatusConfig;
import com.milevo.toast.file.updownload.model.UploadRecord;
import com.milevo.toast.file.updownload.progress.UpDownloadApi;
import com.milevo.toast.file.updownload.remoteupload2.ApiEndpoint;
import com.milevo.toast.file.updownload.remotemessage.RemoteMessageUpDownloadConfig;
import com.milevo.toast.file.updownload.remotemessage.RemoteMessageUpDownloadConfig.TYPE;
import com.milevo.toast.file.updownload.remotemessage.RemoteMessageResponseManager;
import com.milevo.toast.file.view.MessageHelper;
import com.pridalio.android.toastappbase.log.BaseLog;

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executor;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class StatusRequestWorker {

    /**
     * Runs each task on the background looper 300 ms after it is posted, so the Realm reads in the
     * send methods happen off the main thread.
     */
    private final Executor workerExecutor;
    private final Executor mainExecutor;

    private final ApiEndpoint uploadHandler;
    private final OkHttpClient httpClient;

    public StatusRequestWorker(ApiEndpoint uploadHandler, Handler mainHandler) {
        mainExecutor = mainHandler::post;
        this.uploadHandler = uploadHandler;
        HandlerThread workerThread = new HandlerThread("StatusRemoteRequestWorkerThread", 19);
        // The thread has to be started before getLooper is called, because its looper only exists
        // once the thread is running.
        workerThread.start();
        Handler workerHandler = new Handler(workerThread.getLooper());
        workerExecutor = r -> workerHandler.postDelayed(r, 300);
        httpClient = new OkHttpClient.Builder().build();
    }

    /**
     * Runs on the main thread through cancelUpload. A null messageId targets every message of the
     * device that still has WAIT or PROGRESS records, and a non-null one targets only that
     * message. A non-empty items list cancels just those files, and an empty list cancels whole
     * messages. The cancel notice is posted in every case, and the toast appears only if something
     * was cancelled and the device is supported.
     */
    private void cancelRequests(String messageId, String deviceId, List items, String to) {
        List messageIds = new ArrayList();

        boolean cancelled = false;
        if (messageId == null) {
            Realm realm = Realm.getDefaultInstance();

            // Narrows the device's records to those waiting or in progress, and adds each
            // messageId only once. For example, records for m1, m1 and m2 give [m1, m2], so each
            // message is cancelled and reported once.
            RealmResults<UploadRecord> records = realm.where(UploadRecord.class).equalTo("deviceId", deviceId).findAll().where()
                    .equalTo("status", StatusConfig.STATUS.WAIT.ordinal()).or().equalTo("status", StatusConfig.STATUS.PROGRESS.ordinal()).findAll();
            Iterator<UploadRecord> it = records.iterator();
            while (it.hasNext()) {
                UploadRecord record = it.next();
                if (!messageIds.contains(record.getMessageId())) {
                    messageIds.add(record.getMessageId());
                }
            }
            // Pending records alone make cancelled true, even if none of the cancel calls below
            // succeeds.
            cancelled = records.isValid() && !records.isEmpty();
            realm.close();
        }
        else {
            messageIds.add(messageId);
        }

        if (!items.isEmpty()) {
            Iterator it = items.iterator();

            while (it.hasNext()) {
                FileRepositoryUploadRequestFileInfo item = (FileRepositoryUploadRequestFileInfo) it.next();
                if (item.getDirectory() != null && item.getObjectName() != null) {
                    if (uploadHandler.cancelItem(messageId, item.getDirectory(), item.getObjectName())) {
                        cancelled = true;
                    }
                }
                else {
                    // Stops at the first item that lacks a directory or object name, so the items
                    // after it are not cancelled.
                    break;
                }
            }
        }
        else {
            Iterator it = messageIds.iterator();

            while (it.hasNext()) {
                String mId = (String) it.next();
                if (uploadHandler.cancel(mId)) {
                    cancelled = true;
                }
            }
            // A notification refresh is scheduled only after whole-message cancellation, not after
            // per-file cancellation.
            uploadHandler.scheduleNotificationRefresh();
        }

        // Hands sendRequest to the worker thread, which builds the notice from Realm 300 ms later.
        postRequest(deviceId, messageIds, to);
        if (cancelled && DriveDeviceState.getInstance().isSupportedDevice(deviceId)) {
            // TODO : 함수 전달인자 확인 할 것(cancelled, deviceId)
            MessageHelper.showDelayedToast(R.string.ios_remote_download_cancel_request, deviceId);
        }
    }

    /**
     * Answers a status query with the repository id and the per-file statuses of one message from
     * device from. A null messageId sends nothing.
     */
    private void sendStatusResponse(String messageId, String from, String to) {
        if(messageId == null) {
            return;
        }

        FileRepositoryUploadStatus response = new FileRepositoryUploadStatus();
        response.setMessageId(messageId);
        String repositoryId = findRepositoryId(from, messageId);
        response.setRepositoryId(repositoryId);
        response.setFileList(collectFileList(from, messageId));

        RemoteMessageResponseManager.getInstance()
                .queueRepositoryUploadStatusResponse(from, to, response, TYPE.FILE_UPLOAD_REPOSITORY_STATUS_RESPONSE);
    }

    private void sendRequest(List<String> messageIds, String deviceId, String to) {
        FileRepositoryUploadStatusMessage block = new FileRepositoryUploadStatusMessage();
        // The message type string is looked up by the REQUEST type's ordinal, although the block
        // is queued below as a cancel.
        block.setMessageType(RemoteMessageUpDownloadConfig.messageTypeNames[TYPE.FILE_UPLOAD_REPOSITORY_REQUEST.ordinal()]);

        // Builds one item per message id, and each item costs two Realm queries, one for the
        // repository id and one for the file list.
        List<FileRepositoryUploadStatusItem> responses = new ArrayList();
        for (String messageId : messageIds) {
            FileRepositoryUploadStatusItem response = new FileRepositoryUploadStatusItem();
            response.setMessageId(messageId);
            response.setRepositoryId(findRepositoryId(deviceId, messageId));
            response.setFileList(collectFileList(deviceId, messageId));
            responses.add(response);
        }

        block.setFileList(responses);
        RemoteMessageResponseManager.getInstance().queueRepositoryUploadCancel(deviceId, to, block);
    }

    /**
     * Queues one FINISH status for every (device, message) pair in the map, and skips devices
     * whose list is null.
     */
    private void sendFinishStatuses(HashMap<String, List<String>> map) {
        Set devices = map.keySet();
        for (Object deviceId : devices) {
            List<String> list = map.get((String) deviceId);
            if (list == null) {
                continue;
            }
            for (String messageId : list) {
                FileRepositoryUploadStatus block = new FileRepositoryUploadStatus();
                String repositoryId = findRepositoryId((String) deviceId, messageId);
                block.setRepositoryId(repositoryId);
                block.setFileList(collectFileList((String) deviceId, messageId));
                RemoteMessageResponseManager.getInstance()
                        .queueRepositoryUploadStatusResponse((String) deviceId, messageId, block, TYPE.FILE_UPLOAD_REPOSITORY_FINISH);
            }
        }
    }

    /**
     * Lists every record of the message on that device, newest timestamp first, and returns an
     * empty list when none match.
     */
    private List<FileRepositoryUploadStatusFileInfo> collectFileList(String deviceId, String messageId) {
        List<FileRepositoryUploadStatusFileInfo> responses = new ArrayList();

        Realm realm = Realm.getDefaultInstance();
        RealmResults<UploadRecord> records = realm.where(UploadRecord.class).equalTo("messageId", messageId)
                .equalTo("deviceId", deviceId).sort("timestamp", Sort.DESCENDING).findAll();
        for (UploadRecord record : records) {
            FileRepositoryUploadStatusFileInfo response = new FileRepositoryUploadStatusFileInfo();
            response.setDirectory(record.getDirectory());
            response.setObjectName(record.getFileName());
            // The record keeps the fileId the upload returned in savePath.
            response.setFileId(record.getSavePath());

            // The stored status is an enum ordinal, so it must lie within
            // StatusConfig.STATUS.values(). An error code is sent only when the status is FAIL.
            StatusConfig.STATUS stat = StatusConfig.STATUS.values()[record.getStatus()];
            response.setStatus(RemoteMessageUpDownloadConfig.statusToString(stat));
            if (stat == StatusConfig.STATUS.FAIL) {
                response.setErrorCode(record.getErrorCode());
            }
            responses.add(response);
        }
        realm.close();
        return responses;
    }

    private void postRequest(String deviceId, List<String> messageIds, String to) {
        workerExecutor.execute(() -> sendRequest(messageIds, deviceId, to));
    }

    /**
     * Makes a blocking HTTP call on the calling thread, so it must not run on the Android main
     * thread. It returns null on a network error, a non-success response, or a body without
     * body.repositoryId.
     */
    public String fetchRepositoryId() {
        String repositoryId = null;
        Request req = UpDownloadApi.makeRepository();
        Call call = httpClient.newCall(req);
        try {
            Response res = call.execute();
            // The body is read before the success check, so a response with no body ends in the
            // outer catch and returns null.
            String bodystr = res.body().string();
            if (res.isSuccessful()) {
                try {
                    JSONObject data = new JSONObject(bodystr);
                    data = data.getJSONObject("body");
                    repositoryId = data.getString("repositoryId");
                } catch (JSONException | JsonParseException e) {
                    BaseLog.d("fetchRepositoryId> JSONException: " + e);
                }
            }
        } catch (Exception e) {
            BaseLog.d("fetchRepositoryId> ex: " + e);
        }
        return repositoryId;
    }

    /**
     * Maps each device that has WAIT or PROGRESS records to its distinct message ids. It returns
     * an empty map when no Realm instance is available.
     */
    public HashMap<String, List<String>> loadPendingRepositories() {
        HashMap<String, List<String>> map = new HashMap();
        List<String> list = new ArrayList();
        Realm realm = RealmUtils.getDefaultInstance();

        if (realm != null) {
            RealmResults<UploadRecord> records = realm.where(UploadRecord.class)
                    .equalTo("status", StatusConfig.STATUS.WAIT.ordinal()).or().equalTo("status", StatusConfig.STATUS.PROGRESS.ordinal()).findAll();
            for (Object item: records) {
                UploadRecord record = (UploadRecord) item;

                // The containsKey check makes each device query run once, however many pending
                // records the device has.
                if (record.isValid() && !map.containsKey(record.getDeviceId())) {
                    RealmResults<UploadRecord> deviceRecords = realm.where(UploadRecord.class).equalTo("deviceId", record.getDeviceId()).findAll()
                            .where().equalTo("status", StatusConfig.STATUS.WAIT.ordinal()).or().equalTo("status", StatusConfig.STATUS.PROGRESS.ordinal()).findAll();
                    list.clear();

                    for (Object deviceItem: deviceRecords) {
                        UploadRecord deviceRecord = (UploadRecord) deviceItem;
                        if (!list.contains(deviceRecord.getMessageId())) {
                            list.add(deviceRecord.getMessageId());
                        }
                    }
                    // The list is reused for every device, so a copy is stored. Otherwise every
                    // map entry would share the last device's ids.
                    map.put(record.getDeviceId(), new ArrayList<>(list));
                }
            }
            realm.close();
        }
        return map;
    }

    public void cancelUpload(String deviceId, String messageId, List<FileRepositoryUploadRequestFileInfo> items, String to) {
        // cancelRequests opens a Realm and calls the upload handler, and it runs later on the main
        // looper instead of the caller's thread.
        mainExecutor.execute(() -> cancelRequests(messageId, deviceId, items, to));
    }

    public void requestStatus(String from, String messageId, String to) {
        workerExecutor.execute(() -> sendStatusResponse(messageId, from, to));
    }

    public void sendFinish(HashMap<String, List<String>> map) {
        workerExecutor.execute(() -> sendFinishStatuses(map));
    }

    /**
     * Reports every waiting or in-progress record among records as failed with errCode, then
     * stores that failure. The caller owns realm and records, and realm must not already be inside
     * a transaction.
     */
    public void failRecords(Realm realm, RealmResults<UploadRecord> records, int errCode) {
        String curMid = null;
        String curdeviceId = null;
        FileRepositoryUploadStatus finishStat = null;

        List<FileRepositoryUploadStatusFileInfo> responses = new ArrayList();
        RealmResults<UploadRecord> pending = records.where().equalTo("status", StatusConfig.STATUS.WAIT.ordinal()).or()
                .equalTo("status", StatusConfig.STATUS.PROGRESS.ordinal()).findAll();
        // report the failure grouped by message, then mark all pending records as failed
        for (UploadRecord r : pending) {
            // Consecutive records with the same messageId form one FINISH message. For example,
            // the order m1, m1, m2 queues two messages, with two files and one file, while m1, m2,
            // m1 queues three.
            if (curMid != null && !curMid.equals(r.getMessageId())) {
                finishStat.setFileList(responses);

                RemoteMessageResponseManager.getInstance()
                        .queueRepositoryUploadStatusResponse(curdeviceId, curMid, finishStat, TYPE.FILE_UPLOAD_REPOSITORY_FINISH);
                curMid = null;
            }
            if (curMid == null) {
                curMid = r.getMessageId();
                curdeviceId = r.getDeviceId();
                finishStat = new FileRepositoryUploadStatus();
                responses = new ArrayList();
            }

            FileRepositoryUploadStatusFileInfo response = new FileRepositoryUploadStatusFileInfo();
            response.setDirectory(r.getDirectory());
            response.setObjectName(r.getFileName());
            response.setStatus(RemoteMessageUpDownloadConfig.statusToString(StatusConfig.STATUS.FAIL));
            response.setErrorCode(errCode);
            responses.add(response);
        }

        // Sends the last group, which the loop itself never flushes.
        if (curMid != null) {
            finishStat.setFileList(responses);
            RemoteMessageResponseManager.getInstance()
                    .queueRepositoryUploadStatusResponse(curdeviceId, curMid, finishStat, TYPE.FILE_UPLOAD_REPOSITORY_FINISH);
        }
        // Statuses are written only after all failure messages are queued, in one transaction for
        // all pending records.
        realm.beginTransaction();
        for (UploadRecord r : pending) {
            r.setStatus(StatusConfig.STATUS.FAIL.ordinal());
            r.setErrorCode(errCode);
        }
        realm.commitTransaction();
    }

    /**
     * Maps a record's status to an outgoing message. PROGRESS sends the start-task details,
     * COMPLETE, FAIL or CANCEL sends a FINISH status, and any other status, such as WAIT, sends
     * nothing.
     */
    public void sendRecordStatus(UploadRecord update) {
        if (update.getStatus() == StatusConfig.STATUS.PROGRESS.ordinal()) {
            RemoteMessageResponseManager.getInstance().queueRepositoryUploadStartTask(
                    update.getDeviceId(),
                    update.getMessageId(),
                    update.getRepositoryId(),
                    update.getSavePath(),
                    update.getDirectory(),
                    update.getFileName(),
                    update.getFileSize(),
                    update.getChunkByteSize(),
                    update.getChunkCount(),
                    update.getPriority(),
                    update.isPaused());
        }
        else if (update.getStatus() == StatusConfig.STATUS.COMPLETE.ordinal() || update.getStatus() == StatusConfig.STATUS.FAIL.ordinal()
                || update.getStatus() == StatusConfig.STATUS.CANCEL.ordinal()) {
            RemoteMessageResponseManager.getInstance().queueRepositoryUploadStatus(
                    update.getDeviceId(),
                    update.getMessageId(),
                    update.getRepositoryId(),
                    update.getSavePath(),
                    update.getDirectory(),
                    update.getFileName(),
                    update.getErrorCode(),
                    StatusConfig.STATUS.values()[update.getStatus()],
                    TYPE.FILE_UPLOAD_REPOSITORY_FINISH);
        }
    }

    /**
     * Returns the repository id of the first record that matches both ids, or null when none
     * matches.
     */
    private String findRepositoryId(String deviceId, String messageId) {
        String repositoryId = null;

        Realm realm = Realm.getDefaultInstance();

        UploadRecord record = realm.where(UploadRecord.class).equalTo("messageId", messageId)
                .equalTo("deviceId", deviceId).findFirst();

        if (record != null && record.isValid()) {
            repositoryId = record.getRepositoryId();
        }

        realm.close();

        return repositoryId;
    }
}
