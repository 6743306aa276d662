/*
 * Drives the remote side of a transfer on the inherited executor, where each package-level async
 * method only queues its private handler. A start validates the files and checks capacity with the
 * DownloadQueue. It then stores the batch and a new message id in the single session field and
 * asks the device to upload. An accepted reply with the matching id enqueues the upload; a refused
 * or stale reply, a timeout or an empty transferable list instead ends the session. Later start,
 * status and progress messages find DeviceUploadDownloadRecord rows in the default Realm by
 * message id, directory and file name, advance their priority, chunk and offset fields, and pass
 * follow-up socket, local or remote download jobs to the queue. Failures that end a request before
 * any transfer starts reach listeners as coded RemoteUpDownloadRequestFailEvent posts on EventBus.
 */
package com.milevo.toast.file.updownload.download.remote;

import com.milevo.toast.file.application.AppSession;
import com.milevo.toast.file.network.error.ErrorCodeMapper;
import com.milevo.toast.file.remote.model.FileInfo;
import com.milevo.toast.file.remote.model.updownload.repositoryupload.FileRepositoryUploadFileInfo;
import com.milevo.toast.file.remote.model.updownload.repositoryupload.FileRepositoryUploadStartFileInfo;
import com.milevo.toast.file.remote.model.updownload.repositoryupload.FileRepositoryUploadStatusFileInfo;
import com.milevo.toast.file.updownload.StatusConfig.DOWNLOAD_TYPE;
import com.milevo.toast.file.updownload.StatusConfig.STATUS;
import com.milevo.toast.file.updownload.TransferValidator;
import com.milevo.toast.file.updownload.base.ReadyResponseWaiter;
import com.milevo.toast.file.updownload.download.DownloadQueue;
import com.milevo.toast.file.updownload.download.FileInfoBatch;
import com.milevo.toast.file.updownload.event.remote.RemoteUpDownloadRequestFailEvent;
import com.milevo.toast.file.updownload.model.DeviceUploadDownloadRecord;
import com.milevo.toast.file.updownload.remotemessage.RemoteMessageUpDownloadConfig;
import com.milevo.toast.file.updownload.remotemessage.RemoteMessageUpDownloadRequestManager;
import com.milevo.toast.file.common.util.RealmUtils;
import com.pridalio.android.toastappbase.log.BaseLog;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

import org.greenrobot.eventbus.EventBus;

/**
 * Handles the lifecycle of requests to a remote device: sending upload
 * requests, processing device replies, and updating local download state
 * to keep it in sync with the remote device.
 */
class RemoteStatusWorker extends ReadyResponseWaiter {
    /**
     * Receives every follow-up action: the upload after acceptance, remote, socket and local
     * download jobs, and the executeIfSpare, executeTransaction and release calls that drive it.
     */
    private final DownloadQueue manager;
    /**
     * The one outstanding request batch between startRemoteRequest and its reply or timeout;
     * created on the first start, then reused and cleared with reset() rather than set back to
     * null, so null means no start has run yet.
     */
    private FileInfoBatch session;

    /**
     * The executor goes to the superclass and is the one every async method below posts its
     * handler onto.
     */
    RemoteStatusWorker(DownloadQueue manager, Executor executor) {
        super(executor);
        this.manager = manager;
    }

    @Override
    protected void onTimeout() {
        // Reports code 902 only while a batch is still set, then resets it; finishRemoteRequest
        // guards on the same isUnset check.
        if (session != null && !session.isUnset()) {
            postRequestFailEvent(session.firstName, 902);
            session.reset();
        }
    }

    void postRequestFailEvent(String messageId, int errorCode) {
        // Posting is skipped when nothing subscribes to the fail event, so a failure with no
        // listener is dropped.
        if (EventBus.getDefault().hasSubscriberForEvent(RemoteUpDownloadRequestFailEvent.class)) {
            EventBus.getDefault().post(
                    new RemoteUpDownloadRequestFailEvent(messageId, errorCode));
        }
    }

    /**
     * True only after a start has created the session and while its firstName is non-null.
     */
    boolean hasPendingRequest() {
        return session != null && session.firstName != null;
    }

    void asyncStartRequest(String deviceId, List<FileInfo> fileInfoArr) {
        // Returns at once; the caller's list is read later on the executor thread, where
        // startRemoteRequest copies it, so changes made before that copy are seen.
        executor.execute(() -> startRemoteRequest(fileInfoArr, deviceId));
    }

    // Validates the files and asks the remote device to upload them.
    private void startRemoteRequest(List<FileInfo> fileInfoArr, String deviceId) {
        // From here on the handler works on this copy, so the session and the upload request share
        // one snapshot of the list.
        List<FileInfo> fileInfos = new ArrayList<>(fileInfoArr);

        // Both early failures report against the deviceId because no message id exists yet, and
        // neither touches the session.
        if (!TransferValidator.validateFileList(fileInfos, deviceId, false)) {
            postRequestFailEvent(deviceId, -1);
            return;
        }

        // A false answer for this batch size ends the request with code 1004 before any session
        // state changes.
        if (!manager.isTaskActive(fileInfos.size())) {
            postRequestFailEvent(deviceId, 1004);
            return;
        }

        // finishRemoteRequest only acts on a reply whose id equals session.secondName, so a reply
        // to an earlier request does nothing but clear the session.
        String messageId = RemoteMessageUpDownloadConfig.createMessageId();
        if (session == null) {
            session = new FileInfoBatch();
        }
        // There is one session, so a second start before a reply replaces the first batch.
        session.set(fileInfos, deviceId, messageId);

        // Filtering only decides whether anything can be sent; the upload request below still
        // carries the full fileInfos list.
        List<FileInfo> infos = TransferValidator.filterTransferable(fileInfos);

        // With nothing transferable there is no device round trip: the finish is queued as an
        // accepted reply with errorCode -1 under this message id.
        if (infos.size() == 0) {
            //No file to upload
            asyncFinishRequest(messageId, true, -1);
        } else {
            RemoteMessageUpDownloadRequestManager.getInstance().requestRepositoryUploadAsync(fileInfos, deviceId, messageId, 0);
            scheduleOnExecutor();
        }
    }

    void asyncFinishRequest(String messageId, boolean isSuccess, int errorCode) {
        // The lambda reorders the arguments, since finishRemoteRequest takes isSuccess before
        // messageId.
        executor.execute(() -> finishRemoteRequest(isSuccess, messageId, errorCode));
    }

    /**
     * Fails every remote download still in WAIT: first cancels the repository upload once per
     * distinct checksum, then in one transaction sets status FAIL and the given error code on all
     * matched records. The caller owns the realm, which must not already be in a transaction
     * because Realm rejects a nested beginTransaction.
     */
    void failPendingItems(Realm realm, int errorCode) {
        List<String> remoteMessageIds = new ArrayList<>();
        RealmResults<DeviceUploadDownloadRecord> results =
                realm.where(DeviceUploadDownloadRecord.class)
                        .equalTo("type", DOWNLOAD_TYPE.REMOTE_DOWNLOAD.ordinal())
                        .equalTo("status", STATUS.WAIT.ordinal())
                        .findAll();

        // contains() keeps each checksum once, so three waiting records with checksum A and one
        // with B yield two cancel calls.
        for (DeviceUploadDownloadRecord rec : results) {
            if (!remoteMessageIds.contains(rec.getChecksum())) {
                remoteMessageIds.add(rec.getChecksum());
            }
        }

        for (String remoteMessageId : remoteMessageIds) {
            // The checksum is passed as the remote message id to cancel.
            RemoteMessageUpDownloadRequestManager.getInstance().cancelRepositoryUpload(remoteMessageId, null, null);
        }

        // The cancel calls are made before the local status change, so they have already gone out
        // even if this transaction fails.
        realm.beginTransaction();
        for (DeviceUploadDownloadRecord rec : results) {
            rec.setStatus(STATUS.FAIL.ordinal());
            rec.setErrorCode(errorCode);
        }
        realm.commitTransaction();
    }

    // Called when the device replies with accept/reject for the transfer request.
    private void finishRemoteRequest(boolean accepted, String messageId, int errorCode) {
        // Enqueuing requires a set batch, an accepted reply and a messageId equal to
        // session.secondName; the queue is then started with executeIfSpare.
        boolean proceedUpload = session != null
                && !session.isUnset()
                && accepted
                && messageId != null
                && messageId.equals(session.secondName);

        if (proceedUpload) {
            manager.enqueueUpload(messageId, "", session.files, session.firstName, AppSession.getDownloadPath());
            manager.executeIfSpare();
        }

        // The 926 fail event is posted only for errorCode -1: accepted=false with -1 posts 926,
        // accepted=false with 5 posts nothing, and an accepted reply with a stale id and -1 also
        // posts 926.
        if (!proceedUpload && errorCode == -1) {
            postRequestFailEvent(session != null ? session.firstName : null, 926);
        }

        // Reset happens on every outcome, so a stale reply whose id did not match also clears the
        // current batch.
        if (session != null) {
            session.reset();
        }
    }

    void asyncChangeStart(String deviceId, String messageId, String resultMessage,
                                  List<FileRepositoryUploadStartFileInfo> files) {
        // The lambda rearranges the parameters to match startRemoteStatusChange.
        executor.execute(() -> startRemoteStatusChange(messageId, resultMessage, files, deviceId));
    }

    // Called after the device accepts the transfer request, marking records as in-progress.
    private void startRemoteStatusChange(String messageId, String resultMessage,
                                         List<FileRepositoryUploadStartFileInfo> files,
                                         String deviceId) {
        // Without both values nothing is updated and, unlike every other exit of this method, no
        // remote download is enqueued.
        if (messageId == null || resultMessage == null) {
            return;
        }

        Realm realm = Realm.getDefaultInstance();

        try {
            // Entries are handled in order and the loop stops at the first one missing a directory
            // or object name; complete entries after it are skipped.
            for (FileRepositoryUploadStartFileInfo info : files) {
                String dir = info.getDirectory();
                String objectName = info.getObjectName();
                if (dir == null || objectName == null) {
                    break;
                }

                // findFirst takes a single record even if several share the message id, directory
                // and file name.
                DeviceUploadDownloadRecord download =
                        realm.where(DeviceUploadDownloadRecord.class)
                                .equalTo("messageId", messageId)
                                .equalTo("directory", dir)
                                .equalTo("fileName", objectName)
                                .findFirst();

                // Only records whose priority still equals WAIT advance, so a repeated start
                // message for the same file changes nothing; priority holds the transfer state
                // here.
                if (download != null && download.isValid() && download.getPriority() == STATUS.WAIT.ordinal()) {
                    realm.beginTransaction();
                    download.setPriority(STATUS.PROGRESS.ordinal());
                    download.setSubject(resultMessage);

                    // Each reported value is copied only when present, so a missing one keeps what
                    // the record already holds; totalCount is applied to folders only.
                    if (info.getFileId() != null) {
                        download.setSummary(info.getFileId());
                    }
                    if (info.getChunkCount() != null) {
                        download.setPendingCount(info.getChunkCount());
                    }
                    if (info.getChunkSize() != null) {
                        download.setBytesDone(info.getChunkSize());
                    }
                    if (info.getObjectSize() != null) {
                        download.setFileSize(info.getObjectSize());
                    }
                    if (download.isFolder() && info.getTotalCount() != null) {
                        download.setTotalCount(info.getTotalCount());
                    }

                    realm.commitTransaction();
                }
            }

            manager.executeTransaction(deviceId, realm);
        } catch (Throwable t) {
            try {
                BaseLog.d("Realm.Transaction.OnError(Down)-changeStartRemoteStatus: " + t);
            } catch (Throwable error) {
                RealmUtils.cancelTransactionQuietly(realm);

                for (FileRepositoryUploadStartFileInfo info : files) {
                    String dir = info.getDirectory();
                    String objectName = info.getObjectName();
                    if (dir == null || objectName == null) {
                        break;
                    }

                    manager.enqueueRemoteDownload(messageId, dir, objectName, -1L);
                }

                throw error;
            }

            RealmUtils.cancelTransactionQuietly(realm);

            for (FileRepositoryUploadStartFileInfo info : files) {
                String dir = info.getDirectory();
                String objectName = info.getObjectName();
                if (dir == null || objectName == null) {
                    return;
                }

                manager.enqueueRemoteDownload(messageId, dir, objectName, -1L);
            }

            return;
        }

        // Every exit after the early return ends the same way, including this normal one:
        // cancelTransactionQuietly on the realm, then one enqueueRemoteDownload per entry with
        // size -1, stopping at the first entry lacking a directory or object name.
        RealmUtils.cancelTransactionQuietly(realm);

        for (FileRepositoryUploadStartFileInfo info : files) {
            String dir = info.getDirectory();
            String objectName = info.getObjectName();
            if (dir == null || objectName == null) {
                return;
            }

            manager.enqueueRemoteDownload(messageId, dir, objectName, -1L);
        }
    }

    void asyncChangeStatus(String deviceId, String messageId, String resultMessage,
                                   List<FileRepositoryUploadStatusFileInfo> files) {
        // The lambda rearranges the parameters to match changeRemoteStatus.
        executor.execute(() -> changeRemoteStatus(files, messageId, resultMessage, deviceId));
    }

    // Handles status updates from the sender device (e.g. COMPLETE, FAIL).
    private void changeRemoteStatus(List<FileRepositoryUploadStatusFileInfo> files, String messageId,
                                    String resultMessage, String deviceId) {
        Realm realm = Realm.getDefaultInstance();

        try {
            // The loop stops at the first entry missing a directory, object name or status string.
            for (FileRepositoryUploadStatusFileInfo info : files) {
                String dir = info.getDirectory();
                String objectName = info.getObjectName();
                String status = info.getStatus();
                if (dir == null || objectName == null || status == null) {
                    break;
                }

                // Unlike the start and progress handlers, this lookup also requires isRemote to be
                // true.
                DeviceUploadDownloadRecord download =
                        realm.where(DeviceUploadDownloadRecord.class)
                                .equalTo("isRemote", true)
                                .equalTo("messageId", messageId)
                                .equalTo("directory", dir)
                                .equalTo("fileName", objectName)
                                .findFirst();

                // Only WAIT or PROGRESS records accept a status report; a record with any other
                // priority ignores it.
                if (download != null && download.isValid() &&
                        (download.getPriority() == STATUS.WAIT.ordinal() || download.getPriority() == STATUS.PROGRESS.ordinal())) {

                    // Taken before the priority is overwritten; decides below whether a local
                    // download is queued.
                    boolean wasReceiving = download.getPriority() == STATUS.PROGRESS.ordinal();
                    STATUS uploadStatus = RemoteMessageUpDownloadConfig.stringToStatus(status);
                    boolean upgraded = false;

                    if (uploadStatus == STATUS.CANCEL) {
                        realm.beginTransaction();
                        download.setPriority(uploadStatus.ordinal());
                        download.setStatus(uploadStatus.ordinal());
                        download.setPriority(uploadStatus.ordinal());
                        realm.commitTransaction();
                    } else if (uploadStatus == STATUS.FAIL) {
                        // The device's error code is normalized by ErrorCodeMapper before it is
                        // stored.
                        int mappedErrorCode = ErrorCodeMapper.normalizeCode(info.getErrorCode());
                        realm.beginTransaction();
                        download.setPriority(uploadStatus.ordinal());
                        download.setErrorCode(mappedErrorCode);
                        download.setStatus(uploadStatus.ordinal());
                        realm.commitTransaction();
                    } else if (uploadStatus == STATUS.COMPLETE) {
                        realm.beginTransaction();
                        download.setPriority(uploadStatus.ordinal());

                        // A completed folder whose size is still -1 is marked FAIL with 925 while
                        // its priority still becomes COMPLETE; otherwise a record with no chunk
                        // count is treated as one chunk with bytesDone equal to fileSize.
                        if (download.isFolder() && download.getFileSize() == -1L) {
                            download.setErrorCode(925);
                            download.setStatus(STATUS.FAIL.ordinal());
                        } else if (download.getPendingCount() < 1) {
                            download.setPendingCount(1);
                            download.setBytesDone(download.getFileSize());
                        }

                        if (info.getFileId() != null) {
                            download.setSummary(info.getFileId());
                        }

                        download.setSubject(resultMessage);
                        // Example: pendingCount 5 and retryCount 2 give nextChunk 4; 2 < 4, so
                        // retryCount becomes 4 and chunk 4 is queued. With pendingCount 1,
                        // including the forced 1 above, nextChunk is 0 and nothing is queued.
                        int nextChunk = download.getPendingCount() - 1;

                        if (download.getPendingCount() > 1 && download.getRetryCount() < nextChunk) {
                            upgraded = true;
                        }

                        if (upgraded) {
                            download.setRetryCount(nextChunk);
                        }

                        realm.commitTransaction();

                        // Enqueued after the commit, so the raised retryCount is already stored.
                        if (upgraded) {
                            manager.enqueueSocketDownload(messageId,
                                    download.getCacheKey(),
                                    download.getFileName(),
                                    download.getTimestamp(),
                                    nextChunk);
                        }
                    } else {
                        // Any other mapped status only updates the priority.
                        realm.beginTransaction();
                        download.setPriority(uploadStatus.ordinal());
                        realm.commitTransaction();
                    }

                    // A record that was in PROGRESS and is now cancelled or failed gets a local
                    // download job; the 925 folder failure does not, as uploadStatus stays
                    // COMPLETE.
                    if (wasReceiving && (uploadStatus == STATUS.CANCEL || uploadStatus == STATUS.FAIL)) {
                        manager.enqueueLocalDownload(messageId,
                                download.getCacheKey(),
                                download.getFileName(),
                                download.getTimestamp());
                    }
                }
            }

            manager.executeTransaction(deviceId, realm);
        } catch (Throwable t) {
            // Same pattern as the start handler: the error is logged and swallowed, and the
            // cleanup below runs unless logging throws, in which case it runs here before that
            // error is rethrown.
            try {
                BaseLog.d("Realm.Transaction.OnError(Down)-changeRemoteStatus: " + t);
            } catch (Throwable error) {
                RealmUtils.cancelTransactionQuietly(realm);

                // More than two entries collapse into a single enqueueRemoteDownload with null
                // keys; two or fewer get one call each, stopping at the first entry without
                // directory or object name.
                if (files.size() > 2) {
                    manager.enqueueRemoteDownload(null, null, null, -1L);
                } else {
                    for (FileRepositoryUploadStatusFileInfo info : files) {
                        String dir = info.getDirectory();
                        String objectName = info.getObjectName();
                        if (dir == null || objectName == null) {
                            break;
                        }

                        manager.enqueueRemoteDownload(messageId, dir, objectName, -1L);
                    }
                }

                manager.executeIfSpare();
                manager.release();
                throw error;
            }

            RealmUtils.cancelTransactionQuietly(realm);

            if (files.size() > 2) {
                manager.enqueueRemoteDownload(null, null, null, -1L);
                manager.executeIfSpare();
                manager.release();
            } else {
                for (FileRepositoryUploadStatusFileInfo info : files) {
                    String dir = info.getDirectory();
                    String objectName = info.getObjectName();
                    if (dir == null || objectName == null) {
                        break;
                    }

                    manager.enqueueRemoteDownload(messageId, dir, objectName, -1L);
                }

                manager.executeIfSpare();
                manager.release();
            }

            return;
        }

        RealmUtils.cancelTransactionQuietly(realm);

        // Every exit, this normal one included, finishes by calling executeIfSpare and then
        // release on the queue.
        if (files.size() > 2) {
            manager.enqueueRemoteDownload(null, null, null, -1L);
            manager.executeIfSpare();
            manager.release();
        } else {
            for (FileRepositoryUploadStatusFileInfo info : files) {
                String dir = info.getDirectory();
                String objectName = info.getObjectName();
                if (dir == null || objectName == null) {
                    break;
                }

                manager.enqueueRemoteDownload(messageId, dir, objectName, -1L);
            }

            manager.executeIfSpare();
            manager.release();
        }
    }

    void asyncChangeProgress(String deviceId, String messageId,
                                         List<FileRepositoryUploadFileInfo> files) {
        // The lambda rearranges the parameters to match changeProgressStatus.
        executor.execute(() -> changeProgressStatus(files, messageId, deviceId));
    }

    // Called when the device sends progress updates during the transfer.
    private void changeProgressStatus(List<FileRepositoryUploadFileInfo> files, String messageId, String deviceId) {
        Realm realm = Realm.getDefaultInstance();
        // Set only when a file's chunk index advances, and overwritten each time, so it holds the
        // pendingCount > 0 test of the last such file; it alone decides whether executeIfSpare
        // runs at exit.
        boolean shouldUpdate = false;

        try {
            for (FileRepositoryUploadFileInfo info : files) {
                String dir = info.getDirectory();
                String objectName = info.getObjectName();
                if (dir == null || objectName == null) {
                    break;
                }

                DeviceUploadDownloadRecord download = realm.where(DeviceUploadDownloadRecord.class)
                        .equalTo("messageId", messageId)
                        .equalTo("directory", dir)
                        .equalTo("fileName", objectName)
                        .findFirst();

                if (download != null && download.isValid() &&
                        (download.getPriority() == STATUS.WAIT.ordinal() || download.getPriority() == STATUS.PROGRESS.ordinal())) {
                    // Folders track progress as a file index in offset, files as a chunk index in
                    // retryCount; both only move forward, so repeated or out-of-order reports are
                    // ignored.
                    if (download.isFolder()) {
                        Long fileIndex = info.getFileIndex();
                        if (fileIndex != null && download.getOffset() < fileIndex) {
                            realm.beginTransaction();
                            download.setOffset(fileIndex);
                            realm.commitTransaction();
                        }
                    } else {
                        Integer index = info.getChunkIndex();
                        boolean chunkComplete;
                        // Example: retryCount 3 with chunkIndex 3 changes nothing; chunkIndex 5
                        // sets retryCount to 5 and queues chunk 5 for socket download. A null
                        // index never counts as progress.
                        if (index != null && index > download.getRetryCount()) {
                            chunkComplete = true;
                        } else {
                            chunkComplete = false;
                        }

                        if (chunkComplete) {
                            realm.beginTransaction();
                            download.setRetryCount(index);
                            realm.commitTransaction();
                        }

                        if (chunkComplete) {
                            manager.enqueueSocketDownload(messageId,
                                    download.getCacheKey(),
                                    download.getFileName(),
                                    download.getTimestamp(),
                                    index);
                            // Folder updates never set this flag.
                            shouldUpdate = download.getPendingCount() > 0;
                        }
                    }
                }
            }

            manager.executeTransaction(deviceId, realm);
        } catch (Throwable t) {
            // Errors are logged and swallowed as in the other handlers; the cleanup is repeated in
            // the inner catch only when logging throws.
            try {
                BaseLog.d("Realm.Transaction.OnError(Down)-changeProgressRemoteStatus: " + t);
            } catch (Throwable error) {
                RealmUtils.cancelTransactionQuietly(realm);
                if (shouldUpdate) {
                    manager.executeIfSpare();
                }
                throw error;
            }

            RealmUtils.cancelTransactionQuietly(realm);
            if (shouldUpdate) {
                manager.executeIfSpare();
            }

            return;
        }

        // Unlike changeRemoteStatus, no remote download is enqueued and release is not called
        // here; executeIfSpare runs only when a chunk advanced on a record with pending chunks.
        RealmUtils.cancelTransactionQuietly(realm);
        if (shouldUpdate) {
            manager.executeIfSpare();
        }
    }
}
