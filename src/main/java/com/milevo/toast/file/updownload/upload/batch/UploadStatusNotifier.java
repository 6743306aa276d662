/*
 * Reports the state of remote drive uploads to other devices through
 * `RemoteMessageResponseManager`, building each report from the `UploadRecord2` rows in Realm.
 * `onDriveUploadRequest` runs `processDriveUploadRequest` on `callbackExecutor`. That method
 * cancels or starts uploads through `UploadController`, then queues a status batch on
 * `workExecutor`. `onUploadStatus` and `onFinishedUploads` do their Realm reads and sends on
 * `workExecutor`. `failPendingUploads` and `sendStatusOf` run on the caller's thread, and
 * `failPendingUploads` writes through the Realm the caller passes in.
 */
package com.milevo.toast.file.updownload.upload.batch;

import com.milevo.toast.file.remote.model.updownload.driveupload.FileUploadRequestFileInfo;
import com.milevo.toast.file.remote.model.updownload.driveupload.FileUploadStatus;
import com.milevo.toast.file.remote.model.updownload.driveupload.FileUploadStatusBatch;
import com.milevo.toast.file.remote.model.updownload.driveupload.FileUploadStatusFileInfo;
import com.milevo.toast.file.remote.model.updownload.driveupload.FileUploadStatusMessage;
import com.milevo.toast.file.updownload.StatusConfig.STATUS;
import com.milevo.toast.file.updownload.StatusConfig.UPLOAD_TYPE;
import com.milevo.toast.file.updownload.model.UploadRecord2;
import com.milevo.toast.file.updownload.remotemessage.RemoteMessageUpDownloadConfig;
import com.milevo.toast.file.updownload.remotemessage.RemoteMessageResponseManager;
import com.milevo.toast.file.updownload.upload.UploadController;

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Executor;

class UploadStatusNotifier {

    private final UploadController uploadCallback;
    private final Executor workExecutor;
    private final Executor callbackExecutor;

    UploadStatusNotifier(UploadController uploadCallback, Executor callbackExecutor, Executor workExecutor) {
        this.callbackExecutor = callbackExecutor;
        this.workExecutor = workExecutor;
        this.uploadCallback = uploadCallback;
    }

    /**
     * Chooses the message ids to act on: the given id, or, when it is null, every distinct message
     * id of this device's remote drive uploads that are still WAIT, PROGRESS or COMPLETE_STAND_BY.
     * It then cancels or starts uploads and always finishes by scheduling a status batch for those
     * ids.
     */
    private void processDriveUploadRequest(final String _messageId, String targetDeviceId, List<FileUploadRequestFileInfo> _fileList, String fromDeviceId) {
        List<String> messageIdList = new ArrayList<>();

        if (_messageId == null) {

            Realm realm = Realm.getDefaultInstance();

            // The first `findAll` narrows the rows by device and type. The second `where()`
            // applies the three status ORs only to those results, so the ORs cannot combine with
            // the device and type conditions.
            RealmResults<UploadRecord2> list = realm.where(UploadRecord2.class).
                    equalTo("deviceId", targetDeviceId).equalTo("type", UPLOAD_TYPE.REMOTE_DRIVE_UPLOAD.ordinal()).findAll()
                    .where().
                            equalTo("status", STATUS.WAIT.ordinal()).or()
                    .equalTo("status", STATUS.PROGRESS.ordinal()).or()
                    .equalTo("status", STATUS.COMPLETE_STAND_BY.ordinal()).findAll();

            for (UploadRecord2 uploadRecord : list) {
                // Deduplicates while keeping first-seen order, e.g. records with ids A, A, B give
                // [A, B].
                if (!messageIdList.contains(uploadRecord.getMessageId())) {
                    messageIdList.add(uploadRecord.getMessageId());

                }
            }


            // The loop copies the ids into plain strings before this close, because the Realm
            // results cannot be read once the instance is closed.
            realm.close();

        } else {
            messageIdList.add(_messageId);
        }

        //    _fileList 가 없는것은 현재 진행중인 드라이브 업로드를 모두 취소하라는 의미
        if (_fileList.isEmpty()) {

            // With a given id, only that message is cancelled; with a null id, each active id
            // found by the query above is cancelled.
            for (String messageId : messageIdList) {
                uploadCallback.cancel(messageId);
            }
            uploadCallback.clearPending();

        } else {
            for (FileUploadRequestFileInfo file : _fileList) {
                // The loop stops at the first file that lacks a directory or object name. Files
                // before it have already been started, and files after it are never started.
                if (file.getDirectory() == null || file.getObjectName() == null) {
                    // TODO : 파라미터 오류 처리
                    break;
                }
                uploadCallback.startUpload(_messageId, file.getDirectory(), file.getObjectName());
            }
        }

        // Runs after both the cancel branch and the start branch. Because it is queued on
        // `workExecutor`, the statuses are read later, on another thread.
        scheduleUploadRequest(targetDeviceId, messageIdList, fromDeviceId);

    }

    // workExecutor
    private void sendUploadStatus(String messageId, String targetDeviceId, String fromDeviceId) {

        // Builds a single status message for one message id and queues it as
        // FILE_UPLOAD_STATUS_RESPONSE, carrying both the target and the requesting device ids.
        FileUploadStatus fileUploadStatusMessage = new FileUploadStatus();
        fileUploadStatusMessage.setMessageId(messageId);
        fileUploadStatusMessage.setFileList(buildFileStatusList(targetDeviceId, messageId));

        RemoteMessageResponseManager.getInstance().queueDriveUploadStatusResponse(targetDeviceId, fromDeviceId, fileUploadStatusMessage, RemoteMessageUpDownloadConfig.TYPE.FILE_UPLOAD_STATUS_RESPONSE);

    }


    /**
     * Packs one `FileUploadStatusMessage` per message id, each with its current file statuses,
     * into a batch labelled FILE_UPLOAD_REQUEST, and queues it through `queueDriveUploadCancel`.
     * An empty id list still queues a batch with no messages.
     */
    private void sendUploadRequest(List messageIdList, String targetDeviceId, String fromDeviceId) {

        FileUploadStatusBatch fileUploadStatusBatch = new FileUploadStatusBatch();
        // The type name is looked up by enum ordinal, so `messageTypeNames` must follow the
        // declaration order of `TYPE`.
        fileUploadStatusBatch.setMessageType(RemoteMessageUpDownloadConfig.messageTypeNames[RemoteMessageUpDownloadConfig.TYPE.FILE_UPLOAD_REQUEST.ordinal()]);
        List<FileUploadStatusMessage> messageList = new ArrayList<>();

        // The raw list is cast unchecked, so any element that is not a `String` throws
        // `ClassCastException` at this point.
        for (String _messageId : (List<String>) messageIdList) {
            FileUploadStatusMessage message = new FileUploadStatusMessage();
            message.setMessageId(_messageId);
            message.setFileList(buildFileStatusList(targetDeviceId, _messageId));
            messageList.add(message);
        }

        fileUploadStatusBatch.setMessages(messageList);

        RemoteMessageResponseManager.getInstance().queueDriveUploadCancel(targetDeviceId, fromDeviceId, fileUploadStatusBatch);

    }


    /**
     * Queues one FILE_UPLOAD_FINISH status per (device, message id) pair in the map, each listing
     * that message's file statuses for the device.
     */
    private void sendFinishedStatuses(HashMap finishedMap) {


        for (Object deviceKey : finishedMap.keySet()) {

            List messageList = (List<String>)finishedMap.get((String) deviceKey);

            // A device whose list is null is skipped; the keys themselves must be `String`s, or
            // the casts throw.
            if (messageList == null) continue;

            for (Object messageKey : messageList)
            {


                FileUploadStatus fileUploadStatusMessage = new FileUploadStatus();

                fileUploadStatusMessage.setFileList(buildFileStatusList((String) deviceKey, (String) messageKey));

                RemoteMessageResponseManager.getInstance().queueDriveUploadStatusResponse( (String) deviceKey, (String) messageKey, fileUploadStatusMessage, RemoteMessageUpDownloadConfig.TYPE.FILE_UPLOAD_FINISH);
            }
        }
    }


    /**
     * Reads the records of one message on one device, newest timestamp first, into plain status
     * objects. Only a COMPLETE record gets the uploaded object name, and only a FAIL record gets
     * an error code.
     */
    private List<FileUploadStatusFileInfo> buildFileStatusList(String targetDeviceId, String messageId) {

        List<FileUploadStatusFileInfo> fileStatusList = new ArrayList<>();
        Realm realm = Realm.getDefaultInstance();
        RealmResults<UploadRecord2> list = realm.where(UploadRecord2.class).equalTo("messageId", messageId)
                .equalTo("deviceId", targetDeviceId).sort("timestamp", Sort.DESCENDING).findAll();

        for (UploadRecord2 uploadRecord : list) {
            FileUploadStatusFileInfo uploadStatusFileInfo = new FileUploadStatusFileInfo();
            uploadStatusFileInfo.setDirectory(uploadRecord.getDirectory());
            uploadStatusFileInfo.setObjectName(uploadRecord.getFileName());
            uploadStatusFileInfo.setObjectId(uploadRecord.getFileId());
            // Status is stored as an enum ordinal; `values()[...]` maps it back, and an
            // out-of-range stored value throws `ArrayIndexOutOfBoundsException`.
            STATUS status = STATUS.values()[uploadRecord.getStatus()];
            if (status == STATUS.COMPLETE) {
                uploadStatusFileInfo.setUploadedObjectName(uploadRecord.getTargetName());
            }
            uploadStatusFileInfo.setStatus(RemoteMessageUpDownloadConfig.statusToString(status));
            if (status == STATUS.FAIL) {
                uploadStatusFileInfo.setErrorCode(uploadRecord.getErrorCode());
            }
            fileStatusList.add(uploadStatusFileInfo);
        }

        // Every field needed is copied into plain objects before this close, so the returned list
        // stays usable after the Realm closes.
        realm.close();

        return fileStatusList;
    }

    private void scheduleUploadRequest(String targetDeviceId, List<String> messageIdList, String fromDeviceId) {
        // workExecutor
        workExecutor.execute(() -> sendUploadRequest(messageIdList, targetDeviceId, fromDeviceId));
    }

    public void onDriveUploadRequest(String targetDeviceId, String messageId, List<FileUploadRequestFileInfo> fileInfoList, String fromDeviceId) {


        // `processDriveUploadRequest` runs later on `callbackExecutor`, so the cancel or start
        // calls it makes do not happen on the caller's thread.
        callbackExecutor.execute(() -> processDriveUploadRequest(messageId, targetDeviceId, fileInfoList, fromDeviceId));

    }

    public void onUploadStatus(String targetDeviceId, String messageId, String fromDeviceId) {

        workExecutor.execute(() -> sendUploadStatus(messageId, targetDeviceId, fromDeviceId));

    }

    public void onFinishedUploads(HashMap<String, List<String>> newFinishedMessageMap) {
        // The map is not copied; the worker reads it when the task runs, so any change the caller
        // makes before then is what gets sent.
        workExecutor.execute(() -> sendFinishedStatuses(newFinishedMessageMap));
    }


    /**
     * Narrows the given results to remote drive uploads that are WAIT, PROGRESS or
     * COMPLETE_STAND_BY. It reports them as failed with `errorCode`, one FILE_UPLOAD_FINISH
     * message per group of consecutive rows with the same message id, then writes FAIL and the
     * code into them. The caller must be on `realm`'s thread with no transaction already open.
     */
    public void failPendingUploads(Realm realm, RealmResults<UploadRecord2> queries, int errorCode) {


        RealmResults<UploadRecord2> list = queries.where().equalTo("type", UPLOAD_TYPE.REMOTE_DRIVE_UPLOAD.ordinal()).findAll().where().
                equalTo("status", STATUS.WAIT.ordinal()).or()
                .equalTo("status", STATUS.PROGRESS.ordinal()).or()
                .equalTo("status", STATUS.COMPLETE_STAND_BY.ordinal()).findAll();

        // With nothing pending, no message is sent and no transaction is opened.
        if (list.isEmpty()) return;
        List<FileUploadStatusFileInfo> fileStatusList = new ArrayList<>();
        String currentMessageId = null;
        FileUploadStatus fileUploadStatusMessage = null;
        String targetDeviceId = null;

        for (UploadRecord2 uploadRecord : list) {
            // Groups are formed from consecutive records only, and the list is not sorted here.
            // For example, message ids A, A, B, A produce three messages: A with 2 files, B with 1
            // and A with 1.
            if ((currentMessageId != null) && !(currentMessageId.equals(uploadRecord.getMessageId()))) {
                //이전 messageId 처리후 초기화

                fileUploadStatusMessage.setFileList(fileStatusList);

                RemoteMessageResponseManager.getInstance().queueDriveUploadStatusResponse(targetDeviceId, currentMessageId, fileUploadStatusMessage, RemoteMessageUpDownloadConfig.TYPE.FILE_UPLOAD_FINISH);

                currentMessageId = null;
            }

            if (currentMessageId == null) {

                currentMessageId = uploadRecord.getMessageId();
                targetDeviceId = uploadRecord.getDeviceId();

                fileUploadStatusMessage = new FileUploadStatus();
                fileStatusList = new ArrayList<>();

            }

            FileUploadStatusFileInfo uploadStatusFileInfo = new FileUploadStatusFileInfo();
            uploadStatusFileInfo.setDirectory(uploadRecord.getDirectory());
            uploadStatusFileInfo.setObjectName(uploadRecord.getFileName());

            uploadStatusFileInfo.setStatus(RemoteMessageUpDownloadConfig.statusToString(STATUS.FAIL));
            uploadStatusFileInfo.setErrorCode(errorCode);
            fileStatusList.add(uploadStatusFileInfo);

        }

        // Sends the last group, which the loop never flushes because no following record differs
        // from it.
        if (currentMessageId != null) {
            //이전 messageId 처리

            fileUploadStatusMessage.setFileList(fileStatusList);

            RemoteMessageResponseManager.getInstance().queueDriveUploadStatusResponse(targetDeviceId, currentMessageId, fileUploadStatusMessage, RemoteMessageUpDownloadConfig.TYPE.FILE_UPLOAD_FINISH);
        }

        // The rows are marked FAIL only after all the messages are queued, so the reports come
        // from the pending set matched above.
        realm.beginTransaction();
        for (UploadRecord2 uploadRecord : list) {


            uploadRecord.setStatus(STATUS.FAIL.ordinal());
            uploadRecord.setErrorCode(errorCode);

        }

        realm.commitTransaction();

    }


    /**
     * PROGRESS queues a start-task message. COMPLETE, FAIL and CANCEL send a result. Any other status
     * sends nothing.
     */
    public void sendStatusOf(UploadRecord2 uploadRecord) {

        if (uploadRecord.getStatus() == STATUS.PROGRESS.ordinal()) {

            RemoteMessageResponseManager.getInstance().queueDriveUploadStartTask(uploadRecord.getDeviceId(), uploadRecord.getMessageId(), uploadRecord.getDirectory(), uploadRecord.getFileName(), uploadRecord.getFileSize(), uploadRecord.getChunkSize(),
                    uploadRecord.getChunkCount(), uploadRecord.getTimestamp(), uploadRecord.isChunkable());

        } else if (uploadRecord.getStatus() == STATUS.COMPLETE.ordinal() || uploadRecord.getStatus() == STATUS.FAIL.ordinal() || uploadRecord.getStatus() == STATUS.CANCEL.ordinal()) {

            String uploadedObjectName = null;
            // Only COMPLETE carries the uploaded target name; FAIL and CANCEL send null for it.
            if (uploadRecord.getStatus() == STATUS.COMPLETE.ordinal()) {
                uploadedObjectName = uploadRecord.getTargetName();
            }

            // All three end states use FILE_UPLOAD_FINISH; the receiver tells them apart by the
            // status value passed alongside.
            RemoteMessageResponseManager.getInstance().queueDriveUploadStatus(uploadRecord.getDeviceId(), uploadRecord.getMessageId(),
                    uploadRecord.getFileId(), uploadRecord.getDirectory(), uploadRecord.getFileName(), uploadedObjectName,
                    uploadRecord.getErrorCode(), STATUS.values()[uploadRecord.getStatus()],
                    RemoteMessageUpDownloadConfig.TYPE.FILE_UPLOAD_FINISH);
        }

    }
}
