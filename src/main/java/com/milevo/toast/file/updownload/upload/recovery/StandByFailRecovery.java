/*
 * Recovers drive uploads along two paths. `requestFolderObjectLocation` fetches a parent object's
 * metadata on a lowest-priority worker thread, derives its path, and posts to the main handler to
 * store that path as `folderKey` on every record of the message, then resumes uploads.
 * `checkStandByFailJobs` collects the async job ids of COMPLETE_STAND_BY_FAIL records on the main
 * handler and asks the server about those jobs. Each record is then marked COMPLETE, or reset to
 * FAIL so it starts over, and is resumed through `UploadController`.
 */
package com.milevo.toast.file.updownload.upload.recovery;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;

import com.google.gson.JsonParseException;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.milevo.toast.file.application.FileTypeConfig;
import com.milevo.toast.file.application.AppSession;
import com.milevo.toast.file.common.util.RealmUtils;
import com.milevo.toast.file.common.util.IoUtils;
import com.milevo.toast.file.model.asyncjob.JobInfo;
import com.milevo.toast.file.model.object.MetaObject;
import com.milevo.toast.file.network.ObjectApiQueryBuilder;
import com.milevo.toast.file.network.error.ErrorClassifier;
import com.milevo.toast.file.network.ApiRequests;
import com.milevo.toast.file.updownload.StatusConfig;
import com.milevo.toast.file.updownload.model.UploadRecord2;
import com.milevo.toast.file.updownload.upload.UploadController;

import com.pridalio.android.toastappbase.log.BaseLog;

import io.realm.Realm;
import io.realm.RealmResults;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

import org.json.JSONException;
import org.json.JSONObject;

public class StandByFailRecovery {

    private final UploadController callback;
    private final Executor mainExecutor;
    private final Handler workerHandler;
    private final Gson gson;

    public StandByFailRecovery(UploadController callback, Handler mainHandler) {
        this.callback = callback;
        // Main-side work is posted to `mainHandler`, so the Realm writes and resume calls run on
        // that handler's looper.
        this.mainExecutor = mainHandler::post;

        // Each instance starts its own worker `HandlerThread`, which only the metadata fetch uses.
        HandlerThread worker = new HandlerThread("FolderObjectLocationWorkerHandler", Process.THREAD_PRIORITY_LOWEST);
        worker.start();

        this.workerHandler = new Handler(worker.getLooper());
        this.gson = new Gson();
    }

    private void postFillFolderObjectLocation(final String folderObjectLocation, final String messageId) {
        mainExecutor.execute(() -> fillFolderObjectLocation(folderObjectLocation, messageId));
    }

    private void fetchFolderObjectLocation(String objectId, String messageId) {
        // The error callback is empty, so a failed fetch writes nothing and resumes nothing.
        ApiRequests.getFileMetadata(objectId, ObjectApiQueryBuilder.IncludeKey.values(), null, response -> {
            handleFolderObjectResponse(messageId, response);
        }, error -> {
        });
    }

    private void fillFolderObjectLocation(String folderObjectLocation, String messageId) {
        // A null path returns before Realm is opened and before `resumeUpload`, so nothing is
        // resumed on this path.
        if (folderObjectLocation == null) {
            return;
        }

        Realm realm = Realm.getDefaultInstance();

        try {
            RealmResults<UploadRecord2> uploadRecords = realm.where(UploadRecord2.class).equalTo("messageId", messageId).findAll();

            realm.beginTransaction();

            for (UploadRecord2 uploadRecord2 : uploadRecords) {
                uploadRecord2.setFolderKey(folderObjectLocation);
            }

            realm.commitTransaction();

        } catch (Throwable throwable) {
            BaseLog.d("Realm.Transaction.OnError(Upload)-fillFolderObjectLocation", throwable);
        } finally {
            // Also runs after a successful commit, so it must tolerate there being no open
            // transaction. After an exception it drops the partly written `folderKey`s before the
            // close.
            RealmUtils.cancelTransactionQuietly(realm);
            IoUtils.closeQuietly(realm);

            // Being in `finally`, the resume call happens even when the transaction failed.
            callback.resumeUpload(null, null, null);
        }
    }

    /**
     * Parses the response's `body` into a `MetaObject` and hands its path to the main handler. Any
     * parse or path error is only logged, so no `folderKey` is written and no resume follows.
     */
    private void handleFolderObjectResponse(final String messageId, final JSONObject response) {
        try {
            JSONObject body = response.getJSONObject("body");

            Type objectType = new TypeToken<MetaObject>() {
            }.getType();
            MetaObject metaObject = (MetaObject) gson.fromJson(body.toString(), objectType);
            String objectPath = FileTypeConfig.getObjectPath(metaObject);

            postFillFolderObjectLocation(objectPath, messageId);

        } catch (Exception e) {
            BaseLog.d("Exception(Upload)-fetchFolderObjectLocation", e);
        }
    }

    /**
     * The record query runs on the main handler; the job check and its result handling run from
     * the API callbacks.
     */
    private void handleStandByFailJobs() {
        Realm realm = RealmUtils.getDefaultInstance();

        List<String> jobIds = new ArrayList<>();

        try {
            RealmResults<UploadRecord2> uploadRecord2s =
                    realm.where(UploadRecord2.class).equalTo("status", StatusConfig.STATUS.COMPLETE_STAND_BY_FAIL.ordinal()).findAll();

            // With no stand-by-failed records, this returns before any API call.
            if (uploadRecord2s.size() == 0) {
                realm.close();
                return;
            }

            for (UploadRecord2 uploadRecord2 : uploadRecord2s) {
                // `parentId` holds the async job id for these records, as the reset below relies
                // on.
                jobIds.add(uploadRecord2.getParentId());
            }

        } catch (Throwable throwable) {
            BaseLog.w("deviceId: " + AppSession.getCurrentDeviceId(), throwable);
        } finally {
            IoUtils.closeQuietly(realm);
        }

        // If the query throws after some ids were collected, those ids are still checked.
        if (jobIds.size() > 0) {
            ApiRequests.checkAsyncJob(jobIds, response -> {
                handleMassiveStandByFail(jobIds, response);

            }, error -> {
                BaseLog.d("%checkAsyncJob API failed. - " + ErrorClassifier.getErrorBody(error));
            });
        }
    }

    public void requestFolderObjectLocation(String parentId, String messageId) {
        if (parentId != null && messageId != null) {
            workerHandler.post(() -> fetchFolderObjectLocation(parentId, messageId));
        }
    }

    public void checkStandByFailJobs() {
        mainExecutor.execute(this::handleStandByFailJobs);
    }

    /**
     * Records whose job the response reports COMPLETE become COMPLETE and are resumed. Records
     * whose job id is missing from the response are reset to FAIL and resumed. Jobs that are
     * listed with any other status are left unchanged.
     */
    private void handleMassiveStandByFail(List<String> jobIds, JSONObject response) {
        boolean retryFlag = false;

        try {
            JSONObject body = response.getJSONObject("body");

            final Type jobType = new TypeToken<List<JobInfo>>() {
            }.getType();
            // `jobs` is read as a JSON string and parsed with Gson. Any JSON failure here happens
            // before Realm is opened, so nothing is written.
            List<JobInfo> infos = (List<JobInfo>) gson.fromJson(body.getString("jobs"), jobType);

            List<String> successJobIds = new ArrayList<>();
            Realm realm = Realm.getDefaultInstance();

            try {
                realm.beginTransaction();

                for (JobInfo info : infos) {
                    // A null job status throws here, which is caught below and cancels the whole
                    // transaction.
                    if (info.getStatus().equals("COMPLETE")) {
                        UploadRecord2 uploadRecord = realm
                                .where(UploadRecord2.class).equalTo("parentId", info.getJobId()).findFirst();
                        if (uploadRecord != null && uploadRecord.isValid()) {
                            uploadRecord.setStatus(StatusConfig.STATUS.COMPLETE.ordinal());

                            retryFlag = true;
                            // `resumeUpload` is called inside the still-open transaction, before
                            // the status change is committed.
                            callback.resumeUpload(uploadRecord.getMessageId(), uploadRecord.getDirectory(), uploadRecord.getFileName());
                        }
                    }
                    // Every listed job counts, whatever its status. For example, with job ids [j1,
                    // j2, j3] and a response listing j1 COMPLETE and j2 RUNNING, j1 becomes
                    // COMPLETE, j2 is untouched and j3 is reset below.
                    successJobIds.add(info.getJobId());
                }

                // Jobs that the response does not list are marked as failed
                for (String jobId : jobIds) {
                    UploadRecord2 uploadRecord;
                    if (!successJobIds.contains(jobId)) {
                        uploadRecord = realm.where(UploadRecord2.class).equalTo("parentId", jobId).findFirst();
                        if (uploadRecord == null || !uploadRecord.isValid()) {
                            continue;
                        }

                        uploadRecord.setStatus(StatusConfig.STATUS.FAIL.ordinal());
                        uploadRecord.setParentId(null);
                        uploadRecord.setSessionId(null);
                        // The job id is kept in parentId; clearing it with the session id and a -1 retry count
                        // makes the upload start over.
                        uploadRecord.setRetryCount(-1);

                        retryFlag = true;
                        callback.resumeUpload(uploadRecord.getMessageId(), uploadRecord.getDirectory(), uploadRecord.getFileName());
                    }
                }

                realm.commitTransaction();

            } catch (Throwable throwable) {
                BaseLog.d("Realm.Transaction.OnError(Upload)-handleMassiveCompleteStandByFail", throwable);

            } finally {
                RealmUtils.cancelTransactionQuietly(realm);
                IoUtils.closeQuietly(realm);

                // `clearPending` runs whenever a record was changed before any failure, even if
                // the transaction was then rolled back.
                if (retryFlag) {
                    callback.clearPending();
                }
            }

        } catch (JSONException | JsonParseException e) {
            BaseLog.d("JSONException(Upload)-handleMassiveCompleteStandByFail", e);
        }
    }
}
