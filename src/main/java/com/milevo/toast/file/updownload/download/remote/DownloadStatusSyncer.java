/*
 * Applies incoming remote messages about uploads (start, chunk progress, final status) to locally
 * stored download records, and answers the remote side's status and cancel requests. Each
 * package-level on* entry point hands its work to one of two executors: database updates run on
 * the db executor, and outgoing responses are built on the remote executor. An update opens a
 * default Realm instance and finds the record by message id, directory and file name. It changes
 * the record in short transactions, then passes the report key and Realm to the DownloadQueue and
 * enqueues follow-up work there. Outgoing messages are built from records read through
 * buildFileStatusList and queued on the RemoteMessageResponseManager singleton.
 */
package com.milevo.toast.file.updownload.download.remote;

import com.milevo.toast.file.common.util.RealmUtils;
import com.milevo.toast.file.network.error.ErrorCodeMapper;
import com.milevo.toast.file.remote.RemoteConfig;
import com.milevo.toast.file.remote.model.updownload.deviceuploadrepositorydownload.FileDeviceUploadRepositoryDownloadTargetEntry;
import com.milevo.toast.file.remote.model.updownload.deviceuploadrepositorydownload.FileDeviceUploadRepositoryDownloadStatus;
import com.milevo.toast.file.remote.model.updownload.deviceuploadrepositorydownload.FileDeviceUploadRepositoryDownloadStatusFileInfo;
import com.milevo.toast.file.remote.model.updownload.deviceuploadrepositorydownload.DeviceUploadRepositoryDownloadTarget;
import com.milevo.toast.file.remote.model.updownload.deviceuploadrepositoryupload.FileDeviceUploadRepositoryUploadFileInfo;
import com.milevo.toast.file.remote.model.updownload.deviceuploadrepositoryupload.FileDeviceUploadRepositoryUploadRequestFileInfo;
import com.milevo.toast.file.remote.model.updownload.deviceuploadrepositoryupload.FileDeviceUploadRepositoryUploadStartFileInfo;
import com.milevo.toast.file.remote.model.updownload.deviceuploadrepositoryupload.FileDeviceUploadRepositoryUploadStatusFileInfo;
import com.milevo.toast.file.updownload.StatusConfig.DOWNLOAD_TYPE;
import com.milevo.toast.file.updownload.StatusConfig.STATUS;
import com.milevo.toast.file.updownload.StatusConfig.UPLOAD_TYPE;
import com.milevo.toast.file.updownload.download.DownloadQueue;
import com.milevo.toast.file.updownload.model.DeviceUploadDownloadRecord;
import com.milevo.toast.file.updownload.remotemessage.RemoteMessageUpDownloadConfig;
import com.milevo.toast.file.updownload.remotemessage.RemoteMessageUpDownloadConfig.TYPE;
import com.milevo.toast.file.updownload.remotemessage.RemoteMessageResponseManager;
import com.pridalio.android.toastappbase.log.BaseLog;

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

/**
 * Holds no state of its own beyond the queue and the two executors, so every call works only on
 * what Realm and the queue already hold.
 */
class DownloadStatusSyncer {

    /**
     * Queue that receives the follow-up calls after each update: executeTransaction, the enqueue
     * methods, cancel, clearTask, executeIfSpare and release.
     */
    private final DownloadQueue handler;

    /**
     * Runs every handler that reads or writes records for an incoming message, so those updates
     * happen one task at a time in the order the executor runs them.
     */
    private final Executor dbExecutor;

    /**
     * Runs the tasks that build and queue outgoing responses, apart from the database work on the
     * other executor.
     */
    private final Executor remoteExecutor;

    DownloadStatusSyncer(final DownloadQueue aHandler,
            final Executor aDbExecutor, final Executor aRemoteExecutor) {
        dbExecutor = aDbExecutor;
        remoteExecutor = aRemoteExecutor;
        handler = aHandler;
    }

    /**
     * Records chunk progress for non-folder records and file progress for folder records, then
     * passes the report key and Realm to the queue. A record is touched only when the incoming
     * index is higher than the one already stored.
     */
    private void updateUploadProgress(
            final List<FileDeviceUploadRepositoryUploadFileInfo> aChunkDataArray,
            final String aMessageId, final String aReportKey) {
        Realm anotherRealm = Realm.getDefaultInstance();
        boolean isForActiveUpdate = false;
        try {
            for (FileDeviceUploadRepositoryUploadFileInfo chunk : aChunkDataArray) {
                // A file entry missing its directory or object name ends the whole loop, so later
                // entries in the same list are not processed.
                if (chunk.getDirectory() == null || chunk.getObjectName() == null) {
                    break;
                }

                // A record matches only when message id, directory and file name are all equal; if
                // several match, findFirst takes the first.
                DeviceUploadDownloadRecord downloadRecord = anotherRealm.where(
                        DeviceUploadDownloadRecord.class).equalTo("messageId",
                        aMessageId).equalTo("directory", chunk.getDirectory()).equalTo(
                        "fileName", chunk.getObjectName()).findFirst();
                if (downloadRecord == null) {
                    continue;
                }

                // Records that are already complete, failed or cancelled are left unchanged, so a
                // late progress message cannot move them.
                if (downloadRecord.isValid()
                        && (downloadRecord.getStatus() == STATUS.WAIT.ordinal()
                        || downloadRecord.getStatus() == STATUS.PROGRESS.ordinal())) {

                    // For folders, the file index is stored in offset and only moves forward. For
                    // example, an offset of 4 with an incoming index of 2 is ignored, while an
                    // index of 6 replaces it.
                    if (downloadRecord.isFolder()) {
                        Long fileIndex = chunk.getFileIndex();
                        if (fileIndex != null
                                && downloadRecord.getOffset() < fileIndex) {
                            anotherRealm.beginTransaction();
                            downloadRecord.setOffset(fileIndex);
                            anotherRealm.commitTransaction();
                        }

                        continue;
                    }

                    boolean updateTransaction = false;

                    // The retry count holds the highest chunk index seen. For example, with a
                    // retry count of 2, chunk 5 stores 5 and enqueues a socket download of chunk
                    // 5; a repeated 5 or an older 3 changes nothing.
                    Integer argChunkIndex = chunk.getChunkIndex();
                    if (argChunkIndex != null
                            && argChunkIndex > downloadRecord.getRetryCount()) {
                        updateTransaction = true;
                    }

                    if (updateTransaction) {
                        anotherRealm.beginTransaction();
                        downloadRecord.setRetryCount(argChunkIndex);
                        anotherRealm.commitTransaction();
                    }

                    if (updateTransaction) {
                        // Runs after the commit, so the record already holds the new chunk index
                        // when the queue receives it.
                        handler.enqueueSocketDownload(aMessageId,
                                downloadRecord.getCacheKey(),
                                downloadRecord.getFileName(),
                                downloadRecord.getTimestamp(), argChunkIndex);
                        // This flag is overwritten for each updated record, so the last record
                        // updated in the list decides whether executeIfSpare runs.
                        isForActiveUpdate = downloadRecord.getPendingCount() > 0;
                    }
                }
            }

            // Reached only when the loop finishes without an exception; the queue receives the
            // same Realm instance used for the updates.
            handler.executeTransaction(aReportKey, anotherRealm);
        } catch (Throwable e) {
            BaseLog.d("Realm.Transaction.OnError(Down)-changeProgressRemoteStatus: "
                    + e);
        } finally {
            // Runs after failures too, when an exception may have left a transaction open between
            // beginTransaction and commitTransaction.
            RealmUtils.cancelTransactionQuietly(anotherRealm);

            if (isForActiveUpdate) {
                handler.executeIfSpare();
            }
        }
    }

    /**
     * Applies final remote statuses (cancel, fail, complete, or any other) to remote records that
     * are still waiting or in progress. The finally block always enqueues remote downloads
     * afterwards, then runs executeIfSpare and release.
     */
    private void updateRemoteStatus(
            final List<FileDeviceUploadRepositoryUploadStatusFileInfo> aStatusDataArray,
            final String aMessageId, final String aSubject,
            final String aReportKey) {
        Realm anotherRealm = Realm.getDefaultInstance();
        try {
            for (FileDeviceUploadRepositoryUploadStatusFileInfo statusData : aStatusDataArray) {
                if (statusData.getDirectory() == null
                        || statusData.getObjectName() == null
                        || statusData.getStatus() == null) {
                    break;
                }

                // Unlike the progress and start paths, this query also requires isRemote to be
                // true.
                DeviceUploadDownloadRecord downloadRecord = anotherRealm.where(
                        DeviceUploadDownloadRecord.class).equalTo("isRemote", true)
                        .equalTo("messageId", aMessageId).equalTo("directory",
                                statusData.getDirectory()).equalTo("fileName",
                                statusData.getObjectName()).findFirst();
                if (downloadRecord == null) {
                    continue;
                }

                if (downloadRecord.isValid()
                        && (downloadRecord.getStatus() == STATUS.WAIT.ordinal() || downloadRecord.getStatus() == STATUS.PROGRESS.ordinal())) {
                    boolean normalFlow = false;
                    boolean updateTransaction = false;

                    // normalFlow is true only for records already in PROGRESS before this message;
                    // it later decides whether a local download is enqueued.
                    int oldStatus = downloadRecord.getStatus();
                    if (oldStatus == STATUS.PROGRESS.ordinal()) {
                        normalFlow = true;
                    }

                    STATUS newStatus = RemoteMessageUpDownloadConfig.stringToStatus(statusData.getStatus());
                    // The priority field receives the remote status ordinal in every branch; a
                    // cancel also sets the local status to CANCEL.
                    if (newStatus == STATUS.CANCEL) {
                        anotherRealm.beginTransaction();

                        downloadRecord.setPriority(newStatus.ordinal());
                        downloadRecord.setStatus(newStatus.ordinal());
                        downloadRecord.setPriority(newStatus.ordinal());

                        anotherRealm.commitTransaction();
                    } else if (newStatus == STATUS.FAIL) {
                        // The remote error code is passed through ErrorCodeMapper before it is
                        // stored, so the stored code is the normalized one.
                        Integer errorCode = statusData.getErrorCode();

                        int notifyErrorCode = ErrorCodeMapper.normalizeCode(errorCode);
                        anotherRealm.beginTransaction();

                        downloadRecord.setPriority(newStatus.ordinal());
                        downloadRecord.setErrorCode(notifyErrorCode);
                        downloadRecord.setStatus(newStatus.ordinal());

                        anotherRealm.commitTransaction();
                    } else if (newStatus == STATUS.COMPLETE) {

                        // On completion only priority is set to COMPLETE; the local status stays
                        // as it was unless the folder check below marks the record FAIL.
                        anotherRealm.beginTransaction();

                        downloadRecord.setPriority(newStatus.ordinal());

                        // A folder whose file size is still -1 is failed with code 925 instead of
                        // being treated as complete.
                        if (downloadRecord.isFolder()
                                && downloadRecord.getFileSize() == -1) {
                            downloadRecord.setErrorCode(925);
                            downloadRecord.setStatus(STATUS.FAIL.ordinal());
                        } else {
                            // A pending count below 1 means no chunk count was stored. The record
                            // is then treated as one chunk whose byte count is the whole file
                            // size.
                            if (downloadRecord.getPendingCount() < 1) {
                                downloadRecord.setPendingCount(1);
                                downloadRecord.setBytesDone(downloadRecord.getFileSize());
                            }
                        }

                        if (statusData.getFileId() != null) {
                            downloadRecord.setSummary(statusData.getFileId());
                        }

                        downloadRecord.setSubject(aSubject);

                        // nextChunkIndex is the zero-based index of the last chunk. With a pending
                        // count of 4 and a retry count of 1, it is 3, so the retry count becomes 3
                        // and chunk 3 is enqueued; a single-chunk record gives 0 and nothing is
                        // enqueued.
                        int nextChunkIndex = downloadRecord.getPendingCount() - 1;
                        if (downloadRecord.getPendingCount() > 1) {
                            if (downloadRecord.getRetryCount() < nextChunkIndex) {
                                updateTransaction = true;
                            }
                        }

                        if (updateTransaction) {
                            downloadRecord.setRetryCount(nextChunkIndex);
                        }
                        anotherRealm.commitTransaction();

                        // The socket download is enqueued only after the commit, using the index
                        // that was just stored.
                        if (updateTransaction) {
                            handler.enqueueSocketDownload(aMessageId,
                                    downloadRecord.getCacheKey(),
                                    downloadRecord.getFileName(),
                                    downloadRecord.getTimestamp(), nextChunkIndex);
                        }
                    } else {
                        // Any other status is stored only in priority, leaving the local status
                        // unchanged.
                        anotherRealm.beginTransaction();
                        downloadRecord.setPriority(newStatus.ordinal());
                        anotherRealm.commitTransaction();
                    }

                    // Only a record that was already in progress falls back to a local download on
                    // cancel or fail; a waiting record does not.
                    if (normalFlow
                            && (newStatus == STATUS.CANCEL || newStatus == STATUS.FAIL)) {
                        handler.enqueueLocalDownload(aMessageId,
                                downloadRecord.getCacheKey(),
                                downloadRecord.getFileName(),
                                downloadRecord.getTimestamp());
                    }
                }
            }

            handler.executeTransaction(aReportKey, anotherRealm);
        } catch (Throwable e) {
            BaseLog.d("Realm.Transaction.OnError(Down)-changeRemoteStatus: " + e);
        } finally {
            RealmUtils.cancelTransactionQuietly(anotherRealm);

            // The queue work runs whether or not the updates succeeded. With up to two entries,
            // each one is enqueued by message id, directory and name with -1, stopping at the
            // first entry that lacks a directory or name.
            if (aStatusDataArray.size() <= 2) {
                for (FileDeviceUploadRepositoryUploadStatusFileInfo fileItem : aStatusDataArray) {
                    if (fileItem.getDirectory() == null
                            || fileItem.getObjectName() == null) {
                        break;
                    }

                    handler.enqueueRemoteDownload(aMessageId,
                            fileItem.getDirectory(), fileItem.getObjectName(),
                            -1);
                }

                // Both branches end with executeIfSpare followed by release, in that order.
                handler.executeIfSpare();
                handler.release();
            } else {
                // more than two files: enqueue without a specific target
                handler.enqueueRemoteDownload(null, null, null, -1);

                handler.executeIfSpare();
                handler.release();
            }
        }
    }

    /**
     * Marks waiting records as started remotely and stores the sizes and counts sent with the
     * start message. It then enqueues a remote download for each listed file.
     */
    private void updateStartStatus(
            final String aConnectId,
            final String aSubject,
            final List<FileDeviceUploadRepositoryUploadStartFileInfo> aFileList,
            final String aReportKey) {
        // With no connect id or subject, this returns before opening Realm and before enqueueing
        // anything.
        if (aConnectId == null || aSubject == null) {
            return;
        }

        Realm anotherRealm = Realm.getDefaultInstance();
        try {
            for (FileDeviceUploadRepositoryUploadStartFileInfo startItem : aFileList) {
                if (startItem.getDirectory() == null
                        || startItem.getObjectName() == null) {
                    break;
                }

                DeviceUploadDownloadRecord downloadRecord = anotherRealm.where(
                        DeviceUploadDownloadRecord.class).equalTo("messageId",
                        aConnectId).equalTo("directory", startItem.getDirectory()).equalTo(
                        "fileName", startItem.getObjectName()).findFirst();
                if (downloadRecord == null) {
                    continue;
                }

                // Only WAIT records are updated. Priority is set to PROGRESS while the local
                // status itself stays WAIT.
                if (downloadRecord.isValid()
                        && downloadRecord.getStatus() == STATUS.WAIT.ordinal()) {
                    anotherRealm.beginTransaction();
                    downloadRecord.setPriority(STATUS.PROGRESS.ordinal());
                    downloadRecord.setSubject(aSubject);

                    if (startItem.getFileId() != null) {
                        downloadRecord.setSummary(startItem.getFileId());
                    }

                    // Each optional field overwrites the stored value only when present. The chunk
                    // count goes into pendingCount and the chunk size into bytesDone, and
                    // updateRemoteStatus later reads them that way.
                    if (startItem.getChunkCount() != null) {
                        downloadRecord.setPendingCount(startItem.getChunkCount());
                    }

                    if (startItem.getChunkSize() != null) {
                        downloadRecord.setBytesDone(startItem.getChunkSize());
                    }

                    if (startItem.getObjectSize() != null) {
                        downloadRecord.setFileSize(startItem.getObjectSize());
                    }

                    // totalCount is stored only for folder records.
                    if (downloadRecord.isFolder()
                            && startItem.getTotalCount() != null) {
                        downloadRecord.setTotalCount(startItem.getTotalCount());
                    }

                    anotherRealm.commitTransaction();
                }
            }

            handler.executeTransaction(aReportKey, anotherRealm);
        } catch (Throwable e) {
            BaseLog.d("Realm.Transaction.OnError(Down)-changeStartRemoteStatus: " + e);
        } finally {
            RealmUtils.cancelTransactionQuietly(anotherRealm);

            // Unlike the status path, this finally block only enqueues; it calls neither
            // executeIfSpare nor release.
            for (FileDeviceUploadRepositoryUploadStartFileInfo fileItem : aFileList) {
                if (fileItem.getDirectory() == null
                        || fileItem.getObjectName() == null) {
                    break;
                }

                handler.enqueueRemoteDownload(aConnectId,
                        fileItem.getDirectory(), fileItem.getObjectName(), -1);
            }
        }
    }

    /**
     * Collects the message ids a request applies to, either clears the listed files or cancels
     * whole messages, and then sends the target response from the remote executor.
     */
    private void sendRequestOrCancel(
            final String aConnectId,
            final String aDeviceId,
            final List<FileDeviceUploadRepositoryUploadRequestFileInfo> aFileList,
            final String aReportKey) {
        List<String> targetIds = new ArrayList<String>();

        if (aConnectId == null) {
            // No connect id given: collect the message ids of every active
            // device upload of the requesting device.
            Realm anotherRealm = Realm.getDefaultInstance();

            // The query first narrows to the device and the DEVICE_UPLOAD type, then keeps records
            // whose status is any one of WAIT, PROGRESS or COMPLETE_STAND_BY.
            RealmResults<DeviceUploadDownloadRecord> uploadRecords = anotherRealm.where(
                    DeviceUploadDownloadRecord.class).equalTo("deviceId",
                    aDeviceId).equalTo("type",
                    UPLOAD_TYPE.DEVICE_UPLOAD.ordinal()).findAll().where().equalTo("status",
                    STATUS.WAIT.ordinal()).or().equalTo("status",
                    STATUS.PROGRESS.ordinal()).or().equalTo("status",
                    STATUS.COMPLETE_STAND_BY.ordinal()).findAll();
            for (DeviceUploadDownloadRecord record : uploadRecords) {
                // Duplicates are skipped with a linear contains check, which keeps the ids in
                // first-seen order.
                if (!targetIds.contains(record.getMessageId())) {
                    targetIds.add(record.getMessageId());
                }
            }

            // The ids are plain strings copied out of the records, so they stay usable after the
            // instance is closed.
            anotherRealm.close();
        } else {
            targetIds.add(aConnectId);
        }

        if (!aFileList.isEmpty()) {
            for (FileDeviceUploadRepositoryUploadRequestFileInfo fileInfo : aFileList) {
                if (fileInfo.getDirectory() == null
                        || fileInfo.getObjectName() == null) {
                    break;
                }

                // Each file is cleared under the connect id exactly as received, not under the
                // collected ids.
                handler.clearTask(aConnectId, fileInfo.getDirectory(),
                        fileInfo.getObjectName());
            }
        } else {
            // With an empty file list, every target id is cancelled, and release is called once
            // after all the cancels.
            for (String targetId : targetIds) {
                handler.cancel(targetId);
            }
            handler.release();
        }

        // Runs for both branches, so a response listing the target ids and their file statuses is
        // always queued.
        sendRequestAsync(aDeviceId, targetIds, aReportKey);
    }

    private void sendStatusResponse(String aConnectId, String aDeviceId,
            String aReportKey) {
        // Answers a status request with one message id and the current status of each of its
        // files, read through buildFileStatusList.
        FileDeviceUploadRepositoryDownloadStatus statusResponse = new FileDeviceUploadRepositoryDownloadStatus();

        statusResponse.setMessageId(aConnectId);
        statusResponse.setFileList(buildFileStatusList(aDeviceId, aConnectId));

        RemoteMessageResponseManager.getInstance()
                .queueDeviceDownloadStatusResponse(
                        aDeviceId,
                        aReportKey,
                        statusResponse,
                        TYPE.FILE_DEVICE_DOWNLOAD_REPOSITORY_STATUS_RESPONSE);
    }

    /**
     * Builds one cancel target of type download with an entry per message id, each carrying that
     * id's file statuses, and queues it as a device download cancel.
     */
    private void sendUploadRequest(
            final List<String> aConnectIds,
            final String aDeviceId,
            final String aReportKey) {

        // This local TYPE string shadows the imported TYPE enum within this method.
        final String TYPE = RemoteMessageUpDownloadConfig.TYPE.FILE_DEVICE_UPLOAD_REPOSITORY_REQUEST.name();

        DeviceUploadRepositoryDownloadTarget targetResponse =
                new DeviceUploadRepositoryDownloadTarget();
        targetResponse.setTargetType(RemoteConfig.CANCEL_TARGET_TYPE.download.name());
        targetResponse.setMessageType(TYPE);

        List<FileDeviceUploadRepositoryDownloadTargetEntry> downloading = new ArrayList<FileDeviceUploadRepositoryDownloadTargetEntry>();

        for (String requestId : aConnectIds) {
            FileDeviceUploadRepositoryDownloadTargetEntry statusResponse = new FileDeviceUploadRepositoryDownloadTargetEntry();
            statusResponse.setMessageId(requestId);
            statusResponse.setFileList(buildFileStatusList(aDeviceId,
                    requestId));

            downloading.add(statusResponse);
        }
        targetResponse.setFileList(downloading);

        RemoteMessageResponseManager.getInstance().queueDeviceDownloadCancel(
                aDeviceId, aReportKey, targetResponse);
    }

    /**
     * Reads every record for the message id and device id, newest timestamp first, and copies the
     * fields into plain response objects before closing its own Realm instance.
     */
    private List<FileDeviceUploadRepositoryDownloadStatusFileInfo> buildFileStatusList(
            String aDeviceId, String aConnectId) {
        List<FileDeviceUploadRepositoryDownloadStatusFileInfo> response = new ArrayList<FileDeviceUploadRepositoryDownloadStatusFileInfo>();

        Realm anotherRealm = Realm.getDefaultInstance();

        RealmResults<DeviceUploadDownloadRecord> statusList = anotherRealm.where(
                DeviceUploadDownloadRecord.class).equalTo("messageId",
                aConnectId).equalTo("deviceId", aDeviceId).sort("timestamp",
                Sort.DESCENDING).findAll();
        for (DeviceUploadDownloadRecord downloadRecord : statusList) {
            FileDeviceUploadRepositoryDownloadStatusFileInfo statusItem = new FileDeviceUploadRepositoryDownloadStatusFileInfo();
            // The directory field of the response is filled from the record's cache key, not from
            // its directory value.
            statusItem.setDirectory(downloadRecord.getCacheKey());
            statusItem.setObjectName(downloadRecord.getFileName());

            // The stored status must be a valid STATUS ordinal; any other value makes the array
            // lookup throw.
            STATUS recordStatus = STATUS.values()[downloadRecord.getStatus()];
            if (recordStatus == STATUS.COMPLETE) {
                // The downloaded name and created timestamp are sent only for completed records,
                // and the error code only for failed ones.
                statusItem.setDownloadedObjectName(downloadRecord.getOwner());
                statusItem.setCreatedTimestamp(downloadRecord.getCreatedTimestamp());
            }
            statusItem.setStatus(RemoteMessageUpDownloadConfig.statusToString(recordStatus));

            if (recordStatus == STATUS.FAIL) {
                statusItem.setErrorCode(downloadRecord.getErrorCode());
            }

            response.add(statusItem);
        }

        anotherRealm.close();

        return response;
    }

    private void sendRequestAsync(final String aDeviceId,
            final List<String> aConnectIds, final String aReportKey) {
        // Moves the response building onto the remote executor, so the db executor task can finish
        // without waiting for it.
        remoteExecutor.execute(new Runnable() {
            @Override
            public void run() {
                sendUploadRequest(aConnectIds, aDeviceId, aReportKey);
            }
        });
    }

    void onUploadFileInfo(final String aReportKey, final String aConnectId,
            final List<FileDeviceUploadRepositoryUploadFileInfo> aChunkDataArray) {
        // Returns at once; the update runs later on the db executor, and the connect id is used as
        // the record's message id.
        dbExecutor.execute(new Runnable() {
            @Override
            public void run() {
                updateUploadProgress(aChunkDataArray, aConnectId, aReportKey);
            }
        });
    }

    void onUploadStatus(final String aReportKey, final String aConnectId,
            final String aSubject,
            final List<FileDeviceUploadRepositoryUploadStatusFileInfo> aStatusDataArray) {
        // Queued on the same db executor as the other updates, so it runs after any start or
        // progress task that was queued before it.
        dbExecutor.execute(new Runnable() {
            @Override
            public void run() {
                updateRemoteStatus(aStatusDataArray, aConnectId, aSubject,
                        aReportKey);
            }
        });
    }

    void onUploadStart(
            final String aReportKey,
            final String aConnectId,
            final String aSubject,
            final List<FileDeviceUploadRepositoryUploadStartFileInfo> aFileObjectInfoMap) {
        // The start data is applied on the db executor; nothing is enqueued if the connect id or
        // subject is null.
        dbExecutor.execute(new Runnable() {
            @Override
            public void run() {
                updateStartStatus(aConnectId, aSubject, aFileObjectInfoMap,
                        aReportKey);
            }
        });
    }

    void onUploadRequest(
            final String aDeviceId,
            final String aConnectId,
            final String aReportKey,
            final List<FileDeviceUploadRepositoryUploadRequestFileInfo> aFileList) {
        // Both the id lookup and the cancels run on the db executor, and the response is then
        // passed on to the remote executor.
        dbExecutor.execute(new Runnable() {
            @Override
            public void run() {
                sendRequestOrCancel(aConnectId, aDeviceId, aFileList,
                        aReportKey);
            }
        });
    }

    void onStatusRequest(final String aDeviceId,
            final String aConnectId, final String aReportKey) {
        // Runs straight on the remote executor, so the records are read there through
        // buildFileStatusList without passing through the db executor.
        remoteExecutor.execute(new Runnable() {
            @Override
            public void run() {
                sendStatusResponse(aConnectId, aDeviceId, aReportKey);
            }
        });
    }

    /**
     * Fails every waiting device-upload record with the given code and sends a finish report for
     * each affected message. The caller's Realm is used and not closed here, and it must not
     * already be in a transaction.
     */
    void failPendingDownloads(Realm anotherRealm, int errorCode) {
        Map<String, List<String>> deviceMap = new HashMap<String, List<String>>();
        List<String> repositoryList = new ArrayList<String>();

        // Only records of the DEVICE_UPLOAD download type that are still WAIT are selected.
        RealmResults<DeviceUploadDownloadRecord> uploadList = anotherRealm.where(DeviceUploadDownloadRecord.class).equalTo(
                "type",
                DOWNLOAD_TYPE.DEVICE_UPLOAD.ordinal()).equalTo("status",
                STATUS.WAIT.ordinal()).findAll();
        // Message ids are grouped by the record's checksum value, which is later passed as the
        // device id, with each id kept once per group.
        for (DeviceUploadDownloadRecord record : uploadList) {
            if (!deviceMap.containsKey(record.getChecksum())) {
                repositoryList = new ArrayList<String>();
                deviceMap.put(record.getChecksum(), repositoryList);
            } else {
                repositoryList = deviceMap.get(record.getChecksum());
            }

            if (!repositoryList.contains(record.getMessageId())) {
                repositoryList.add(record.getMessageId());
            }
        }

        // All selected records are failed in a single transaction, before any report is built.
        anotherRealm.beginTransaction();
        for (DeviceUploadDownloadRecord record : uploadList) {
            record.setStatus(STATUS.FAIL.ordinal());
            record.setErrorCode(errorCode);
        }
        anotherRealm.commitTransaction();

        // Reports are built after the commit, so each file list already shows the FAIL status and
        // its error code.
        for (String deviceId : deviceMap.keySet()) {
            for (String connectId : deviceMap.get(deviceId)) {
                FileDeviceUploadRepositoryDownloadStatus statusResponse = new FileDeviceUploadRepositoryDownloadStatus();
                statusResponse.setMessageId(connectId);
                statusResponse.setFileList(buildFileStatusList(deviceId,
                        connectId));

                // The connect id is also passed as the report key argument of the queued response.
                RemoteMessageResponseManager.getInstance()
                        .queueDeviceDownloadStatusResponse(
                                deviceId,
                                connectId,
                                statusResponse,
                                TYPE.FILE_DEVICE_DOWNLOAD_REPOSITORY_FINISH);
            }
        }
    }

    /**
     * Reports one record's state to the remote side: a start message for PROGRESS, or a finish
     * message for COMPLETE, FAIL or CANCEL; a WAIT record sends nothing.
     */
    void notifyStatus(DeviceUploadDownloadRecord record) {
        if (record.getStatus() == STATUS.PROGRESS.ordinal()) {
            RemoteMessageResponseManager.getInstance()
                    .queueDeviceDownloadStart(record.getChecksum(), record.getMessageId(),
                            record.getCacheKey(), record.getFileName());
        } else if ((record.getStatus() == STATUS.COMPLETE.ordinal())
                || (record.getStatus() == STATUS.FAIL.ordinal())
                || (record.getStatus() == STATUS.CANCEL.ordinal())) {
            // Report remote to change status
            String receivedFile = null;
            // The received file name is sent only for a completed record and is null for a failed
            // or cancelled one.
            if (record.getStatus() == STATUS.COMPLETE.ordinal()) {
                receivedFile = record.getOwner();
            }

            RemoteMessageResponseManager.getInstance()
                    .queueDeviceDownloadStatus(
                            record.getChecksum(),
                            record.getMessageId(),
                            record.getCacheKey(),
                            record.getFileName(),
                            receivedFile,
                            record.getErrorCode(),
                            STATUS.values()[record.getStatus()],
                            record.getCreatedTimestamp(),
                            RemoteMessageUpDownloadConfig.TYPE.FILE_DEVICE_DOWNLOAD_REPOSITORY_FINISH);
        }
    }
}
