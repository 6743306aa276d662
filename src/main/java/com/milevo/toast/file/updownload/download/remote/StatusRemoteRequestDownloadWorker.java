/*
 * Keeps Realm records of remote download and device upload work in step with the connected
 * devices, sends cancel and status messages for them, and turns timeout results into queue
 * actions. Incoming start, info and status events are routed by download type to one of two
 * helpers: a DownloadStatusSyncer for DEVICE_UPLOAD and a RemoteStatusWorker for REMOTE_DOWNLOAD,
 * and any other type is dropped. Device removal and upload cancellation are queued on the executor
 * inherited from RemoteTimeoutChecker. Each cancellation ends by enqueueing an empty remote
 * download on the shared DownloadQueue and calling its release. The base class drives timeouts
 * through queryRecords, createPairObservable and onTimeoutResult, which all read
 * DeviceUploadDownloadRecord rows by deviceId.
 */
package com.milevo.toast.file.updownload.download.remote;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;
import android.util.Pair;

import com.milevo.toast.file.common.util.IoUtils;
import com.milevo.toast.file.common.util.RealmUtils;
import com.milevo.toast.file.network.DriveDeviceState;
import com.milevo.toast.file.remote.RemoteConfig;
import com.milevo.toast.file.remote.model.FileInfo;
import com.milevo.toast.file.remote.model.updownload.deviceuploadrepositoryupload.FileDeviceUploadRepositoryUploadFileInfo;
import com.milevo.toast.file.remote.model.updownload.deviceuploadrepositoryupload.FileDeviceUploadRepositoryUploadRequestFileInfo;
import com.milevo.toast.file.remote.model.updownload.deviceuploadrepositoryupload.FileDeviceUploadRepositoryUploadStartFileInfo;
import com.milevo.toast.file.remote.model.updownload.deviceuploadrepositoryupload.FileDeviceUploadRepositoryUploadStatusFileInfo;
import com.milevo.toast.file.remote.model.updownload.repositoryupload.FileRepositoryUploadFileInfo;
import com.milevo.toast.file.remote.model.updownload.repositoryupload.FileRepositoryUploadStartFileInfo;
import com.milevo.toast.file.remote.model.updownload.repositoryupload.FileRepositoryUploadStatusFileInfo;
import com.milevo.toast.file.updownload.StatusConfig;
import com.milevo.toast.file.updownload.base.RemoteTimeoutChecker;
import com.milevo.toast.file.updownload.base.RemoteTimeoutStateResult;
import com.milevo.toast.file.updownload.download.DownloadQueue;
import com.milevo.toast.file.updownload.model.DeviceRecord;
import com.milevo.toast.file.updownload.model.DeviceUploadDownloadRecord;
import com.milevo.toast.file.updownload.remotemessage.RemoteMessageResponseManager;
import com.milevo.toast.file.updownload.remotemessage.RemoteMessageUpDownloadRequestManager;
import com.pridalio.android.toastappbase.log.BaseLog;

import io.reactivex.Observable;
import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

/**
 * Tracks remote download and device upload requests per device and handles their timeouts.
 */
public class StatusRemoteRequestDownloadWorker extends RemoteTimeoutChecker<DeviceUploadDownloadRecord, DeviceRecord> {
    /**
     * Shared DownloadQueue that receives local and remote enqueue requests, and a release call
     * after cancellations and after timeout handling.
     */
    private final DownloadQueue controller;
    /**
     * Handles the events whose download type is DEVICE_UPLOAD.
     */
    private final DownloadStatusSyncer deviceUploader;
    /**
     * Handles the events whose download type is REMOTE_DOWNLOAD.
     */
    private final RemoteStatusWorker remoteDownloader;

    public StatusRemoteRequestDownloadWorker(DownloadQueue controller, Handler targetHandler) {
        // Handler.post is adapted as the base class executor, so work run through it, including
        // the removals and cancellations scheduled here, lands on the looper of targetHandler.
        super(targetHandler::post);
        this.controller = controller;

        // A dedicated lowest-priority thread gives the device-upload helper a second executor that
        // does not share the target handler's looper.
        HandlerThread handlerThread = new HandlerThread("StatusRemoteRequestDownloadWorkerThread", Process.THREAD_PRIORITY_LOWEST);
        handlerThread.start();

        Handler workerThreadHandler = new Handler(handlerThread.getLooper());
        // Each runnable given to this executor runs 300 ms after it is posted, not right away.
        Executor executor = runnable -> workerThreadHandler.postDelayed(runnable, 300L);
        // this.executor is the inherited one built from targetHandler, so the syncer gets both the
        // target-thread executor and the delayed worker-thread one.
        this.deviceUploader = new DownloadStatusSyncer(controller, this.executor, executor);
        this.remoteDownloader = new RemoteStatusWorker(controller, this.executor);
    }

    /**
     * Returns the stored type ordinal of the record with this messageId, or -1 when no valid
     * record exists. Callers compare the result against DOWNLOAD_TYPE ordinals, so an unknown
     * message matches no branch.
     */
    private int findDownloadType(String messageId) {
        Realm realm = Realm.getDefaultInstance();

        DeviceUploadDownloadRecord task = realm.where(DeviceUploadDownloadRecord.class).equalTo("messageId", messageId).findFirst();
        int downloadType = -1;
        if (task != null && task.isValid()) {
            downloadType = task.getType();
        }

        realm.close();
        return downloadType;
    }

    private void cancelRemoteUploads(String deviceId) {
        Realm realm = Realm.getDefaultInstance();

        try {
            // Chaining a second query over the first results gives isRemote AND deviceId AND
            // (status WAIT OR status PROGRESS).
            RealmResults<DeviceUploadDownloadRecord> upDownloadTasks = realm.where(DeviceUploadDownloadRecord.class)
                    .equalTo("isRemote", true)
                    .equalTo("deviceId", deviceId)
                    .findAll().where().equalTo("status", StatusConfig.STATUS.WAIT.ordinal())
                    .or().equalTo("status", StatusConfig.STATUS.PROGRESS.ordinal())
                    .findAll();

            // The commit comes only after the whole loop, so a failure part way through never
            // reaches it.
            realm.beginTransaction();

            for(DeviceUploadDownloadRecord upDownloadTask: upDownloadTasks) {
                // Each cancelled remote task is handed back to the queue as a local download with
                // its message id, cache key, file name and timestamp.
                controller.enqueueLocalDownload(upDownloadTask.getMessageId(), upDownloadTask.getCacheKey(), upDownloadTask.getFileName(), upDownloadTask.getTimestamp());

                upDownloadTask.setStatus(StatusConfig.STATUS.CANCEL.ordinal());
                upDownloadTask.setMaxRetries(StatusConfig.NETWORK_STATUS.CONNECTED.ordinal());
            }

            realm.commitTransaction();
        } catch (Throwable e) {
            BaseLog.d("Realm.Transaction.OnError(Down)-cancelRemoteUploads: " + e);
        } finally {
            // The finally block runs after both success and failure. The queue is therefore still
            // given an empty remote download entry and released even when the records could not be
            // updated.
            RealmUtils.cancelTransactionQuietly(realm);
            controller.enqueueRemoteDownload(null, null, null, -1);
            controller.release();
        }
    }

    /**
     * The first value is whether a remote record for the device has remoteUploadStatus PROGRESS
     * and status WAIT or PROGRESS. The second is deviceId when the device record exists and
     * queryRecords finds at least one row, else null. Example: a valid device with one record at
     * remoteUploadStatus PROGRESS and status WAIT gives (true, deviceId).
     */
    private Pair queryProgressState(String deviceId) throws Exception {
        Realm realm = Realm.getDefaultInstance();
        boolean hasProgress = false;
        boolean unused = false;

        try {
            unused = RealmUtils.isValidObject(realm.where(DeviceRecord.class).equalTo("deviceId", deviceId).findFirst());
            // Without a valid device record neither query runs, giving (false, null).
            if ( unused) {
                hasProgress = !RealmUtils.isNullOrEmpty(realm.where(DeviceUploadDownloadRecord.class).equalTo("deviceId", deviceId)
                        .equalTo("isRemote", true)
                        .equalTo("remoteUploadStatus", StatusConfig.STATUS.PROGRESS.ordinal())
                        .findAll()
                        .where()
                        .equalTo("status", StatusConfig.STATUS.WAIT.ordinal())
                        .or()
                        .equalTo("status", StatusConfig.STATUS.PROGRESS.ordinal())
                        .findAll());
                unused = !RealmUtils.isNullOrEmpty(queryRecords(realm, deviceId));
            }
        } catch (Exception e) {
            BaseLog.w("getHasProgressObservable> e: " + e);
            // On an exception the second value falls back to null, while hasProgress keeps
            // whatever it was set to before the failure.
            unused = false;
        } finally {
            IoUtils.closeQuietly(realm);
        }
        return new Pair(hasProgress, !unused ? null: deviceId);
    }

    /**
     * Deletes the device row in its own transaction, then queues cancellation of its remote
     * uploads. The cancellation is queued even when no row existed or the delete failed.
     */
    private void deleteDeviceRecord(String deviceId) {
        Realm realm = Realm.getDefaultInstance();

        try {
            DeviceRecord connectedDevice = realm.where(DeviceRecord.class).equalTo("deviceId", deviceId).findFirst();
            if (connectedDevice != null && connectedDevice.isValid()) {
                realm.beginTransaction();
                connectedDevice.deleteFromRealm();
                realm.commitTransaction();
            }
        } catch (Throwable e) {
            BaseLog.d("Realm.Transaction.OnError(Down)-removeDevice: " + e);
        } finally {
            RealmUtils.cancelTransactionQuietly(realm);
            scheduleCancelUploads(deviceId);
        }
    }

    /**
     * Drops every stored device that DriveDeviceState no longer lists as connected, and queues
     * cancellation of that device's remote uploads.
     */
    private void removeStaleDevices() {
        List<String> discardDevices = new ArrayList<>();
        Realm realm = Realm.getDefaultInstance();

        try {
            RealmResults<DeviceRecord> deviceResults = realm.where(DeviceRecord.class).findAll();
            List<String> connectedDevices = DriveDeviceState.getInstance().getConnectedDeviceIds();
            ArrayList<String> candidates = new ArrayList<>();

            // Keys are copied out before the transaction, so the deletion loop below does not
            // iterate over deviceResults while removing rows from it.
            for (DeviceRecord device : deviceResults) {
                candidates.add(device.getKey());
            }

            realm.beginTransaction();

            // Example: with stored devices A and B and only A connected, B goes into
            // discardDevices and its row is deleted, while A is left untouched.
            for (String deviceId : candidates) {
                if (!connectedDevices.contains(deviceId)) {
                    discardDevices.add(deviceId);
                    DeviceRecord connectedDevice = realm.where(DeviceRecord.class).equalTo("deviceId", deviceId).findFirst();
                    if( RealmUtils.isValidObject(connectedDevice)) {
                        connectedDevice.deleteFromRealm();
                    }
                }
            }

            realm.commitTransaction();
        } catch (Throwable e) {
            BaseLog.w("Realm.Transaction.OnError(Down)-updateDevice: " + e);
        } finally {
            RealmUtils.cancelTransactionQuietly(realm);

            // Cancellation is queued for each id in discardDevices, even when the transaction
            // failed after that id was added.
            for (String deviceId : discardDevices) {
                scheduleCancelUploads(deviceId);
            }
        }
    }

    /**
     * Works on the caller's Realm and creates a row only when none matches, so two calls with the
     * same id leave one row. Realm requires the caller to already be inside a write transaction
     * for createObject.
     */
    public void addDeviceIfAbsent(String deviceId, Realm realm) {
        DeviceRecord connectedDevice = realm.where(DeviceRecord.class).equalTo("deviceId", deviceId).findFirst();
        if (connectedDevice == null) {
            realm.createObject(DeviceRecord.class).setKey(deviceId);
        }
    }

    /**
     * Sends the cancel message that matches the record's type, passing its checksum, message id,
     * cache key and file name. A record of any other type sends nothing.
     */
    public void cancelRemoteTask(DeviceUploadDownloadRecord deviceUploadDownloadRecord) {
        int type = deviceUploadDownloadRecord.getType();
        if (type == StatusConfig.DOWNLOAD_TYPE.DEVICE_UPLOAD.ordinal()) {
            RemoteMessageUpDownloadRequestManager.getInstance()
                    .cancelDeviceUpload(deviceUploadDownloadRecord.getChecksum(), 
                            deviceUploadDownloadRecord.getMessageId(),
                            deviceUploadDownloadRecord.getCacheKey(),
                            deviceUploadDownloadRecord.getFileName(),
                            RemoteConfig.CANCEL_TARGET_TYPE.upload.name());
        } else if (type == StatusConfig.DOWNLOAD_TYPE.REMOTE_DOWNLOAD.ordinal()) {
            RemoteMessageUpDownloadRequestManager.getInstance()
                    .cancelRepositoryUploadFile(deviceUploadDownloadRecord.getChecksum(), 
                            deviceUploadDownloadRecord.getMessageId(), 
                            deviceUploadDownloadRecord.getCacheKey(),
                            deviceUploadDownloadRecord.getFileName());
        }
    }

    /**
     * Runs cancelRemoteUploads on the inherited executor instead of on the caller's thread.
     */
    public void scheduleCancelUploads(String deviceId) {
        this.executor.execute(() -> cancelRemoteUploads(deviceId));
    }

    /**
     * The device-upload helper receives fileListForDeviceUpload and the remote helper receives
     * fileList. The other list is ignored, and any other type does nothing.
     */
    public void dispatchUploadFileInfo(StatusConfig.DOWNLOAD_TYPE downloadType, 
                                       String deviceId, 
                                       String messageId, 
                                       List<FileRepositoryUploadFileInfo> fileList, 
                                       List<FileDeviceUploadRepositoryUploadFileInfo> fileListForDeviceUpload) {
        if (downloadType == StatusConfig.DOWNLOAD_TYPE.DEVICE_UPLOAD) {
            deviceUploader.onUploadFileInfo(deviceId, messageId, fileListForDeviceUpload);
        } else if (downloadType == StatusConfig.DOWNLOAD_TYPE.REMOTE_DOWNLOAD) {
            remoteDownloader.asyncChangeProgress(deviceId, messageId, fileList);
        }
    }

    /**
     * Routes status events the same way as dispatchUploadFileInfo, also passing on the result
     * message.
     */
    public void dispatchUploadStatus(StatusConfig.DOWNLOAD_TYPE downloadType, 
                                     String deviceId, 
                                     String messageId, 
                                     String resultMessage, 
                                     List<FileRepositoryUploadStatusFileInfo> fileList, 
                                     List<FileDeviceUploadRepositoryUploadStatusFileInfo> fileListForDeviceUpload) {
        if (downloadType == StatusConfig.DOWNLOAD_TYPE.DEVICE_UPLOAD) {
            deviceUploader.onUploadStatus(deviceId, messageId, resultMessage, fileListForDeviceUpload);
        } else if (downloadType == StatusConfig.DOWNLOAD_TYPE.REMOTE_DOWNLOAD) {
            remoteDownloader.asyncChangeStatus(deviceId, messageId, resultMessage, fileList);
        }
    }

    public void dispatchUploadStart(StatusConfig.DOWNLOAD_TYPE downloadType, 
                                    String deviceId, 
                                    String messageId, 
                                    String resultMessage, 
                                    List<FileRepositoryUploadStartFileInfo> fileList, 
                                    List<FileDeviceUploadRepositoryUploadStartFileInfo> fileListForDeviceUpload) {
        if (downloadType == StatusConfig.DOWNLOAD_TYPE.DEVICE_UPLOAD) {
            deviceUploader.onUploadStart(deviceId, messageId, resultMessage, fileListForDeviceUpload);
        } else if (downloadType == StatusConfig.DOWNLOAD_TYPE.REMOTE_DOWNLOAD) {
            remoteDownloader.asyncChangeStart(deviceId, messageId, resultMessage, fileList); 
        }
    }

    public void updateRemoteDownloadState(String deviceId, int connected) {
        this.remoteDownloader.postRequestFailEvent(deviceId, connected);
    }

    public void requestDeviceUpload(String deviceId, String messageId, String appRequestId, List<FileDeviceUploadRepositoryUploadRequestFileInfo> fileListForRequestDeviceUpload) {
        deviceUploader.onUploadRequest(deviceId, messageId, appRequestId, fileListForRequestDeviceUpload);
    }

    /**
     * Handles only DEVICE_UPLOAD, passing the failure message to the syncer's onStatusRequest.
     * Other types are ignored.
     */
    public void cancelDeviceUpload(StatusConfig.DOWNLOAD_TYPE downloadType, String deviceId, String messageId, String failMessage) {
        if (downloadType == StatusConfig.DOWNLOAD_TYPE.DEVICE_UPLOAD)
             deviceUploader.onStatusRequest(deviceId, messageId, failMessage);
    }

    /**
     * True when at least one remote record of the device is still in WAIT or PROGRESS, using the
     * same narrowing as cancelRemoteUploads.
     */
    public boolean hasActiveRemoteUploads(String deviceId) {
        Realm realm = Realm.getDefaultInstance();

        boolean hasRemains = (int) realm.where(DeviceUploadDownloadRecord.class)
                .equalTo("isRemote", true)
                .equalTo("deviceId", deviceId)
                .findAll().where()
                .equalTo("status", StatusConfig.STATUS.WAIT.ordinal())
                .or()
                .equalTo("status", StatusConfig.STATUS.PROGRESS.ordinal())
                .count() > 0;
        realm.close();
        return hasRemains;
    }

    public boolean hasPendingRequest() {
        return remoteDownloader.hasPendingRequest();
    }

    public void updateRemoteStatus(String deviceId, boolean status, int connected) {
        this.remoteDownloader.asyncFinishRequest(deviceId, status, connected);
    }

    public void scheduleDeviceRemoval(String deviceId) {
        this.executor.execute(() -> deleteDeviceRecord(deviceId));
    }

    /**
     * Sends one cancel per device, not per file, with null message and file values.
     * REMOTE_DOWNLOAD ids use the repository cancel, and device-upload ids use the device-upload
     * repository cancel.
     */
    public void cancelRemoteRequests(List<String> remoteDownloadDeviceIdList, List<String> remoteDownloadDeviceIdListForDeviceUpload) {
        for (String deviceId: remoteDownloadDeviceIdList ) {
            RemoteMessageUpDownloadRequestManager.getInstance().cancelRepositoryUpload(deviceId, null, null);
        }

        for (String deviceId: remoteDownloadDeviceIdListForDeviceUpload ) {
            RemoteMessageUpDownloadRequestManager.getInstance().cancelDeviceUploadRepository(deviceId, null, null, RemoteConfig.CANCEL_TARGET_TYPE.upload.name());
        }
    }

    /**
     * Runs inside the caller's Realm and transaction. The syncer runs first and the remote worker
     * second, so an exception from the syncer keeps the remote worker from running.
     */
    public void applyStatusChange(Realm realm, int state) throws Throwable {
        deviceUploader.failPendingDownloads(realm, state);
        this.remoteDownloader.failPendingItems(realm, state);
    }

    /**
     * Checks the type argument, not the record's own type, and forwards only DEVICE_UPLOAD
     * records.
     */
    public void applyDeviceUploadChange(DeviceUploadDownloadRecord deviceUploadDownloadRecord, int type) {
        if (type == StatusConfig.DOWNLOAD_TYPE.DEVICE_UPLOAD.ordinal()) {
            deviceUploader.notifyStatus(deviceUploadDownloadRecord);
        }
    }

    /**
     * Forwards chunk progress to the response manager only for DEVICE_UPLOAD; other types report
     * nothing.
     */
    public void fireCompletedChunk(int type, String deviceId, String messageId, String checksum, String fileName, int progressType, long receivedSize) {
        if (type == StatusConfig.DOWNLOAD_TYPE.DEVICE_UPLOAD.ordinal()) {
            RemoteMessageResponseManager.getInstance().queueDeviceDownloadProgress(deviceId, messageId, checksum, fileName, progressType, receivedSize);
        }
    }

    /**
     * Turns a timeout result from the base class into actions. Release on the queue is called
     * after every state, including states the switch does not list.
     */
    @Override
    protected void onTimeoutResult(RemoteTimeoutStateResult timeoutResult) {
        switch (timeoutResult.state) {
            case DISCONNECT:
                scheduleCancelUploads(timeoutResult.deviceId);
                break;
            case SHOULD_REQUEST_STATUS:
                for (String messageId: timeoutResult.getMessageIds()) {
                    // Looks up each message separately. A message with no record yields -1, and no
                    // status request is sent for it.
                    int downloadType = findDownloadType(messageId);
                    if (downloadType == StatusConfig.DOWNLOAD_TYPE.REMOTE_DOWNLOAD.ordinal()) {
                        BaseLog.d("SHOULD_REQUEST_STATUS>REMOTE_DOWNLOAD: " + messageId);
                        RemoteMessageUpDownloadRequestManager.getInstance().requestRepositoryUploadStatusAsync(timeoutResult.deviceId, messageId);
                    } else if (downloadType == StatusConfig.DOWNLOAD_TYPE.DEVICE_UPLOAD.ordinal()) {
                        BaseLog.d("SHOULD_REQUEST_STATUS>DEVICE_UPLOAD: " + messageId);
                        RemoteMessageUpDownloadRequestManager.getInstance().requestDeviceUploadStatusAsync(timeoutResult.deviceId, messageId);
                    }
                }
                break;
            case TIMEOUT:
                for (String messageId: timeoutResult.getMessageIds()) {
                    BaseLog.d("TIMEOUT>: " + messageId);
                    // Re-enqueues each timed-out message locally with no cache key or file name
                    // and a timestamp of -1. One empty remote download entry follows the loop.
                    controller.enqueueLocalDownload(messageId, null, null, -1);
                }
                controller.enqueueRemoteDownload(null, null, null, -1);
                break;
        }

        controller.release();
    }

    public void sendRemoteFileInfos(String deviceId, List<FileInfo> remoteFileList) {
        remoteDownloader.asyncStartRequest(deviceId, remoteFileList);
    }

    /**
     * Queues removeStaleDevices on the inherited executor.
     */
    public void scheduleStaleCheck() {
        this.executor.execute(() -> removeStaleDevices());
    }

    /**
     * Opens and commits its own transaction around markResponseReceived, so the caller's Realm
     * must not already be in a write transaction. Nothing happens when the device row is missing
     * or invalid.
     */
    public void removeDeviceIfEmpty(String deviceId, Realm realm) {
        DeviceRecord connectedDevice = realm.where(DeviceRecord.class).equalTo("deviceId", deviceId).findFirst();
        if (RealmUtils.isValidObject(connectedDevice)) {
            realm.beginTransaction();

            markResponseReceived(connectedDevice);

            realm.commitTransaction();
        }
    }

    @Override
    protected void onTimeout() {

    }

    /**
     * Builds the base class record set in three narrowing steps: deviceId and isRemote first, then
     * remoteUploadStatus WAIT or PROGRESS, then status WAIT, PROGRESS or COMPLETE. Example: a
     * record at remoteUploadStatus PROGRESS and status COMPLETE is included, while one at
     * remoteUploadStatus COMPLETE is not.
     */
    @Override
    protected RealmResults<DeviceUploadDownloadRecord> queryRecords(Realm realm, String deviceId) {
        return realm.where(DeviceUploadDownloadRecord.class).equalTo("deviceId", deviceId)
                    .equalTo("isRemote", true)
                    .findAll().where()
                    .equalTo("remoteUploadStatus", StatusConfig.STATUS.WAIT.ordinal())
                    .or()
                    .equalTo("remoteUploadStatus", StatusConfig.STATUS.PROGRESS.ordinal())
                    .findAll().where()
                    .equalTo("status", StatusConfig.STATUS.WAIT.ordinal())
                    .or()
                    .equalTo("status", StatusConfig.STATUS.PROGRESS.ordinal())
                    .or()
                    .equalTo("status", StatusConfig.STATUS.COMPLETE.ordinal())
                    .findAll();
    }

    /**
     * fromCallable defers the Realm queries until subscription, so they run on the subscriber's
     * thread. A throw from opening the Realm reaches the observer as an error.
     */
    @Override
    protected Observable<Pair<Boolean, String>> createPairObservable(String deviceId) {
        return Observable.fromCallable(() -> queryProgressState(deviceId));
    }

    /**
     * Tells the base class which record type holds the per-device rows.
     */
    @Override
    protected Class<DeviceRecord> getRecordClass() {
        return DeviceRecord.class;
    }
}
