/*
 * Keeps thumbnail requests in a Realm queue table and feeds them to a two-thread worker pool. The
 * public methods post their work to the inherited handler. enqueue parses JSON into a WAIT
 * UploadRecord, restart clears temporary files and old queue rows, and the cancel calls interrupt
 * and remove tasks. executePendingIfSpare is the shared pump: it promotes WAIT records to
 * PROGRESS, newest first, and submits them until queued plus active tasks reach two. It runs after
 * enqueue, restart, a tag cancel and every finished task. handleTask removes the finished
 * request's queue rows, and for action 2 it writes the matching TransferRecord and trims that
 * table.
 */
package com.milevo.toast.file.remote.delivery;

import app.task.worker.PooledWorker;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.milevo.toast.file.application.AppSession;
import com.milevo.toast.file.common.file.PathUtils;
import com.milevo.toast.file.common.util.RealmUtils;
import com.milevo.toast.file.remote.model.thumbnail.ThumbnailRequest;
import com.milevo.toast.file.remote.storage.TransferRecord;
import com.milevo.toast.file.remote.storage.UploadRecord;
import com.milevo.toast.file.updownload.StatusConfig;
import com.milevo.toast.file.updownload.UpDownloadConfig;
import com.pridalio.android.toastappbase.log.BaseLog;

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

import java.lang.reflect.Type;

/**
 * 썸네일 작업 실행기.
 * <p/>
 * 요청을 DB 대기열에 저장해 두고, 실행 가능한 수만큼 처리한다.
 */
public class ThumbnailTaskExecutorDelivery extends PooledWorker<PooledThumbnailRequest> {
    /**
     * Passed to the pool constructor, and also the cap the pump checks: once queued plus active
     * tasks reach this count, no more waiting requests are submitted.
     */
    private static final int EXECUTOR_THREAD_COUNT = 2;
    /**
     * Upper bound on stored TransferRecord rows; deleteOldThumbnails trims the table back to
     * exactly this count once it is exceeded.
     */
    private static final int REALM_THUMBNAIL_MAX_COUNT = 50000;

    /**
     * Reused for every incoming request in enqueueFromJson.
     */
    private Gson gson = new Gson();

    public ThumbnailTaskExecutorDelivery() {
        super(EXECUTOR_THREAD_COUNT, EXECUTOR_THREAD_COUNT, "ThumbnailTaskExecutorDelivery");
    }

    /**
     * 해당 단말 ID로 들어온 썸네일 작업을 큐와 실행대기열에서 삭제한다.
     *
     * @param task        작업
     * @param correctTag  비교대상 태그
     */
    private void removeMatchingTask(Runnable task, String correctTag) {
        // A null entry is ignored.
        if (task == null) {
            return;
        }
        // Each queued or running task carries its PooledThumbnailRequest as the file key, so the owner
        // ID and worker thread can be read from it.
        PooledThumbnailRequest request = (PooledThumbnailRequest)((ThumbnailTask)task).getFileKey();

        // A null tag matches every task, which is how clearAll removes everything; otherwise only
        // tasks whose owner ID equals the tag are touched.
        if (correctTag != null && !correctTag.equals(request.getOwnerId())) {
            return;
        }
        // A null thread is skipped; otherwise the thread is interrupted before the task is removed
        // from the executor.
        Thread worker = request.getCurrentThread();

        if (worker != null) {
            worker.interrupt();
        }
        executor.remove(task);
    }

    /**
     * 썸네일 정보가 최대 개수를 넘으면 기준시간(로딩 시작시간) 이전의 정보를 삭제하고,
     * 그래도 넘으면 오래된 정보부터 삭제한다.
     */
    private void deleteOldThumbnails() {
        // Two-stage trim: first drop records whose deleteTimestamp is before the session start
        // time, then, if the table is still over the limit, drop the oldest by timestamp.
        Realm realm = Realm.getDefaultInstance();

        try {
            int thumbnailCount = (int)realm.where(TransferRecord.class).count();

            if (thumbnailCount > REALM_THUMBNAIL_MAX_COUNT) {
                realm.beginTransaction();
                realm.where(TransferRecord.class).lessThan("deleteTimestamp", AppSession.getStartTimeMillis())
                    .findAll().deleteAllFromRealm();
                realm.commitTransaction();

                thumbnailCount = (int)realm.where(TransferRecord.class).count();

                if (thumbnailCount > REALM_THUMBNAIL_MAX_COUNT) {
                    RealmResults<TransferRecord> realmResults =
                        realm.where(TransferRecord.class).sort("timestamp", Sort.ASCENDING).findAll();
                    // Indices 0 to deleteIndex are deleted, which is count minus the limit
                    // records. With 50003 records, deleteIndex is 2, so indices 2, 1 and 0 go and
                    // 50000 remain. Deleting from the highest index down keeps the lower indices
                    // pointing at the same rows.
                    int deleteIndex = thumbnailCount - REALM_THUMBNAIL_MAX_COUNT - 1;
                    realm.beginTransaction();

                    for (int i = deleteIndex; i >= 0; --i) {
                        realmResults.deleteFromRealm(i);
                    }
                    realm.commitTransaction();
                }
            }
        } catch (Throwable thr) {
            BaseLog.d("Realm.Transaction.OnError(RemoteResponse)-deleteOldThumbnailUrl: " + thr);
        } finally {
            RealmUtils.cancelTransactionQuietly(realm);
        }
    }

    /**
     * 대기열에 있는 요청을 실행가능한 수만큼 실행시키고, 나머지는 대기시킨다.
     */
    private void executePendingIfSpare() {

        // Returns before opening Realm when the pool already holds as many tasks as it may run.
        if ((workQueue.size() + executor.getActiveCount()) >= EXECUTOR_THREAD_COUNT) {
            return;
        }
        Realm realm = Realm.getDefaultInstance();

        try {
            // Only WAIT records are candidates; descending timestamp serves the most recent
            // request before older ones.
            RealmResults<UploadRecord> requestList = realm.where(UploadRecord.class)
                .equalTo("status", StatusConfig.STATUS.WAIT.ordinal())
                .sort("timestamp", Sort.DESCENDING).findAll();

            for (UploadRecord uploadEntity : requestList) {
                // Re-checked on every pass because each startRequest adds one task to the
                // executor.
                if ((workQueue.size() + executor.getActiveCount()) < EXECUTOR_THREAD_COUNT) {
                    // The TransferRecord for the same folder and file name, if any, has its fields
                    // copied into the task; it is null when none exists.
                    TransferRecord transferRecord = realm.where(TransferRecord.class).
                        equalTo("directory", uploadEntity.getFolderPath()).equalTo("fileName",
                        uploadEntity.realmGet$fileName()).findFirst();
                    startRequest(realm, uploadEntity, transferRecord);
                } else {
                    break;
                }
            }
        } catch (Throwable thr) {
            BaseLog.d("Realm.Transaction.OnError(RemoteResponse)-executeIfSpareForThumbnail: " + thr);
        } finally {
            RealmUtils.cancelTransactionQuietly(realm);
            realm.close();
        }
    }

    /**
     * 썸네일 작업을 하나 실행시킨다.
     *
     * @param uploadRecord  요청
     * @param transfer  요청 기록
     */
    private void startRequest(Realm realm, UploadRecord uploadRecord, TransferRecord transfer) {
        long doneBytes, totalBytes;
        int status, error, attempts;
        // Reuses a request object recycled by handleTask when one is available, otherwise
        // allocates one bound to this worker.
        PooledThumbnailRequest thumbnailRequest = recycledTasks.poll();

        if (thumbnailRequest == null) {
            thumbnailRequest = new PooledThumbnailRequest(this);
        }
        // Without a valid record, every numeric field is -1 and the directory is null.
        boolean isValid = transfer != null && transfer.isValid();
        String transferDirectory = isValid ? transfer.getFolderPath() : null;
        doneBytes = isValid ? transfer.getDoneBytes() : -1;
        totalBytes = isValid ? transfer.getTotalBytes() : -1;
        status = isValid ? transfer.getStatus() : -1;
        error = isValid ? transfer.getErrorCode() : -1;
        attempts = isValid ? transfer.getAttempts() : -1;
        // Marking the record PROGRESS before submitting it keeps the next pump from picking it up
        // again as WAIT.
        realm.beginTransaction();
        uploadRecord.realmSet$status(StatusConfig.STATUS.PROGRESS.ordinal());
        realm.commitTransaction();
        thumbnailRequest.initialize(uploadRecord.getKey(), uploadRecord.realmGet$messageId(),
            uploadRecord.getFolderPath(), uploadRecord.realmGet$fileName(), transferDirectory, doneBytes, totalBytes,
            status, error, attempts);
        executor.execute(thumbnailRequest.getTask());
    }

    /**
     * 해당 단말ID로 들어온 썸네일 작업을 삭제한다.
     *
     * @param deviceId 단말ID
     */
    private void removeByTagFromQueues(String deviceId) {
        // RUNNING
        for (Runnable task : runningTasks) {
            removeMatchingTask(task, deviceId);
        }

        // PENDING
        for (Runnable task : workQueue) {
            removeMatchingTask(task, deviceId);
        }
        // Removing tasks frees capacity, so the pump runs to start waiting requests.
        executePendingIfSpare();
    }

    /**
     * 대기열과 실행대기열에 있는 해당 작업을 모두 삭제한다.
     */
    private void clearAll() {
        // Both collections are walked under the shared lock with a null tag, which matches every
        // task.
        synchronized (lock) {
            // RUNNING
            for (Runnable task : runningTasks) {
                removeMatchingTask(task, null);
            }

            // PENDING
            for (Runnable task : workQueue) {
                removeMatchingTask(task, null);
            }
        }
        // Unlike a tag cancel, every UploadRecord row is also deleted, so no waiting request is
        // left for a later pump.
        Realm realm = Realm.getDefaultInstance();

        try {
            realm.beginTransaction();
            realm.delete(UploadRecord.class);
            realm.commitTransaction();
        } catch (Throwable thr) {
            BaseLog.d("Realm.Transaction.OnError(RemoteResponse)-cancelAll: " + thr);
        } finally {
            RealmUtils.cancelTransactionQuietly(realm);
        }
    }

    /**
     * JSON Data 를 파싱해서 DB에 저장하고 대기열에 추가한다.
     *
     * @param jsonData    JSON Data
     * @param messageId   메시지ID
     * @param ownerId     소유자ID
     */
    private void enqueueFromJson(String jsonData, String messageId, String ownerId) {
        Type type = new TypeToken<ThumbnailRequest>() {}.getType();
        // Gson returns null for empty input; such input and any request lacking required data are
        // dropped without being stored.
        ThumbnailRequest request = gson.fromJson(jsonData, type);

        if (request != null && request.hasRequiredData()) {
            storeRequest(messageId, ownerId, request);
            executePendingIfSpare();
        }
    }

    /**
     * 로딩 도중 종료되어 아무도 제거하지 못한 임시파일을 삭제한다.(프로세스 살아나서 수행)
     */
    private void resetStaleRequests() {
        PathUtils.clearDirectory(UpDownloadConfig.getRemoteThumbDir());
        // 180000 ms is three minutes: queue rows older than that are deleted, while newer ones
        // stay and are pumped.
        long recentTimestamp = System.currentTimeMillis() - 180000;
        Realm realm = Realm.getDefaultInstance();

        try {
            realm.beginTransaction();
            realm.where(UploadRecord.class).lessThan("timestamp", recentTimestamp).findAll().deleteAllFromRealm();
            realm.commitTransaction();
        } catch (Throwable thr) {
            BaseLog.d("Realm.Transaction.OnError(RemoteResponse)-restart: " + thr);
        } finally {
            RealmUtils.cancelTransactionQuietly(realm);
            // The pump runs in finally, so waiting requests start even if the delete failed.
            executePendingIfSpare();
        }
    }

    /**
     * 요청목록을 DB에 저장한다.
     *
     * @param messageId   메시지ID
     * @param deviceId    단말ID
     * @param request     요청목록
     */
    private void storeRequest(final String messageId, String deviceId, final ThumbnailRequest request) {
        Realm realm = Realm.getDefaultInstance();

        try {
            realm.beginTransaction();
            // Status starts at WAIT so the pump can pick the record up; the timestamp orders it
            // among waiting requests and ages it for restart.
            UploadRecord uploadRecord = realm.createObject(UploadRecord.class);
            uploadRecord.setKey(deviceId);
            uploadRecord.realmSet$messageId(messageId);
            uploadRecord.realmSet$timestamp(System.currentTimeMillis());
            uploadRecord.setFolderPath(request.getDirectory());
            uploadRecord.realmSet$fileName(request.getObjectName());
            uploadRecord.realmSet$status(StatusConfig.STATUS.WAIT.ordinal());
            realm.commitTransaction();
        } catch (Throwable thr) {
            BaseLog.d("Realm.Transaction.OnError(RemoteResponse)-storeRequestForThumbnail: " + thr);
        } finally {
            RealmUtils.cancelTransactionQuietly(realm);
            realm.close();
        }
    }

    /**
     * 비동기로 썸네일작업을 삭제한다.
     *
     * @param queueTag  삭제할 태그
     */
    public void cancelByTag(final String queueTag) {
        // The removal runs later on the inherited handler, not inside this call.
        handler.post(new Runnable() {
            @Override
            public void run() {
                removeByTagFromQueues(queueTag);
            }
        });
    }

    /**
     * 비동기로 썸네일작업을 모두 삭제한다.
     */
    public void cancelAll() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                clearAll();
            }
        });
    }

    /**
     * 썸네일을 요청한 목록의 작업을 수행한다.
     * <p/>
     * 디바이스별로 온 작업 처리가 완료되면 DB 에서 삭제한다.
     *
     * @param action  실행명령
     * @param target  처리대상
     */
    @Override
    protected void handleTask(int action, PooledThumbnailRequest target) {
        // Only actions 2 and 3 are handled. Any other value returns without touching Realm,
        // recycling the target or pumping. Action 2 also trims the TransferRecord table first.
        if (action == 2 || action == 3) {
            if (action == 2) {
                deleteOldThumbnails();
            }
        } else {
            return;
        }
        Realm realm = Realm.getDefaultInstance();

        try {
            realm.beginTransaction();
            // In both handled actions, the finished request's queue rows, matched by owner ID and
            // message ID, are removed.
            realm.where(UploadRecord.class).equalTo("deviceId", target.getOwnerId()).
                equalTo("messageId", target.getMessageId()).findAll().deleteAllFromRealm();

            if (action == 2) {
                // For action 2, an existing record is updated or a new one is created, and its
                // fields are filled from the target. The fresh timestamp puts it last in the
                // oldest-first trim.
                TransferRecord transferRecord = realm.where(TransferRecord.class).
                    equalTo("directory", target.getFileName()).equalTo("fileName", target.getFileKey()).
                    findFirst();

                if (transferRecord == null) {
                    transferRecord = realm.createObject(TransferRecord.class);
                    transferRecord.setKey(target.getFileName());
                    transferRecord.realmSet$fileName(target.getFileKey());
                }
                transferRecord.setFolderPath(target.getThumbnailPath());
                transferRecord.setDoneBytes(target.getDeleteTimestamp());
                transferRecord.realmSet$timestamp(System.currentTimeMillis());
                transferRecord.setTotalBytes(target.getLastModified());
                transferRecord.setStatus(target.getViewFrameWidth());
                transferRecord.setErrorCode(target.getViewFrameHeight());
                transferRecord.setAttempts(target.getOrientation());
            } else if (target.getThumbnailPath() != null) {
                TransferRecord transferRecord = realm.where(TransferRecord.class).
                    equalTo("directory", target.getFileName()).equalTo("fileName", target.getFileKey()).
                    findFirst();

                if (RealmUtils.isValidObject(transferRecord)) {
                    transferRecord.deleteFromRealm();
                }
            }
            realm.commitTransaction();
        } catch (Throwable thr) {
            BaseLog.d("Realm.Transaction.OnError(RemoteResponse)-handleThumbnailEnd: " + thr);
        } finally {
            RealmUtils.cancelTransactionQuietly(realm);
            realm.close();
            // Recycling and pumping happen in finally, so a Realm failure still returns the object
            // to the pool and lets the next request start.
            recycleTask(target);
            executePendingIfSpare();
        }
    }

    /**
     * 비동기로 전달된 메시지ID, 소유자ID, JSON 텍스트에서 작업을 추출해서 대기열에 저장한다.
     *
     * @param messageId  메시지ID
     * @param ownerId    소유자ID
     * @param jsonData   파일목록
     */
    public void enqueue(final String messageId, final String ownerId, final String jsonData) {
        // Parsing and storing run later on the inherited handler, not inside this call.
        handler.post(new Runnable() {
            @Override
            public void run() {
                enqueueFromJson(jsonData, messageId, ownerId);
            }
        });
    }

    /**
     * 로딩 도중 종료되어 아무도 제거하지 못한 임시파일을 삭제한다.(프로세스 살아나서 수행)
     */
    public void restart() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                resetStaleRequests();
            }
        });
    }
}
