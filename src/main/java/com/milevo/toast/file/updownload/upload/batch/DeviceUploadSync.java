/*
 * Keeps local device-upload records (UploadRecord2 rows of type DEVICE_UPLOAD) in step with status
 * messages from a remote device, and sends status and batch messages back to that device. Calls
 * from outside are queued as lambdas: Realm reads and writes run on the inherited executor, and
 * outgoing messages are built on callbackExecutor. Incoming start, status and cancel messages
 * update remoteDownloadStatus and local status inside short Realm transactions. Each handler then
 * tells UploadController which tasks to resume, start or cancel, and clears its pending state.
 * Local upload requests are stored in pendingUpload so a later timeout or error can report the
 * failure or resend the request.
 */
package com.milevo.toast.file.updownload.upload.batch;

import android.content.Context;
import android.net.Uri;
import android.util.Pair;

import com.milevo.toast.file.R;
import com.milevo.toast.file.application.AppApplication;
import com.milevo.toast.file.application.FileTypeConfig;
import com.milevo.toast.file.common.file.DocumentFileHelper;
import com.milevo.toast.file.common.file.PathUtils;
import com.milevo.toast.file.common.util.IoUtils;
import com.milevo.toast.file.common.util.RealmUtils;
import com.milevo.toast.file.network.DriveDeviceState;
import com.milevo.toast.file.network.error.ErrorCodeMapper;
import com.milevo.toast.file.network.error.ErrorMessageHelper;
import com.milevo.toast.file.remote.RemoteConfig;
import com.milevo.toast.file.remote.RemoteMessageHelper;
import com.milevo.toast.file.remote.event.RemoteAddFileEvent;
import com.milevo.toast.file.remote.model.FileInfo;
import com.milevo.toast.file.remote.model.updownload.deviceuploadrepositorydownload.FileDeviceUploadRepositoryDownloadFileInfo;
import com.milevo.toast.file.remote.model.updownload.deviceuploadrepositorydownload.FileDeviceUploadRepositoryDownloadStartFileInfo;
import com.milevo.toast.file.remote.model.updownload.deviceuploadrepositorydownload.FileDeviceUploadRepositoryDownloadStatusFileInfo;
import com.milevo.toast.file.remote.model.updownload.deviceuploadrepositoryupload.DeviceUploadRepositoryUploadBatch;
import com.milevo.toast.file.remote.model.updownload.deviceuploadrepositoryupload.DeviceUploadRepositoryUploadInfo;
import com.milevo.toast.file.remote.model.updownload.deviceuploadrepositoryupload.FileDeviceUploadRepositoryUploadRequestFileInfo;
import com.milevo.toast.file.remote.model.updownload.deviceuploadrepositoryupload.FileDeviceUploadRepositoryUploadStatus;
import com.milevo.toast.file.remote.model.updownload.deviceuploadrepositoryupload.FileDeviceUploadRepositoryUploadStatusFileInfo;
import com.milevo.toast.file.updownload.StatusConfig;
import com.milevo.toast.file.updownload.TransferValidator;
import com.milevo.toast.file.updownload.upload.UploadController;
import com.milevo.toast.file.updownload.base.RemoteTimeoutChecker;
import com.milevo.toast.file.updownload.base.RemoteTimeoutStateResult;
import com.milevo.toast.file.updownload.event.remote.RemoteUpDownloadRequestFailEvent;
import com.milevo.toast.file.updownload.model.DeviceEntity;
import com.milevo.toast.file.updownload.model.UploadRecord2;
import com.milevo.toast.file.updownload.remotemessage.RemoteMessageResponseManager;
import com.milevo.toast.file.updownload.remotemessage.RemoteMessageUpDownloadConfig;
import com.milevo.toast.file.updownload.remotemessage.RemoteMessageUpDownloadRequestManager;
import com.milevo.toast.file.view.MessageHelper;
import com.pridalio.android.toastappbase.log.BaseLog;

import io.realm.Realm;
import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Executor;

import org.greenrobot.eventbus.EventBus;

/**
 * Sync Upload records and remote status.
 */
class DeviceUploadSync extends RemoteTimeoutChecker<UploadRecord2, DeviceEntity> {

    /**
     * Receives every task action: start, cancel, resume, saveRepository and clearPending.
     */
    private final UploadController uploadManager;
    /**
     * Runs the message-building work (status responses, cancel batches, download cancels), keeping
     * it off the executor that writes to Realm.
     */
    private final Executor callbackExecutor;
    /**
     * The most recent locally requested upload batch, created lazily and reused for each request.
     * resumeOrShowError reads it to decide on a retry and onTimeout reads it to report a failure;
     * both clear it afterwards.
     */
    private UploadRequestBatch pendingUpload;

    /**
     * The first executor goes to the superclass and becomes the inherited executor field that the
     * package-level entry points dispatch on.
     */
    DeviceUploadSync(UploadController uploadManager, Executor executor, Executor callbackExecutor) {
        super(executor);

        this.callbackExecutor = callbackExecutor;
        this.uploadManager = uploadManager;
    }

    /**
     * Nothing is posted when no subscriber is registered for the failure event type.
     */
    private void postRequestFailEvent(String messageId, int errorCode) {
        if (EventBus.getDefault().hasSubscriberForEvent(RemoteUpDownloadRequestFailEvent.class)) {
            EventBus.getDefault().post(new RemoteUpDownloadRequestFailEvent(messageId, errorCode));
        }
    }

    /**
     * Marks every device upload still waiting for or in remote download as cancelled, for all
     * message ids of the device. It then resumes all uploads and clears the controller's pending
     * state.
     */
    private void cancelUploadsOnDevice(String deviceId) {
        Realm myRealm = Realm.getDefaultInstance();

        try {
            // Filters by type and device first, then narrows the results with findAll().where(),
            // so the or() pair applies only inside that subset.
            final RealmResults<UploadRecord2> uploadRecords = myRealm.where(UploadRecord2.class)
                    .equalTo("type", StatusConfig.UPLOAD_TYPE.DEVICE_UPLOAD.ordinal())
                    .equalTo("deviceId", deviceId).findAll()
                    .where()
                        .equalTo("remoteDownloadStatus", StatusConfig.STATUS.WAIT.ordinal())
                        .or()
                        .equalTo("remoteDownloadStatus", StatusConfig.STATUS.PROGRESS.ordinal())
                    .findAll();
            // All records change in one transaction, and each record's matching controller tasks
            // are cancelled before its fields are rewritten.
            if (uploadRecords.isValid()) {
                myRealm.beginTransaction();
                for (UploadRecord2 child : uploadRecords) {
                    uploadManager.cancelMatchingTasks(child.getMessageId(), child.getDirectory(), child.getFileName());
                    child.setStatus(StatusConfig.STATUS.CANCEL.ordinal());
                    child.setNetworkStatus(StatusConfig.NETWORK_STATUS.CONNECTED.ordinal());
                    child.setRemoteDownloadStatus(StatusConfig.STATUS.CANCEL.ordinal());
                }
                myRealm.commitTransaction();
            }
        } catch (Throwable e) {
            BaseLog.w("Realm.Transaction.OnError(Upload)-cancelDeviceUploadCause: " + e);
        } finally {
            // If an exception is thrown between beginTransaction and commitTransaction, the open
            // transaction is rolled back here before resuming.
            RealmUtils.cancelTransactionQuietly(myRealm);
            // Null message id, directory and name resume every upload, not just one file.
            uploadManager.resumeUpload(null, null, null);
            uploadManager.clearPending();
        }
    }

    /**
     * Persists the controller's repository state for the device. Any exception is only logged, and
     * an open transaction is rolled back.
     */
    private void updateProgressStatus(String deviceId) {
        Realm myRealm = Realm.getDefaultInstance();

        try {
            uploadManager.saveRepository(deviceId, myRealm);
        } catch (Throwable e) {
            BaseLog.w("Realm.Transaction.OnError(Upload)-changeProgressRemoteStatus", e);
        } finally {
            RealmUtils.cancelTransactionQuietly(myRealm);
        }
    }

    /**
     * Applies a remote status report to matching records of one message. Processing stops at the
     * first entry missing a directory, name or status, and skips records already locally CANCEL or
     * FAIL. After the loop the repository is saved, and the finally block resumes the named files,
     * or all files, whether or not the loop failed.
     */
    private void applyRemoteStatusChanges(List<FileDeviceUploadRepositoryDownloadStatusFileInfo> fileInfoList,
                                          String messageId, String deviceId) {
        Realm myRealm = Realm.getDefaultInstance();

        try {
            for (FileDeviceUploadRepositoryDownloadStatusFileInfo fileInfo : fileInfoList) {
                // This is break, not continue: entries after the first incomplete one are never
                // applied, though the finally block still resumes them by name.
                if (fileInfo.getDirectory() == null || fileInfo.getObjectName() == null || fileInfo.getStatus() == null) {
                    break;
                }

                final UploadRecord2 upropModel = myRealm.where(UploadRecord2.class)
                        .equalTo("type", StatusConfig.UPLOAD_TYPE.DEVICE_UPLOAD.ordinal())
                        .equalTo("messageId", messageId)
                        .equalTo("directory", fileInfo.getDirectory())
                        .equalTo("fileName", fileInfo.getObjectName())
                        .findFirst();

                if (upropModel != null && upropModel.isValid()) {
                    if (upropModel.getStatus() == StatusConfig.STATUS.CANCEL.ordinal()) {
                        continue;
                    }
                    if (upropModel.getStatus() == StatusConfig.STATUS.FAIL.ordinal()) {
                        continue;
                    }
                    boolean startUpload = false;

                    // Captured before any write so the PROGRESS check below sees the local status
                    // from before this report.
                    int mPreStatus = upropModel.getStatus();
                    final boolean isStartStatus =
                            (mPreStatus == StatusConfig.STATUS.PROGRESS.ordinal());

                    final StatusConfig.STATUS upstatus = RemoteMessageUpDownloadConfig.stringToStatus(fileInfo.getStatus());

                    // A local upload in PROGRESS whose remote side reports CANCEL or FAIL is
                    // restarted through the controller. For example, local PROGRESS with remote
                    // FAIL calls startUpload, and then local status is also set to FAIL below.
                    if (isStartStatus && (upstatus == StatusConfig.STATUS.CANCEL || upstatus == StatusConfig.STATUS.FAIL)) {
                        startUpload = true;
                    }

                    if (startUpload) {
                        uploadManager.startUpload(messageId, upropModel.getDirectory(), upropModel.getFileName());
                    }
                    // Each record gets its own transaction, so records updated before a later
                    // failure stay committed.
                    myRealm.beginTransaction();
                    upropModel.setRemoteDownloadStatus(upstatus.ordinal());

                    // Only FAIL changes local status. COMPLETE and other remote states change
                    // remoteDownloadStatus and, for COMPLETE, possibly the target name.
                    if (upstatus == StatusConfig.STATUS.FAIL) {
                        int responseErrorCode = ErrorCodeMapper.normalizeCode(fileInfo.getErrorCode());
                        upropModel.setStatus(StatusConfig.STATUS.FAIL.ordinal());
                        upropModel.setErrorCode(responseErrorCode);
                    } else if (upstatus == StatusConfig.STATUS.COMPLETE) {
                        String downloadedObjectName = fileInfo.getDownloadedObjectName();
                        // 상태 완료의 경우 downloadedObjectName 이 있다면 해당 명으로 업데이트한다.
                        if (downloadedObjectName != null && !downloadedObjectName.equals(upropModel.getTargetName())) {
                            upropModel.setTargetName(downloadedObjectName);
                        }
                    }
                    myRealm.commitTransaction();

                    // Posted after commit, so the event uses the possibly renamed target name from
                    // this record.
                    if (upstatus == StatusConfig.STATUS.COMPLETE) {
                        // A missing created timestamp is passed on as -1.
                        final long fileCreatedTimeStamp = fileInfo.getCreatedTimestamp() != null
                                ? fileInfo.getCreatedTimestamp() : -1L;
                        final FileInfo info = RemoteMessageHelper.createFileInfo(upropModel.getTargetPath(),
                                upropModel.getTargetName(), upropModel.getFileSize(),
                                fileCreatedTimeStamp);
                        EventBus.getDefault().post(new RemoteAddFileEvent(RemoteConfig.TYPE.NONE, deviceId, info, false));
                    }
                }
            }
            uploadManager.saveRepository(deviceId, myRealm);
        } catch (Throwable e) {
            BaseLog.w("Realm.Transaction.OnError(Upload)-changeRemoteStatus: " + e);
        } finally {
            // Rolls back a transaction left open by an exception, then closes the Realm before the
            // controller is called.
            RealmUtils.cancelTransactionQuietly(myRealm);
            IoUtils.closeQuietly(myRealm);
            // For one or two entries each file is resumed by message id, directory and name,
            // stopping at the first entry without a name. For three or more, a single null call
            // resumes everything. For example, a list of three entries leads to one
            // resumeUpload(null, null, null).
            if (fileInfoList.size() <= 2) {
                for (FileDeviceUploadRepositoryDownloadStatusFileInfo fileInfo : fileInfoList) {
                    if (fileInfo.getDirectory() == null || fileInfo.getObjectName() == null) {
                        break;
                    }
                    uploadManager.resumeUpload(messageId, fileInfo.getDirectory(), fileInfo.getObjectName());
                }
            } else {
                uploadManager.resumeUpload(null, null, null);
            }
            uploadManager.executeIfSpare();
            uploadManager.clearPending();
        }
    }

    /**
     * Handles a remote start report. Matching records still locally WAIT or PROGRESS get remote
     * status PROGRESS, and others are left unchanged.
     */
    private void updateStartRemoteStatuses(List<FileDeviceUploadRepositoryDownloadStartFileInfo> fileInfoList,
                                           String messageId, String deviceId) {
        final int uploadType = StatusConfig.UPLOAD_TYPE.DEVICE_UPLOAD.ordinal();
        Realm myRealm = Realm.getDefaultInstance();

        try {
            for (FileDeviceUploadRepositoryDownloadStartFileInfo fileInfo : fileInfoList) {
                if (fileInfo.getDirectory() == null || fileInfo.getObjectName() == null) {
                    break;
                }

                final UploadRecord2 upropModel = myRealm.where(UploadRecord2.class)
                        .equalTo("type", uploadType)
                        .equalTo("messageId", messageId)
                        .equalTo("directory", fileInfo.getDirectory())
                        .equalTo("fileName", fileInfo.getObjectName()).findFirst();

                // Records already COMPLETE, FAIL or CANCEL locally keep their remote status.
                if (upropModel != null && upropModel.isValid()
                        && (upropModel.getStatus() == StatusConfig.STATUS.WAIT.ordinal()
                        || upropModel.getStatus() == StatusConfig.STATUS.PROGRESS.ordinal())) {
                    myRealm.beginTransaction();
                    upropModel.setRemoteDownloadStatus(StatusConfig.STATUS.PROGRESS.ordinal());
                    myRealm.commitTransaction();
                }
            }
            uploadManager.saveRepository(deviceId, myRealm);
        } catch (Throwable e) {
            BaseLog.w("Realm.Transaction.OnError(Upload)-changeStartRemoteStatus", e);
        } finally {
            RealmUtils.cancelTransactionQuietly(myRealm);

            // Uses the same resume rule as applyRemoteStatusChanges (per file for at most two
            // entries, otherwise all). Unlike that method, it does not call executeIfSpare.
            if (fileInfoList.size() <= 2) {
                for (FileDeviceUploadRepositoryDownloadStartFileInfo fileInfo : fileInfoList) {
                    if (fileInfo.getDirectory() == null || fileInfo.getObjectName() == null) {
                        break;
                    }
                    uploadManager.resumeUpload(messageId, fileInfo.getDirectory(),
                            fileInfo.getObjectName());
                }
            } else {
                uploadManager.resumeUpload(null, null, null);
            }
            uploadManager.clearPending();
        }
    }

    /**
     * Returns whether the device has remote-in-progress uploads, paired with the device id when
     * queryRecords finds any. A missing DeviceEntity gives (false, null). An exception is logged
     * and leaves both flags false, which also gives (false, null).
     */
    private Pair<Boolean, String> checkHasProgress(String deviceId) throws Exception {
        Pair<Boolean, String> resultPair;
        boolean hasUploadProgress = false;
        boolean hasDriveProgress = false;

        Realm myRealm = Realm.getDefaultInstance();

        try {
            DeviceEntity model = myRealm.where(DeviceEntity.class).equalTo("deviceId", deviceId).findFirst();
            // The early return still closes the Realm through the finally block.
            if (!RealmUtils.isValidObject(model)) {
                return new Pair<>(false, null);
            }
            RealmQuery<UploadRecord2> query = myRealm.where(UploadRecord2.class)
                    .equalTo("deviceId", deviceId)
                    .equalTo("type", StatusConfig.UPLOAD_TYPE.DEVICE_UPLOAD.ordinal());

            // Counts records whose remote side is in PROGRESS while local status is WAIT, PROGRESS
            // or COMPLETE. The chained findAll().where() keeps the or() alternatives inside that
            // subset.
            hasUploadProgress = !RealmUtils.isNullOrEmpty(query
                    .equalTo("remoteDownloadStatus", StatusConfig.STATUS.PROGRESS.ordinal())
                    .findAll()
                    .where()
                    .equalTo("status", StatusConfig.STATUS.WAIT.ordinal())
                    .or()
                    .equalTo("status", StatusConfig.STATUS.PROGRESS.ordinal())
                    .or()
                    .equalTo("status", StatusConfig.STATUS.COMPLETE.ordinal())
                    .findAll());
            hasDriveProgress = !RealmUtils.isNullOrEmpty(queryRecords(myRealm, deviceId));
        } catch (Exception e) {
            BaseLog.w("getHasProgressObservable> e: " + e);
        } finally {
            IoUtils.closeQuietly(myRealm);
        }
        // The second element carries the device id only when there is progress, so callers can
        // test it for null.
        resultPair = new Pair<>(hasUploadProgress, hasDriveProgress ? deviceId : null);

        return resultPair;
    }

    /**
     * With a null message id, every message of the device with remote WAIT or PROGRESS is
     * collected, without duplicates. A non-empty file list starts those files, and an empty one
     * cancels every collected message. In both cases a batch reply for the collected ids is then
     * queued.
     */
    private void cancelOrUploadFiles(String messageId, String deviceId,
                                     List<FileDeviceUploadRepositoryUploadRequestFileInfo> fileList,
                                     String messageType) {
        List<String> messageIdList = new ArrayList<>();

        // A null message id means every active message on this device. A given id limits the work
        // to that message alone.
        if (messageId == null) {
            Realm realm = Realm.getDefaultInstance();
            final RealmResults<UploadRecord2> mUpRecordList = realm
                    .where(UploadRecord2.class)
                    .equalTo("deviceId", deviceId)
                    .equalTo("type", StatusConfig.UPLOAD_TYPE.DEVICE_UPLOAD.ordinal())
                    .findAll().where()
                        .equalTo("remoteDownloadStatus", StatusConfig.STATUS.WAIT.ordinal())
                        .or()
                        .equalTo("remoteDownloadStatus", StatusConfig.STATUS.PROGRESS.ordinal())
                    .findAll();

            // One record per file may share a message id, so ids are added only once.
            for (UploadRecord2 mUpRecord : mUpRecordList) {
                if (!messageIdList.contains(mUpRecord.getMessageId())) {
                    messageIdList.add(mUpRecord.getMessageId());
                }
            }

            realm.close();

        } else {
            messageIdList.add(messageId);
        }

        // Starting stops at the first entry without a directory or name. Later entries are not
        // started.
        if (!fileList.isEmpty()) {
            for (FileDeviceUploadRepositoryUploadRequestFileInfo mUpInfo : fileList) {
                if (mUpInfo.getDirectory() == null || mUpInfo.getObjectName() == null) {
                    break;
                }
                uploadManager.startUpload(messageId, mUpInfo.getDirectory(), mUpInfo.getObjectName());
            }
        } else {
            // Cancellation is per message id, covering all of its files.
            for (String cancelItem : messageIdList) {
                uploadManager.cancel(cancelItem);
            }
            uploadManager.clearPending();
        }

        // Sent on callbackExecutor after the start or cancel calls above have been queued on the
        // controller.
        scheduleSendRequest(deviceId, messageIdList, messageType);
    }

    /**
     * Answers a remote status query with the per-file states of one message. The repository id is
     * copied from the first record with that message and device, and is left unset when there is
     * none.
     */
    private void sendUploadStatusResponse(String messageId, String deviceId,
                                          String messageType) {
        List<FileDeviceUploadRepositoryUploadStatusFileInfo> fileList =
                buildUploadStatusList(deviceId, messageId);

        FileDeviceUploadRepositoryUploadStatus msgStatus =
                new FileDeviceUploadRepositoryUploadStatus();
        msgStatus.setMessageId(messageId);
        msgStatus.setFileList(fileList);

        Realm realm = Realm.getDefaultInstance();

        // This lookup does not filter by upload type, unlike the other record queries here.
        final UploadRecord2 result = realm.where(UploadRecord2.class)
                .equalTo("messageId", messageId)
                .equalTo("deviceId", deviceId)
                .findFirst();

        if (result != null && result.isValid()) {
            msgStatus.setRepositoryId(result.getRepositoryId());
        }

        realm.close();

        RemoteMessageResponseManager.getInstance().queueDeviceUploadStatusResponse(deviceId, messageType,
                msgStatus, RemoteMessageUpDownloadConfig.TYPE.FILE_DEVICE_UPLOAD_REPOSITORY_STATUS_RESPONSE);
    }

    /**
     * When the flag is set and the failed object name equals pendingUpload's object name, the
     * stored batch is requested again with the given client file id and started if the controller
     * has room. Otherwise an error toast names the device. Either way the pending batch is
     * cleared, so each batch gets at most one such retry.
     */
    private void resumeOrShowError(boolean resumable, String errorObjectName,
                                   String deviceId, long clientFileId, int errorCode) {

        // Every condition must hold: a pending batch with an object name, the flag set, a non-null
        // name, and a name equal to the pending one.
        final boolean handleRetry = (pendingUpload != null && !pendingUpload.isObjectNameMissing()
                && resumable && errorObjectName != null) && (errorObjectName.equals(pendingUpload.objectName));

        if (handleRetry) {
            uploadManager.requestUpload(errorObjectName, deviceId, pendingUpload.fileInfos,
                    pendingUpload.uploadDirectory, clientFileId, pendingUpload.overwrite);
            uploadManager.executeIfSpare();
        } else {
            String deviceName = DriveDeviceState.getInstance().getDeviceName(deviceId);
            MessageHelper.showToastText(
                    ErrorMessageHelper.getRemoteErrorMessage(errorCode, deviceName));
        }

        // Cleared even after a retry, so a second error for the same name shows the toast instead.
        if (pendingUpload != null) {
            pendingUpload.clear();
        }
    }

    /**
     * Builds request entries from file paths, skipping paths that no longer exist. Each entry's
     * directory is the parent path of the file. The request is sent with overwrite false.
     */
    private void uploadFilePaths(List<String> items, String deviceId, String remoteDir) {
        // An invalid count stops the method before anything is checked or sent.
        if (!TransferValidator.validateFileCount(items.size(), false, true)) {
            return;
        }

        final boolean available = uploadManager.checkStatus(items.size());
        final Context context = AppApplication.appContext;

        if (available) {
            List<FileDeviceUploadRepositoryUploadRequestFileInfo> list = new ArrayList<>();

            for (String filePath : items) {
                // Missing files are dropped quietly, so the request can hold fewer files than
                // items; if none exist, an empty list is sent.
                if (DocumentFileHelper.exists(context, filePath)) {
                    String path = PathUtils.getParentPath(filePath);
                    list.add(FileDeviceUploadRepositoryUploadRequestFileInfo
                            .create(DocumentFileHelper.getDocumentFile(context, filePath), path));
                }
            }
            submitUploadRequest(deviceId, remoteDir, false, list);
        } else {
            MessageHelper.showToastRes(R.string.updownload_not_available_error);
        }
    }

    /**
     * Builds request entries from content URIs and sends them with overwrite true. URIs without a
     * file name are skipped.
     */
    private void uploadUriFiles(List<Uri> uris, String deviceId, String remoteDir) {
        if (!TransferValidator.validateFileCount(uris.size(), false, true)) {
            return;
        }

        final boolean available = uploadManager.checkStatus(uris.size());

        if (available) {
            List<FileDeviceUploadRepositoryUploadRequestFileInfo> mUpInfoList = new ArrayList<>();
            for (Uri mUri : uris) {
                String uriName = PathUtils.getFileName(AppApplication.appContext, mUri);
                if (uriName == null) {
                    continue;
                }

                final FileDeviceUploadRepositoryUploadRequestFileInfo info = new FileDeviceUploadRepositoryUploadRequestFileInfo();
                // The full URI string is stored as the directory.
                info.setDirectory(mUri.toString());
                info.setObjectName(uriName);
                info.setObjectSize(PathUtils.getFileSize(AppApplication.appContext, mUri));
                // The icon type is the object type found from the name's extension, in lower case.
                info.setIconType(FileTypeConfig.Type.getObjectTypeFromExt(PathUtils.getExtension(uriName), false).toLowerCase());
                info.setIsFolder(false);

                mUpInfoList.add(info);
            }
            submitUploadRequest(deviceId, remoteDir, true, mUpInfoList);
        } else {
            MessageHelper.showToastRes(R.string.updownload_not_available_error);
        }
    }

    /**
     * Builds one batch with the REQUEST message type name, holding an item per message id with its
     * repository id and file statuses. The batch goes through the queue for device upload cancels.
     */
    private void sendUploadRequest(List<String> messageIdList, String deviceId, String messageType) {
        DeviceUploadRepositoryUploadBatch batch = new DeviceUploadRepositoryUploadBatch();

        // The type name is taken from the array by the enum's ordinal, so the array order must
        // match the TYPE enum order.
        batch.setMessageType(
                RemoteMessageUpDownloadConfig.messageTypeNames[RemoteMessageUpDownloadConfig.TYPE.FILE_DEVICE_UPLOAD_REPOSITORY_REQUEST.ordinal()]);

        List<DeviceUploadRepositoryUploadInfo> uploadItems = new ArrayList<>();

        // A Realm is opened and closed for each message id. The repository id is taken from the
        // first record of that message on this device.
        for (String messageId : messageIdList) {
            final DeviceUploadRepositoryUploadInfo item = new DeviceUploadRepositoryUploadInfo();
            item.setMessageId(messageId);

            Realm realm = Realm.getDefaultInstance();
            final UploadRecord2 result = realm.where(UploadRecord2.class)
                    .equalTo("messageId", messageId)
                    .equalTo("deviceId", deviceId).findFirst();

            if (result != null && result.isValid()) {
                item.setRepositoryId(result.getRepositoryId());
            }
            realm.close();

            item.setFileList(buildUploadStatusList(deviceId, messageId));
            uploadItems.add(item);
        }
        batch.setItems(uploadItems);

        RemoteMessageResponseManager.getInstance().queueDeviceUploadCancel(deviceId, messageType, batch);
    }

    /**
     * Lists one message's records on a device, newest first by timestamp, with status as a string.
     * The error code is included only for FAIL.
     */
    private List<FileDeviceUploadRepositoryUploadStatusFileInfo> buildUploadStatusList(
            String deviceId, String messageId) {
        List<FileDeviceUploadRepositoryUploadStatusFileInfo> infoList = new ArrayList<>();
        Realm realm = Realm.getDefaultInstance();

        final RealmResults<UploadRecord2> uploadRecords = realm.where(UploadRecord2.class)
                .equalTo("messageId", messageId)
                .equalTo("deviceId", deviceId)
                .sort("timestamp", Sort.DESCENDING)
                .findAll();

        for (UploadRecord2 fileItem : uploadRecords) {
            FileDeviceUploadRepositoryUploadStatusFileInfo info =
                    new FileDeviceUploadRepositoryUploadStatusFileInfo();
            info.setDirectory(fileItem.getDirectory());
            info.setObjectName(fileItem.getFileName());
            info.setFileId(fileItem.getFileId());
            // The stored int is the ordinal of a STATUS value, and it is turned back into the enum
            // by array index.
            StatusConfig.STATUS status = StatusConfig.STATUS.values()[fileItem.getStatus()];
            info.setStatus(RemoteMessageUpDownloadConfig.statusToString(status));
            if (status == StatusConfig.STATUS.FAIL) {
                info.setErrorCode(fileItem.getErrorCode());
            }
            infoList.add(info);
        }
        realm.close();

        return infoList;
    }

    /**
     * Each call creates a new message id and overwrites the single pending batch, so only the
     * latest request can be retried or timed out. The request is sent asynchronously, and then the
     * inherited scheduling is started.
     */
    private void submitUploadRequest(String deviceId, String uploadDirectory, boolean overwrite,
                                     List<FileDeviceUploadRepositoryUploadRequestFileInfo> fileInfos) {
        final String messageId = RemoteMessageUpDownloadConfig.createMessageId();
        if (pendingUpload == null) {
            pendingUpload = new UploadRequestBatch();
        }
        pendingUpload.set(fileInfos, deviceId, messageId, uploadDirectory, overwrite);

        // pendingUpload is filled before this call, so it already holds the batch when later
        // callbacks for this message id arrive.
        RemoteMessageUpDownloadRequestManager.getInstance().requestDeviceUploadRepositoryAsync(deviceId, messageId,
                uploadDirectory, fileInfos);

        scheduleOnExecutor();
    }

    /**
     * Runs on callbackExecutor, so the list and arguments are read when that executor gets to the
     * task.
     */
    private void scheduleSendRequest(String deviceId, List<String> messageIdList, String messageType) {
        callbackExecutor.execute(() -> sendUploadRequest(messageIdList, deviceId, messageType));
    }

    /**
     * Queues the cancellation on the Realm executor. onTimeoutResult also uses it for a DISCONNECT
     * result.
     */
    void cancelDeviceUpload(String deviceId) {
        executor.execute(() -> cancelUploadsOnDevice(deviceId));
    }

    void changeProgressStatus(String deviceId, String messageId, List<FileDeviceUploadRepositoryDownloadFileInfo> list) {
        executor.execute(() -> updateProgressStatus(deviceId));
    }

    void changeRemoteStatus(String deviceId, String messageId, List<FileDeviceUploadRepositoryDownloadStatusFileInfo> fileInfoList) {
        executor.execute(() -> applyRemoteStatusChanges(fileInfoList, messageId, deviceId));
    }

    void changeStartStatus(String deviceId, String messageId, List<FileDeviceUploadRepositoryDownloadStartFileInfo> fileInfoList) {
        executor.execute(() -> updateStartRemoteStatuses(fileInfoList, messageId, deviceId));
    }

    /**
     * Queues cancelOrUploadFiles, where an empty file list means cancel and a non-empty one means
     * start.
     */
    public void requestUpload(String deviceId, String messageId,
                              List<FileDeviceUploadRepositoryUploadRequestFileInfo> fileInfos,
                              String messageType) {
        executor.execute(() -> cancelOrUploadFiles(messageId, deviceId, fileInfos, messageType));
    }

    /**
     * Builds and queues the status response on callbackExecutor.
     */
    public void sendUploadStatus(String deviceId, String messageId, String messageType) {
        callbackExecutor.execute(() -> sendUploadStatusResponse(messageId, deviceId, messageType));
    }

    /**
     * Reports failure code 902 for the pending message and then clears the batch. Nothing happens
     * when no batch is pending or it has no object name.
     */
    @Override
    protected void onTimeout() {
        if (pendingUpload != null && !pendingUpload.isObjectNameMissing()) {
            postRequestFailEvent(pendingUpload.messageId, 902);
            pendingUpload.clear();
        }
    }

    /**
     * Handles the inherited checker's per-device verdict. Whatever the state, the controller's
     * pending state is cleared at the end.
     */
    @Override
    protected void onTimeoutResult(RemoteTimeoutStateResult result) {
        switch (result.state) {
            // Cancellation goes back through the executor and is not run on the current thread.
            case DISCONNECT:
                cancelDeviceUpload(result.deviceId);
                break;
            // Asks the device again for the status of every listed message.
            case SHOULD_REQUEST_STATUS:
                for (String messageId : result.getMessageIds()) {
                    RemoteMessageUpDownloadRequestManager.getInstance()
                            .requestDeviceUploadStatusAsync(result.deviceId, messageId);
                }
                break;
            case TIMEOUT:
                // Each timed-out message has all its tasks canceled (null directory and name), then
                // all uploads are resumed once.
                for (String messageId : result.getMessageIds()) {
                    uploadManager.cancelMatchingTasks(messageId, null, null);
                }
                uploadManager.resumeUpload(null, null, null);
                break;
            default:
                break;
        }
        uploadManager.clearPending();
    }

    /**
     * Selects a device's DEVICE_UPLOAD records whose remote side is in PROGRESS while local status
     * is WAIT, PROGRESS or COMPLETE. checkHasProgress uses it for the device id half of its pair.
     */
    @Override
    protected RealmResults<UploadRecord2> queryRecords(Realm realm, String deviceId) {
        RealmQuery<UploadRecord2> query = realm.where(UploadRecord2.class)
                .equalTo("deviceId", deviceId)
                .equalTo("type", StatusConfig.UPLOAD_TYPE.DEVICE_UPLOAD.ordinal())
                .findAll().where();
        // Each findAll().where() narrows the results, so the or() group applies only to records
        // already matching device, type and remote PROGRESS.
        return query.equalTo("remoteDownloadStatus", StatusConfig.STATUS.PROGRESS.ordinal())
                .findAll()
                .where()
                .equalTo("status", StatusConfig.STATUS.WAIT.ordinal())
                .or()
                .equalTo("status", StatusConfig.STATUS.PROGRESS.ordinal())
                .or()
                .equalTo("status", StatusConfig.STATUS.COMPLETE.ordinal())
                .findAll();
    }

    /**
     * Arguments are passed to resumeOrShowError in a different order from this method's
     * parameters: the flag comes first and the timestamp becomes the client file id.
     */
    void retryUpload(String originalMessageId, String objectName, boolean error, long timestamp, int errorCode) {
        executor.execute(() -> resumeOrShowError(error, objectName, originalMessageId, timestamp, errorCode));
    }

    /**
     * fromCallable delays the Realm reads in checkHasProgress until subscription, and runs them on
     * the subscriber's thread.
     */
    @Override
    protected io.reactivex.Observable<Pair<Boolean, String>> createPairObservable(final String deviceId) {
        return io.reactivex.Observable.fromCallable(() -> checkHasProgress(deviceId));
    }

    /**
     * Queues the path-based upload on the Realm executor.
     */
    void startUploadPaths(String deviceId, List<String> items, String remoteDir) {
        executor.execute(() -> uploadFilePaths(items, deviceId, remoteDir));
    }

    /**
     * Gives the superclass the entity type that matches the class's second type parameter.
     */
    @Override
    protected Class<DeviceEntity> getRecordClass() {
        return DeviceEntity.class;
    }

    /**
     * Queues the URI-based upload on the Realm executor.
     */
    void startUploadUris(String deviceId, List<Uri> uris, String remoteDir) {
        executor.execute(() -> uploadUriFiles(uris, deviceId, remoteDir));
    }

    /**
     * Sends one download-type cancel per device key, with null for both ids.
     */
    public void cancelDownloadsForDevices(HashMap<String, List<String>> sourceDevices) {
        callbackExecutor.execute(() -> {
            for (String deviceId : sourceDevices.keySet()) {
                RemoteMessageUpDownloadRequestManager.getInstance().cancelDeviceUploadRepository(deviceId,
                        null, null, RemoteConfig.CANCEL_TARGET_TYPE.download.name());
            }
        });
    }

    /**
     * If any DEVICE_UPLOAD record in results is WAIT, PROGRESS or COMPLETE_STAND_BY, a FAIL finish
     * message is queued per run of equal message ids, and every record in results is set to FAIL
     * with the code. If none qualify, nothing is sent or written. It must run on the thread that
     * owns realm, outside an open transaction.
     */
    public void failUploads(Realm realm, RealmResults<UploadRecord2> results, int errorCode) {
        boolean uploadInProgress =
                !results.where().equalTo("type",
                        StatusConfig.UPLOAD_TYPE.DEVICE_UPLOAD.ordinal()).findAll()
                        .where()
                        .equalTo("status", StatusConfig.STATUS.WAIT.ordinal())
                        .or()
                        .equalTo("status", StatusConfig.STATUS.PROGRESS.ordinal())
                        .or()
                        .equalTo("status", StatusConfig.STATUS.COMPLETE_STAND_BY.ordinal())
                        .findAll().isEmpty();
        if (uploadInProgress) {
            FileDeviceUploadRepositoryUploadStatus msgStatus = null;
            List<FileDeviceUploadRepositoryUploadStatusFileInfo> fileInfoList = new ArrayList<>();
            String messageId = null;
            String deviceId = null;
            // Records are grouped by consecutive message ids, so results should be ordered by
            // message. For example, message ids A, A, B give two messages, A with two files and B
            // with one; with A, B, A, A would be sent twice.
            for (UploadRecord2 result : results) {
                // When the id changes, the finished group is sent and the reset to null starts a
                // new group below.
                if (messageId != null && !messageId.equals(result.getMessageId())) {
                    msgStatus.setFileList(fileInfoList);
                    RemoteMessageResponseManager.getInstance().queueDeviceUploadStatusResponse(deviceId,
                            messageId, msgStatus,
                            RemoteMessageUpDownloadConfig.TYPE.FILE_DEVICE_UPLOAD_REPOSITORY_FINISH);
                    messageId = null;
                }
                if (messageId == null) {
                    messageId = result.getMessageId();
                    deviceId = result.getDeviceId();
                    msgStatus = new FileDeviceUploadRepositoryUploadStatus();
                    fileInfoList = new ArrayList<>();
                }
                FileDeviceUploadRepositoryUploadStatusFileInfo info = new FileDeviceUploadRepositoryUploadStatusFileInfo();
                info.setDirectory(result.getDirectory());
                info.setObjectName(result.getFileName());
                info.setStatus(RemoteMessageUpDownloadConfig.statusToString(StatusConfig.STATUS.FAIL));
                info.setErrorCode(errorCode);
                fileInfoList.add(info);
            }
            // Sends the last group, which the loop never flushes.
            if (messageId != null) {
                msgStatus.setFileList(fileInfoList);
                RemoteMessageResponseManager.getInstance().queueDeviceUploadStatusResponse(deviceId, messageId,
                        msgStatus, RemoteMessageUpDownloadConfig.TYPE.FILE_DEVICE_UPLOAD_REPOSITORY_FINISH);
            }
            // The records are written only after the messages are queued. Every record in results
            // is failed here, including any not in an active status.
            realm.beginTransaction();
            for (UploadRecord2 result : results) {
                result.setStatus(StatusConfig.STATUS.FAIL.ordinal());
                result.setErrorCode(errorCode);
            }
            realm.commitTransaction();
        }
    }

    /**
     * PROGRESS queues a start message with the chunk details. COMPLETE, FAIL or CANCEL queue a
     * finish message with that status. Any other status, such as WAIT, sends nothing.
     */
    public void notifyStatusChange(UploadRecord2 result) {
        if (result.getStatus() == StatusConfig.STATUS.PROGRESS.ordinal()) {
            RemoteMessageResponseManager.getInstance().queueDeviceUploadStartTask(
                    result.getDeviceId(), result.getMessageId(), result.getDirectory(), result.getFileName(), result.getFileSize(),
                    result.getChunkSize(), result.getChunkCount(),
                    result.getTimestamp(), result.isChunkable(), result.getRepositoryId(), result.getFileId());
        } else if (result.getStatus() == StatusConfig.STATUS.COMPLETE.ordinal()
                || result.getStatus() == StatusConfig.STATUS.FAIL.ordinal()
                || result.getStatus() == StatusConfig.STATUS.CANCEL.ordinal()) {
            RemoteMessageResponseManager.getInstance().queueDeviceUploadStatus(result.getDeviceId(),
                    result.getMessageId(), result.getDirectory(),
                    result.getFileName(), result.getRepositoryId(), result.getFileId(),
                    result.getErrorCode(), StatusConfig.STATUS.values()[result.getStatus()],
                    RemoteMessageUpDownloadConfig.TYPE.FILE_DEVICE_UPLOAD_REPOSITORY_FINISH);
        }
    }
}
