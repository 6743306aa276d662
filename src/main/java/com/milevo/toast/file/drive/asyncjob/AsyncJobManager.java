/*
 * Runs the client side of server-side asynchronous drive jobs (copy, move, trash, restore, delete,
 * sync) and turns realtime drive messages into EventBus events. submitJob queues dispatchJob on a
 * private HandlerThread, which sends the matching request. From the response, postJob and saveJob
 * store the returned job id as an AsyncJobRecord in Realm. A job finishes through a realtime
 * COMPLETE message, or through polling in checkUnfinishedJobs and resumePendingJob; completeJob
 * then shows a toast, posts result events and removes the record. Realtime events arrive only
 * after resetState has registered the singleton with EventBus. The handler thread runs work one
 * task at a time, and pendingJobId and connectionErrorPending carry state from a save or dispatch
 * to the next connection event.
 */
package com.milevo.toast.file.drive.asyncjob;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;
import android.util.Pair;

import com.android.volley.VolleyError;
import com.google.gson.JsonParseException;
import com.milevo.toast.file.R;
import com.milevo.toast.file.application.AppApplication;
import com.milevo.toast.file.application.AppSession;
import com.milevo.toast.file.application.BaseManager;
import com.milevo.toast.file.application.receiver.NetworkChangeReceiver;
import com.milevo.toast.file.common.util.RealmUtils;
import com.milevo.toast.file.common.util.StringUtils;
import com.milevo.toast.file.common.view.ToastHelper;
import com.milevo.toast.file.drive.asyncjob.event.AddMetaObjectEvent;
import com.milevo.toast.file.drive.asyncjob.event.CompleteDeleteMetaObjectEvent;
import com.milevo.toast.file.drive.asyncjob.event.DeleteMetaObjectEvent;
import com.milevo.toast.file.drive.asyncjob.event.DocumentPreviewCompleteEvent;
import com.milevo.toast.file.drive.asyncjob.event.MoveOutMetaObjectEvent;
import com.milevo.toast.file.drive.asyncjob.event.VideoEncodeEvent;
import com.milevo.toast.file.model.asyncjob.DriveJobInfo;
import com.milevo.toast.file.model.asyncjob.Job;
import com.milevo.toast.file.model.asyncjob.JobInfo;
import com.milevo.toast.file.model.asyncjob.JobInfoResult;
import com.milevo.toast.file.model.object.MetaObject;
import com.milevo.toast.file.model.service.DriveInfo;
import com.milevo.toast.file.model.service.MetaDrive;
import com.milevo.toast.file.network.ApiRequests;
import com.milevo.toast.file.network.DriveDeviceState;
import com.milevo.toast.file.network.JsonUtil;
import com.milevo.toast.file.network.error.ErrorCodeTable;
import com.milevo.toast.file.rtcs.RtcsClient;
import com.milevo.toast.file.rtcs.RtcsEvent;
import com.milevo.toast.file.view.MessageHelper;
import com.pridalio.android.toastappbase.log.BaseLog;

import io.realm.Realm;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AsyncJobManager extends BaseManager {

  /**
   * Lazily created singleton. It is volatile so that the reference written in getInstance is
   * visible to other threads.
   */
  private static volatile AsyncJobManager instance = null;

  private AtomicBoolean enabled;

  /**
   * Set by dispatchJob when a job is submitted while the realtime client is neither connected nor
   * connecting. The next disconnect event clears it, so the error toast appears only once. It is
   * read and written only on the handler thread.
   */
  private boolean connectionErrorPending = false;
  /**
   * Tasks posted here run one at a time in posting order, so saveJob, deleteJob, dispatchJob and
   * the realtime message handlers never overlap one another.
   */
  private final Handler handler;
  /**
   * Id of the latest job saved while the realtime socket was down. Only one id is kept, so a later
   * save overwrites an earlier one. It is cleared by resetState and by resumePendingJob.
   */
  private String pendingJobId;

  /**
   * Starts a dedicated background-priority HandlerThread whose looper backs the handler for the
   * singleton's lifetime.
   */
  private AsyncJobManager() {
    final HandlerThread thread = new HandlerThread("AsyncJobManager", Process.THREAD_PRIORITY_BACKGROUND);
    thread.start();
    handler = new Handler(thread.getLooper());

    enabled = new AtomicBoolean(true);
  }

  /**
   * The message is a JSON object with objectId and isSuccessful. A missing key or malformed JSON
   * is only logged, and no event is posted.
   */
  private void handleDocumentPreviewComplete(final String message) {
    try {
      final JSONObject jsonObject = new JSONObject(message);
      final String objectId = jsonObject.getString("objectId");
      final boolean isSuccessful = jsonObject.getBoolean("isSuccessful");

      EventBus.getDefault().post(
          new DocumentPreviewCompleteEvent(
              objectId
              , isSuccessful
          )
      );
    } catch (final Exception e) {
      BaseLog.d("handleDocumentPreviewCompleteMessage> Exception: " + e);
    }
  }

  /**
   * Runs on the handler thread after a network or setting change. It rechecks stored jobs with the
   * server, subscribes the singleton to EventBus once, and drops any pending job id. The
   * isRegistered check is needed because EventBus rejects a second registration of the same
   * subscriber.
   */
  private void resetState() {
    checkUnfinishedJobs();
    if (!EventBus.getDefault().isRegistered(instance)) {
      EventBus.getDefault().register(instance);
    }

    pendingJobId = null;
  }

  /**
   * Fetches details for a drive not yet known locally, stores them, and announces the drive the
   * same way an init-sync message does. Request errors are ignored and parse errors are only
   * logged.
   */
  private void loadDriveAbout(final String driveId) {
    ApiRequests.getServiceAboutV2(driveId, response -> {
      try {
        final JSONObject bodyJson = response.getJSONObject("body");
        final DriveInfo driveInfo = JsonUtil.fromJsonObject(bodyJson, DriveInfo.class);

        DriveDeviceState.getInstance().updateDrive(driveInfo);

        EventBus.getDefault().post(new AsyncJobEvent(AsyncJobEvent.TYPE.CREATED_OR_SYNC, driveInfo));
      } catch (final Exception e) {
        BaseLog.d("loadDriveAbout> Exception: " + e);
      }
    }, error -> {
    });
  }

  /**
   * One message type covers two cases. withdrawalUser true means a member left; otherwise the
   * named drive was deleted.
   */
  private void handleDriveDeleted(final String message) {
    try {
      final JSONObject jsonObject = new JSONObject(message);
      final boolean withdrawalUser = jsonObject.getBoolean("withdrawalUser");
      if (withdrawalUser) {
        final String userId = jsonObject.getString("deviceId");
        // A withdrawal reported for this device or this account is ignored; only other members'
        // withdrawals are announced.
        if (StringUtils.equalsNonNull(userId, AppSession.getCurrentDeviceId())
            || StringUtils.equalsNonNull(userId, AppSession.getAccountId())) {
          return;
        }
        EventBus.getDefault().post(new AsyncJobEventWithdraw(AsyncJobEvent.TYPE.MEMBER_WITHDRAWAL));
      } else {
        final String driveId = jsonObject.getString("driveId");
        final MetaDrive metaDrive = DriveDeviceState.getInstance().findDrive(driveId);
        // The drive is removed only if it is known, but DELETE_DRIVE is posted either way,
        // carrying a null MetaDrive when the drive was unknown.
        if (metaDrive != null) {
          DriveDeviceState.getInstance().removeDrive(driveId);
        }
        EventBus.getDefault().post(new AsyncJobEvent(AsyncJobEvent.TYPE.DELETE_DRIVE, driveId, metaDrive));
      }
    } catch (final JSONException e) {
      BaseLog.d("handleDriveDeletedMessage> JSONException: " + e);
    }
  }

  /**
   * Like the other response handlers, it reads body.jobId and body.jobType and passes them to
   * postJob. If either is missing, nothing is stored and the start-error toast path runs instead.
   */
  private void restore(final List<String> objectIds, final String destinationObjectId, final JSONObject response) {
    try {
      final JSONObject bodyJson = response.getJSONObject("body");
      final String jobId = bodyJson.getString("jobId");
      final String jobType = bodyJson.getString("jobType");

      postJob(jobId, jobType, objectIds, null, null, null, destinationObjectId);
    } catch (final JSONException e) {
      BaseLog.d("restore> JSONException: " + e);
      showErrorMessage();
    }
  }

  /**
   * Re-keys the local drive from previousDriveId to newDriveId before posting, so subscribers that
   * look up the drive find it under the new id. The event itself carries the old id.
   */
  private void handleDriveReconnect(final String message) {
    try {
      final JSONObject jsonObject = new JSONObject(message);
      final String prevDriveId = jsonObject.getString("previousDriveId");
      final String newDriveId = jsonObject.getString("newDriveId");

      DriveDeviceState.getInstance().replaceDriveId(prevDriveId, newDriveId);

      EventBus.getDefault().post(new AsyncJobEvent(AsyncJobEvent.TYPE.RECONNECT_DRIVE, prevDriveId));
    } catch (final Exception e) {
      BaseLog.d("handleDriveReconnectMessage> Exception: " + e);
    }
  }

  /**
   * status is compared with the names in AsyncJobConfig.registrationTypeNames at the enum
   * ordinals. A status matching none of DELETED, CREATED or MODIFIED is silently ignored.
   */
  private void handleDriveRegistrationInfo(final String message) {
    try {
      final JSONObject jsonObject = new JSONObject(message);
      final String status = jsonObject.getString("status");

      if (status.equals(AsyncJobConfig.registrationTypeNames[AsyncJobConfig.REGISTRATION_TYPE.DELETED.ordinal()])) {
        handleDriveDeleted(message);
      } else if (status.equals(AsyncJobConfig.registrationTypeNames[AsyncJobConfig.REGISTRATION_TYPE.CREATED.ordinal()])
          || status.equals(AsyncJobConfig.registrationTypeNames[AsyncJobConfig.REGISTRATION_TYPE.MODIFIED.ordinal()])) {
        // driveInfo arrives as a JSON string nested inside the message, so it is read as text and
        // parsed a second time.
        final String driveInfo = jsonObject.getString("driveInfo");
        final JSONObject driveInfoObject = new JSONObject(driveInfo);
        final String driveId = driveInfoObject.getString("driveId");
        final String displayServiceName = driveInfoObject.getString("displayName");

        // A known drive is only renamed. An unknown drive triggers a server fetch through
        // loadDriveAbout, which posts CREATED_OR_SYNC when it succeeds.
        if (DriveDeviceState.getInstance().containsDriveId(driveId)) {
          DriveDeviceState.getInstance().renameDrive(driveId, displayServiceName);
          EventBus.getDefault().post(new AsyncJobEvent(AsyncJobEvent.TYPE.DRIVE_RENAME, driveId, displayServiceName));
        } else {
          loadDriveAbout(driveId);
        }
      }
    } catch (final Exception e) {
      BaseLog.d("handleDriveRegistrationInfoMessage> Exception: " + e);
    }
  }

  private void onRestoreError(final VolleyError error) {
    showErrorMessage();
  }

  /**
   * Acts only for jobs started by this device and only for file-operation job types; any other job
   * returns without effect.
   */
  private void handleError(
      final String deviceId,
      final String jobId,
      final String jobType,
      final JobInfoResult jobInfoResult
  ) {
    if (!deviceId.equals(AppSession.getCurrentDeviceId())) {
      return;
    }

    final boolean invalidateErrorType = AsyncJobConfig.isFileOperation(jobType);

    if (invalidateErrorType) {
      final List<String> failList = jobInfoResult != null ? jobInfoResult.getFail() : null;
      final List<String> failErrorCodeList = jobInfoResult != null ? jobInfoResult.getFailErrorCode() : null;

      if (failList != null && failErrorCodeList != null) {
        final int size = failList.size();

        // The fail and failErrorCode lists are read in parallel, so the code at index i belongs to
        // the object id at index i. For example, fail [a, b] with codes [404.NOT_FOUND, 500.X]
        // posts one ERROR_DELETED for a and nothing for b.
        for (int index = 0; index < size; index++) {
          final String errorCode = failErrorCodeList.get(index);
          final boolean missFile = errorCode.equals("404.NOT_FOUND");
          final boolean unavailable = errorCode.equals("400.OBJECT_TRASHED");

          if (missFile || unavailable) {
            final AsyncJobEvent event = new AsyncJobEvent(
                missFile ? AsyncJobEvent.TYPE.ERROR_DELETED : AsyncJobEvent.TYPE.ERROR_TRASHED,
                failList.get(index)
            );
            EventBus.getDefault().post(event);
          }
        }
      } else {
        // Without both lists no per-object event can be built, so the raw result is logged as an
        // error.
        final StringBuilder builder = new StringBuilder();
        builder.append("handleError> ");
        builder.append("deviceId: ");
        builder.append(deviceId);
        builder.append(", jobId: ");
        builder.append(jobId);
        builder.append(", jobType: ");
        builder.append(jobType);
        builder.append(", result: ");
        builder.append(jobInfoResult != null ? jobInfoResult.toJsonString() : null);

        BaseLog.e(builder.toString());
      }
    }
  }

  /**
   * The whole message is one DriveInfo. It updates local drive state and posts CREATED_OR_SYNC,
   * just as loadDriveAbout does.
   */
  private void handleInitSync(final String message) {
    try {
      final DriveInfo driveInfo = JsonUtil.fromJson(message, DriveInfo.class);
      DriveDeviceState.getInstance().updateDrive(driveInfo);

      EventBus.getDefault().post(new AsyncJobEvent(AsyncJobEvent.TYPE.CREATED_OR_SYNC, driveInfo));
    } catch (final Exception e) {
      BaseLog.d("handleInitSyncMessage> Exception: " + e);
    }
  }

  /**
   * The restore-all response is stored with no object list, and deviceId is passed as the final
   * postJob argument.
   */
  private void restoreAll(final String deviceId, final JSONObject response) {
    try {
      final JSONObject bodyJson = response.getJSONObject("body");
      final String jobId = bodyJson.getString("jobId");
      final String jobType = bodyJson.getString("jobType");

      postJob(jobId, jobType, null, null, null, null, deviceId);
    } catch (final JSONException e) {
      BaseLog.d("restoreAll> JSONException: " + e);
      showErrorMessage();
    }
  }

  /**
   * Passes the server-assigned job to saveJob on the handler thread, so the Realm write runs in
   * order with the other handler work instead of inside the response callback.
   */
  private void postJob(
      final String jobId,
      final String jobType,
      final List<String> fromFolderId,
      final String toFolderId,
      final String requestId,
      final String path,
      final String parentObjectId
  ) {
    handler.post(() -> saveJob(jobId, fromFolderId, jobType, toFolderId, requestId, path, parentObjectId));
  }

  /**
   * A job saved while the socket was down may already be finished by the time the connection
   * returns. Its status is therefore fetched by request, but only if its record is still stored.
   */
  private void resumePendingJob() {
    if (pendingJobId == null) {
      return;
    }

    final Realm realm = Realm.getDefaultInstance();
    final AsyncJobRecord record = realm.where(AsyncJobRecord.class)
        .equalTo("jobId", pendingJobId)
        .findFirst();
    // found is computed before realm.close(), because a managed Realm object must not be used once
    // its Realm is closed.
    final boolean found = record != null && record.isValid();
    realm.close();

    // The id is cleared before the request is sent, so a repeated connect event does not query the
    // same job twice.
    final String queryJobId = pendingJobId;
    pendingJobId = null;

    if (found) {
      final List<String> asyncJobIds = new ArrayList<>();
      asyncJobIds.add(queryJobId);
      // handleJobsList processes the response on the handler thread. On failure, onCheckError
      // falls back to rechecking every stored job.
      ApiRequests.checkAsyncJob(asyncJobIds, response -> {
        queryJobs(queryJobId, response);
      }, error -> {
        onCheckError(error);
      });
    }
  }

  private void onRestoreAllError(final VolleyError error) {
    showErrorMessage();
  }

  /**
   * Handles progress messages for jobs started on this device. Which result fields are read
   * depends on the job type, and the collected ids feed dispatchMetaObjectEvent.
   */
  private void handleRunning(final String message) {
    try {
      final JSONObject jsonObject = new JSONObject(message);

      final JSONObject jobJson = jsonObject.getJSONObject("job");
      final Job job = JsonUtil.fromJsonObject(jobJson, Job.class);

      final AsyncJobConfig.TYPE jobType = AsyncJobConfig.parseType(job.getAsyncJobType());
      // Unknown job types and jobs from other devices are ignored.
      if (jobType == AsyncJobConfig.TYPE.NONE || !DriveDeviceState.getInstance().isLocalDevice(job.getDeviceId())) {
        return;
      }

      final List<String> fromFolderIds = new ArrayList<>();
      final List<String> toFolderIds = new ArrayList<>();
      final JSONObject descriptionJson = jsonObject.getJSONObject("result");
      final MetaObject metaData;
      String objectId = null;
      String driveId = null;

      // COPY and MOVE take the object id from the metadata. The trash, restore and delete types
      // read driveId and, apart from restore, requestObjectId instead.
      if (jobType == AsyncJobConfig.TYPE.COPY || jobType == AsyncJobConfig.TYPE.MOVE) {
        final JSONObject metaDataJson = descriptionJson.getJSONObject("metaData");
        metaData = JsonUtil.fromJsonObject(metaDataJson, MetaObject.class);
        objectId = metaData.getObjectId();
      } else if (jobType == AsyncJobConfig.TYPE.DISCARD_FILE_TO_TRASH) {
        final JSONObject metaDataJson = descriptionJson.getJSONObject("metaData");
        metaData = JsonUtil.fromJsonObject(metaDataJson, MetaObject.class);
        objectId = descriptionJson.getString("requestObjectId");
        driveId = descriptionJson.getString("driveId");
      } else if (jobType == AsyncJobConfig.TYPE.RESTORE || jobType == AsyncJobConfig.TYPE.RESTORE_ALL) {
        final JSONObject metaDataJson = descriptionJson.getJSONObject("metaData");
        metaData = JsonUtil.fromJsonObject(metaDataJson, MetaObject.class);
        driveId = descriptionJson.getString("driveId");
      } else if (jobType == AsyncJobConfig.TYPE.DELETE || jobType == AsyncJobConfig.TYPE.DELETE_ALL) {
        objectId = descriptionJson.getString("requestObjectId");
        driveId = descriptionJson.getString("driveId");
        metaData = null;
      } else {
        metaData = null;
      }

      // Parent ids become destination folders for MOVE and DISCARD_FILE_TO_TRASH, and source
      // folders for every other type. For example, a MOVE with parents [p1] gives toFolderIds [p1]
      // and an empty fromFolderIds.
      if (descriptionJson.has("requestObjectParentIds")) {
        final JSONArray parentIdJsonArray = descriptionJson.getJSONArray("requestObjectParentIds");
        final List<String> parentIds = new ArrayList<>();
        final int itemCount = parentIdJsonArray.length();

        for (int i = 0; i < itemCount; i++) {
          parentIds.add(parentIdJsonArray.getString(i));
        }

        if (jobType == AsyncJobConfig.TYPE.MOVE || jobType == AsyncJobConfig.TYPE.DISCARD_FILE_TO_TRASH) {
          toFolderIds.addAll(parentIds);
        } else {
          fromFolderIds.addAll(parentIds);
        }
      }

      // requestDestinationId, when present, is added to fromFolderIds whatever the job type.
      if (descriptionJson.has("requestDestinationId")) {
        fromFolderIds.add(descriptionJson.getString("requestDestinationId"));
      }

      dispatchMetaObjectEvent(
          jobType,
          job.getId(),
          objectId,
          metaData,
          toFolderIds,
          fromFolderIds,
          driveId,
          job.getDeviceId()
      );
    } catch (final Exception e) {
      BaseLog.d("handleRunningMessage: " + e);
    }
  }

  /**
   * Relays an encoding result for requestObjectId as a VideoEncodeEvent. Parse failures are only
   * logged.
   */
  private void handleVideoEncodeResult(final String message) {
    try {
      final JSONObject jsonObject = new JSONObject(message);
      final String objectId = jsonObject.getString("requestObjectId");
      final String encodeResult = jsonObject.getString("encodeResult");

      EventBus.getDefault().post(new VideoEncodeEvent(objectId, encodeResult));
    } catch (final Exception e) {
      BaseLog.d("handleVideoEncodeResultMessage> Exception: " + e);
    }
  }

  /**
   * Each drive in driveInfos becomes its own stored SYNC job. Syncing three drives stores three
   * records, and the sync counts as running until the last of them completes.
   */
  private void sync(final JSONObject response) {
    try {
      final JSONObject bodyJson = response.getJSONObject("body");
      final String type = AsyncJobConfig.getTypeName(AsyncJobConfig.TYPE.SYNC);
      final List<DriveJobInfo> infoArray = JsonUtil.fromJsonList(bodyJson.getString("driveInfos"), DriveJobInfo.class);

      for (final DriveJobInfo info : infoArray) {
        postJob(info.getJobId(), type, null, null, null, null, null);
      }

      // With no drives, no sync job will ever complete, so the completion toast and IS_SYNC false
      // are issued here directly.
      if (infoArray.isEmpty()) {
        final String syncMessage = AppApplication.appContext.getResources().getStringArray(
            R.array.async_job_complete_message
        )[AsyncJobConfig.TYPE.SYNC.ordinal()];
        MessageHelper.showToastText(syncMessage);

        EventBus.getDefault().post(new AsyncJobEvent(AsyncJobEvent.TYPE.IS_SYNC, Boolean.FALSE));
      }
    } catch (final JSONException | JsonParseException e) {
      BaseLog.d("sync> JsonParseException: " + e);
      showErrorMessage();
    }
  }

  /**
   * Moves processing of the check response onto the handler thread. The requested ids are kept so
   * that entries the server omits can be purged.
   */
  private void checkJobsAsync(final List<String> requestedJobIds, final JSONObject response) {
    handler.post(() -> handleJobInfos(response, requestedJobIds));
  }

  private void onSyncError(final VolleyError error) {
    showErrorMessage();
  }

  /**
   * Stores the copy job together with its source object ids; destinationObjectId and requestId
   * fill later postJob slots.
   */
  private void copy(
      final List<String> objectIds,
      final String destinationObjectId,
      final String requestId,
      final JSONObject response
  ) {
    try {
      final JSONObject bodyJson = response.getJSONObject("body");
      final String jobId = bodyJson.getString("jobId");
      final String jobType = bodyJson.getString("jobType");
      final List<String> descriptionList = objectIds;

      postJob(jobId, jobType, descriptionList, null, destinationObjectId, requestId, null);
    } catch (final JSONException e) {
      BaseLog.d("copy> JSONException: " + e);
      showErrorMessage();
    }
  }

  /**
   * Sends the move request and hands the response, together with the original arguments, to
   * moveResponse.
   */
  private void move(
      final List<String> descriptionList,
      final String destinationObjectId,
      final String requestId,
      final String path
  ) {
    ApiRequests.moveObjects(descriptionList, destinationObjectId, requestId, response -> {
      moveResponse(descriptionList, destinationObjectId, requestId, path, response);
    }, error -> {
      onMoveError(error);
    });
  }

  /**
   * Queues resetState on the handler thread, so it never runs at the same time as job saving or
   * message handling.
   */
  private void resetStateAsync() {
    handler.post(() -> resetState());
  }

  private void onCopyError(final VolleyError error) {
    showErrorMessage();
  }

  private void restoreRequest(final List<String> descriptionList, final String destinationObjectId) {
    ApiRequests.restoreObjects(descriptionList, response -> {
      restore(descriptionList, destinationObjectId, response);
    }, e -> {
      onRestoreError(e);
    });
  }

  private void restoreAllRequest(final String parentObjectId) {
    ApiRequests.restoreAll(parentObjectId, response -> {
      restoreAll(parentObjectId, response);
    }, e -> {
      onRestoreAllError(e);
    });
  }

  /**
   * Stores the delete job with its object list and parentObjectId. A malformed response shows the
   * start-error toast.
   */
  private void delete(
      final List<String> descriptionList,
      final String parentObjectId,
      final JSONObject response
  ) {
    try {
      final JSONObject bodyJson = response.getJSONObject("body");
      final String jobId = bodyJson.getString("jobId");
      final String jobType = bodyJson.getString("jobType");

      postJob(jobId, jobType, descriptionList, null, null, null, parentObjectId);
    } catch (final JSONException e) {
      BaseLog.d("delete> JSONException: " + e);
      showErrorMessage();
    }
  }

  /**
   * Posts CompleteDeleteMetaObjectEvent from the handler thread 100 ms later, so it follows the
   * current task and anything already queued ahead of that time.
   */
  private void notifyDeleteComplete() {
    handler.postDelayed(() -> EventBus.getDefault().post(new CompleteDeleteMetaObjectEvent()), 100L);
  }

  /**
   * Builds the completion toast from string arrays indexed by job type and fills its placeholders
   * with the counts, the failure reason and, for COPY and MOVE, the stored path.
   */
  private void showCompleteMessage(
      final String deviceId,
      final AsyncJobConfig.TYPE type,
      final boolean success,
      final int successCount,
      final int failCount,
      final String jobId,
      final List<String> errorCodeList
  ) {
    // Shown only with debug enabled, only for jobs from this device or for any trash job, and
    // never for MASSIVE_UPLOAD.
    final boolean showEvent = AppSession.isDebugEnabled()
        && (StringUtils.equalsNonNull(deviceId, AppSession.getCurrentDeviceId())
        || type == AsyncJobConfig.TYPE.DISCARD_FILE_TO_TRASH)
        && type != AsyncJobConfig.TYPE.MASSIVE_UPLOAD;

    if (showEvent) {
      // Every message array is indexed by the job type's ordinal, so the string arrays must list
      // their entries in the same order as AsyncJobConfig.TYPE.
      final int ordinal = type.ordinal();
      final String[] messages = AppApplication.appContext.getResources().getStringArray(
          R.array.async_job_complete_message
      );
      String completeMessage = messages[ordinal];
      // Any failure switches to the all-fail array when nothing succeeded, and otherwise to the
      // partial-fail array.
      if (failCount != 0) {
        completeMessage = AppApplication.appContext.getResources().getStringArray(
            successCount == 0 ? R.array.async_job_all_fail_message : R.array.async_job_any_fail_message
        )[ordinal];
        if (type == AsyncJobConfig.TYPE.DISCARD_FILE_TO_TRASH
            || type == AsyncJobConfig.TYPE.COPY
            || type == AsyncJobConfig.TYPE.MOVE
            || type == AsyncJobConfig.TYPE.RESTORE
            || type == AsyncJobConfig.TYPE.RESTORE_ALL
            || type == AsyncJobConfig.TYPE.DELETE
            || type == AsyncJobConfig.TYPE.DELETE_ALL) {

          final String[] failTypes = AppApplication.appContext.getResources().getStringArray(
              R.array.detail_job_fail_message
          );
          // Picks the first entry of knownErrorCodes that appears in errorCodeList. If none
          // appears, or the list is null, the last entry is used; for example, a five-code table
          // with no match gives index 4.
          final int codeLen = ErrorCodeTable.knownErrorCodes.length;
          int failTypeIndex = codeLen - 1;
          for (int i = 0; i < codeLen; i++) {
            if (errorCodeList != null && errorCodeList.contains(ErrorCodeTable.knownErrorCodes[i])) {
              failTypeIndex = i;
              break;
            }
          }
          // The detail text is appended, and $ is replaced with the type's label from
          // detail_job_fail_type.
          completeMessage = StringUtils.concat(completeMessage, " ", failTypes[failTypeIndex])
              .replace(
                  "$",
                  AppApplication.appContext.getResources().getStringArray(R.array.detail_job_fail_type)[ordinal]
              );
        }
      }

      // # becomes the fail count when there were failures and the success count otherwise, and %
      // becomes the total. For example, 3 successes and 1 failure give # = 1 and % = 4.
      completeMessage = completeMessage
          .replace("#", String.valueOf(failCount == 0 ? successCount : failCount))
          .replace("%", String.valueOf(successCount + failCount));

      // The stored path fills @@@ for COPY and MOVE. This works because completeJob reaches this
      // method before deleteJob removes the record.
      if (type == AsyncJobConfig.TYPE.COPY || type == AsyncJobConfig.TYPE.MOVE) {
        final Realm realm = Realm.getDefaultInstance();
        final AsyncJobRecord record = realm.where(AsyncJobRecord.class)
            .equalTo("jobId", jobId)
            .findFirst();

        if (record != null && record.getPath() != null) {
          completeMessage = completeMessage.replace("@@@", record.getPath());
        }

        realm.close();
      }

      // Applies when nothing succeeded and at most one error code came back. An empty code list
      // replaces the whole message with the empty-file text, and any remaining $ is then filled
      // with the type label.
      if ((successCount == 0) && (errorCodeList != null && errorCodeList.size() <= 1)) {
        final String[] failTypeMessages = AppApplication.appContext.getResources().getStringArray(
            R.array.detail_job_fail_type
        );
        if (errorCodeList.isEmpty()) {
          completeMessage = AppApplication.appContext.getResources().getString(R.string.async_job_file_empty_message);
        }

        completeMessage = completeMessage.replace("$", failTypeMessages[ordinal]);
      }

      MessageHelper.showToastText(completeMessage);
    }
  }

  private void onDeleteError(final VolleyError error) {
    showErrorMessage();
  }

  /**
   * Debug-only toast. It reports that the job could not start when the network is up, and shows
   * the network error otherwise.
   */
  private void showErrorMessage() {
    if (!AppSession.isDebugEnabled()) {
      return;
    }

    MessageHelper.showToastText(AppApplication.appContext.getString(
        NetworkChangeReceiver.isConnected() ? R.string.async_job_start_error : R.string.network_error
    ));
  }

  /**
   * A stored SYNC record means a sync is already in progress, so no new one is requested.
   */
  private void syncRequest() {
    final Realm realm = Realm.getDefaultInstance();
    final int syncJobCount = (int) realm
        .where(AsyncJobRecord.class)
        .equalTo("jobType", AsyncJobConfig.getTypeName(AsyncJobConfig.TYPE.SYNC))
        .count();
    realm.close();

    if (syncJobCount > 0) {
      return;
    }

    ApiRequests.syncDevice(response -> {
      sync(response);
    }, error -> {
      onSyncError(error);
    });
  }

  private void deleteAll(final String parentObjectId, final JSONObject response) {
    try {
      final JSONObject bodyJson = response.getJSONObject("body");
      final String jobId = bodyJson.getString("jobId");
      final String jobType = bodyJson.getString("jobType");

      postJob(jobId, jobType, null, null, null, null, parentObjectId);
    } catch (final JSONException e) {
      BaseLog.d("deleteAll> JSONException: " + e);
      showErrorMessage();
    }
  }

  private void onDeleteAllError(final VolleyError error) {
    showErrorMessage();
  }

  /**
   * Stores the trash job with its object list, and parentObjectId in the to-folder slot.
   */
  private void discardFileToTrash(
      final List<String> descriptionList,
      final String parentObjectId,
      final JSONObject response
  ) {
    try {
      final JSONObject bodyJson = response.getJSONObject("body");
      final String jobId = bodyJson.getString("jobId");
      final String jobType = bodyJson.getString("jobType");
      postJob(jobId, jobType, descriptionList, parentObjectId, null, null, null);
    } catch (final JSONException e) {
      BaseLog.d("discardFileToTrash> JSONException: " + e);
      showErrorMessage();
    }
  }

  private void onDiscardError(final VolleyError error) {
    showErrorMessage();
  }

  /**
   * Runs on the handler thread and starts the server request for one job type. Each response
   * handler then stores the returned job through postJob.
   */
  private void dispatchJob(
      final AsyncJobConfig.TYPE type,
      final List<String> descriptionList,
      final String destinationObjectId,
      final String parentObjectId,
      final String requestId,
      final String tempDeviceId
  ) {
    // A missing realtime connection does not stop the request. Instead it triggers a reconnect and
    // arms the one-shot error toast for the next disconnect event.
    if (!RtcsClient.getInstance().isConnectedOrConnecting()) {
      connectionErrorPending = true;
      RtcsClient.getInstance().reconnectIfNeeded();
    }

    // Types without a case below, such as MASSIVE_UPLOAD, start no request.
    switch (type) {
      case COPY:
        copyRequest(descriptionList, destinationObjectId, parentObjectId, requestId);
        break;
      case MOVE:
        move(descriptionList, tempDeviceId, destinationObjectId, parentObjectId);
        break;
      case DISCARD_FILE_TO_TRASH:
        discardRequest(descriptionList, tempDeviceId, requestId);
        break;
      case SYNC:
        syncRequest();
        break;
      case RESTORE:
        restoreRequest(descriptionList, tempDeviceId);
        break;
      case RESTORE_ALL:
        restoreAllRequest(tempDeviceId);
        break;
      case DELETE:
        deleteRequest(descriptionList, tempDeviceId);
        break;
      case DELETE_ALL:
        deleteAllRequest(tempDeviceId);
        break;
      default:
        break;
    }
  }

  /**
   * Returns the single shared manager, creating it and its handler thread on first use under the
   * class lock.
   */
  public static AsyncJobManager getInstance() {
    synchronized (AsyncJobManager.class) {
      if (AsyncJobManager.instance == null) {
        synchronized (AsyncJobManager.class) {
          if (AsyncJobManager.instance == null) {
            AsyncJobManager.instance = new AsyncJobManager();
          }
        }
      }
      return AsyncJobManager.instance;
    }
  }

  /**
   * Persists one AsyncJobRecord per accepted job, with the source id list stored as a JSON string.
   * If the realtime socket is down at this point, the id is kept as pendingJobId so that
   * resumePendingJob can query it after reconnecting.
   */
  private void saveJob(
      final String objectName,
      final List<String> fromFolderIds,
      final String parentObjectId,
      final String toFolderId,
      final String requestId,
      final String path,
      final String type
  ) {
    if (!RtcsClient.getInstance().isSocketConnected()) {
      pendingJobId = objectName;
    }

    final Realm realm = Realm.getDefaultInstance();

    try {
      final String serialized = JsonUtil.toJson(fromFolderIds);

      realm.beginTransaction();

      final AsyncJobRecord record = realm.createObject(AsyncJobRecord.class);
      record.setObjectName(objectName);
      record.setParentObjectId(parentObjectId);
      record.setFromFolderId(serialized);
      record.setToFolderId(toFolderId);
      record.setRequestId(requestId);
      record.setPath(path);
      record.setType(type);

      // If anything fails, the exception is logged and the job is not stored. The finally step
      // runs after both a commit and a failure.
      realm.commitTransaction();
    } catch (final Throwable throwable) {
      BaseLog.d("Realm.Transaction.OnError(AsyncJob)-handleJob", throwable);
    } finally {
      RealmUtils.cancelTransactionQuietly(realm);
    }
  }

  /**
   * Network or settings changes trigger the full reset and recheck, which runs on the handler
   * thread.
   */
  @Override
  public void handleNetworkChangedOrSettingChanged() {
    resetStateAsync();
  }

  /**
   * Queues handling of a single pending-job check on the handler thread.
   */
  private void queryJobs(final String jobId, final JSONObject response) {
    handler.post(() -> handleJobsList(response, jobId));
  }

  /**
   * Returns null when a file-operation result lacks its success or fail list, which makes
   * completeJob stop before touching local state. Otherwise it shows the completion toast and
   * returns whether the job counts as successful.
   */
  private Boolean handleCompleteResult(
      final String deviceId,
      final String jobId,
      final String jobType,
      final JobInfoResult jobInfoResult
  ) {
    final AsyncJobConfig.TYPE type = AsyncJobConfig.parseType(jobType);
    boolean success;
    final int count;
    int failCount = 0;

    if (AsyncJobConfig.isFileOperation(jobType)) {
      final List<String> successList = jobInfoResult != null ? jobInfoResult.getSuccess() : null;
      final List<String> failList = jobInfoResult != null ? jobInfoResult.getFail() : null;
      if (successList == null || failList == null) {
        final StringBuilder builder = new StringBuilder();
        builder.append("handleCompleteResult> ");
        builder.append("deviceId: ");
        builder.append(deviceId);
        builder.append(", jobId: ");
        builder.append(jobId);
        builder.append(", jobType: ");
        builder.append(jobType);
        builder.append(", result: ");
        builder.append(jobInfoResult != null ? jobInfoResult.toJsonString() : null);

        BaseLog.e(builder.toString());
        return null;
      } else {
        count = successList.size();
        failCount = failList.size();
        final List<String> errorCodeList = jobInfoResult.getFailErrorCode();
        // A file operation counts as successful when at least one object succeeded; for example, 2
        // successes and 5 failures still return true.
        success = count > 0;
        showCompleteMessage(deviceId, type, success, count, failCount, jobId, errorCodeList);
      }
    } else {
      // Other jobs succeed only when resultCode is "0". SYNC gets its toast from handleJobResult
      // instead, once no other sync remains.
      success = jobInfoResult.getResultCode().equals("0");
      if (type != AsyncJobConfig.TYPE.SYNC) {
        showCompleteMessage(deviceId, type, success, 1, failCount, jobId, null);
      }
    }
    return success;
  }

  private void onCheckError(final VolleyError error) {
    checkUnfinishedJobs();
  }

  /**
   * Polls the server for every stored job. The response is processed by handleJobInfos on the
   * handler thread.
   */
  private void checkUnfinishedJobs() {
    final List<String> descriptionList = new ArrayList<>();
    final Realm realm = RealmUtils.getDefaultInstance();
    if (realm == null) {
      return;
    }

    // All stored record names go into one check request. An empty store sends nothing, and a
    // failed request is ignored.
    for (final AsyncJobRecord record : realm.where(AsyncJobRecord.class).findAll()) {
      descriptionList.add(record.getObjectName());
    }

    realm.close();

    if (descriptionList.isEmpty()) {
      return;
    }

    ApiRequests.checkAsyncJob(descriptionList, response -> {
      checkJobsAsync(descriptionList, response);
    }, error -> {
    });
  }

  private void copyRequest(
      final List<String> descriptionList,
      final String destinationObjectId,
      final String requestId,
      final String path
  ) {
    ApiRequests.copyObjects(descriptionList, destinationObjectId, path, response -> {
      copy(descriptionList, destinationObjectId, requestId, response);
    }, error -> {
      onCopyError(error);
    });
  }

  private void deleteRequest(final List<String> descriptionList, final String parentObjectId) {
    ApiRequests.deleteObjects(descriptionList, response -> {
      delete(descriptionList, parentObjectId, response);
    }, error -> {
      onDeleteError(error);
    });
  }

  /**
   * Stores the move job with its sources, destination, request id and path, so the path is
   * available later for the completion toast.
   */
  private void moveResponse(
      final List<String> descriptionList,
      final String destinationObjectId,
      final String requestId,
      final String path,
      final JSONObject response
  ) {
    try {
      final JSONObject bodyJson = response.getJSONObject("body");
      final String jobId = bodyJson.getString("jobId");
      final String jobType = bodyJson.getString("jobType");

      postJob(jobId, jobType, descriptionList, destinationObjectId, requestId, path, null);
    } catch (final JSONException e) {
      BaseLog.d("move> JSONException: " + e);
      showErrorMessage();
    }
  }

  private void deleteAllRequest(final String parentObjectId) {
    ApiRequests.deleteAll(parentObjectId, response -> {
      deleteAll(parentObjectId, response);
    }, error -> {
      onDeleteAllError(error);
    });
  }

  /**
   * A null id is ignored; otherwise every record whose jobId matches is removed in one
   * transaction.
   */
  private void deleteJob(final String objectName) {
    if (objectName == null) {
      return;
    }

    final Realm realm = Realm.getDefaultInstance();

    try {
      realm.beginTransaction();

      realm.where(AsyncJobRecord.class)
          .equalTo("jobId", objectName)
          .findAll().deleteAllFromRealm();

      realm.commitTransaction();
    } catch (final Throwable throwable) {
      BaseLog.d("Realm.Transaction.OnError(AsyncJob)-deleteJob", throwable);
    } finally {
      RealmUtils.cancelTransactionQuietly(realm);
    }
  }

  private void onMoveError(final VolleyError error) {
    showErrorMessage();
  }

  private void discardRequest(
      final List<String> descriptionList,
      final String parentObjectId,
      final String path
  ) {
    ApiRequests.discardFilesToTrash(descriptionList, path, response -> {
      discardFileToTrash(descriptionList, parentObjectId, response);
    }, error -> {
      onDiscardError(error);
    });
  }

  /**
   * Only MOVE, DISCARD_FILE_TO_TRASH, RESTORE or RESTORE_ALL, and DELETE or DELETE_ALL post an
   * event; every other type, COPY included, passes through without one.
   */
  private void dispatchMetaObjectEvent(
      final AsyncJobConfig.TYPE type,
      final String jobId,
      final String objectId,
      final MetaObject metaData,
      final List<String> addedObjectId,
      final List<String> deletedObjectId,
      final String driveId,
      final String userId
  ) {
    if (type == AsyncJobConfig.TYPE.MOVE) {
      final MoveOutMetaObjectEvent event = new MoveOutMetaObjectEvent(objectId, addedObjectId);
      EventBus.getDefault().post(event);
    } else if (type == AsyncJobConfig.TYPE.DISCARD_FILE_TO_TRASH) {
      final DeleteMetaObjectEvent event = new DeleteMetaObjectEvent(objectId, addedObjectId);
      EventBus.getDefault().post(event);
    } else if (type == AsyncJobConfig.TYPE.RESTORE || type == AsyncJobConfig.TYPE.RESTORE_ALL) {
      final AsyncJobEvent event = new AsyncJobEvent(AsyncJobEvent.TYPE.RESTORE, metaData.getObjectId(), driveId);
      EventBus.getDefault().post(event);
    } else if (type == AsyncJobConfig.TYPE.DELETE || type == AsyncJobConfig.TYPE.DELETE_ALL) {
      final AsyncJobEvent event = new AsyncJobEvent(AsyncJobEvent.TYPE.DELETE, objectId, driveId);
      EventBus.getDefault().post(event);
    }
  }

  /**
   * Removes stored records that the server reports as COMPLETE, plus any requested id that the
   * server did not return at all, then republishes the sync flag. Records for jobs still running
   * are kept. No toast or result event is posted for completions found this way.
   */
  private void handleJobInfos(final JSONObject response, final List<String> requestedJobIds) {
    List<JobInfo> jobInfos;
    try {
      final JSONObject bodyJson = response.getJSONObject("body");
      final String jobsJson = bodyJson.getString("jobs");
      jobInfos = JsonUtil.fromJsonList(jobsJson, JobInfo.class);
    } catch (final JSONException | JsonParseException e) {
      BaseLog.d("checkAsyncJob> JsonParseException: " + e);
      return;
    }

    final List<String> objectIds = new ArrayList<>();
    for (final JobInfo jobInfo : jobInfos) {
      if (jobInfo.getStatus().equals("COMPLETE")) {
        deleteJob(jobInfo.getJobId());
      }
      objectIds.add(jobInfo.getJobId());
    }

    for (final String requestedJob : requestedJobIds) {
      if (!objectIds.contains(requestedJob)) {
        deleteJob(requestedJob);
      }
    }

    // checkSyncState queues its count behind this task, so the count reflects the deletions above.
    checkSyncState();
  }

  /**
   * @return the stored type of the job (first) and the number of other stored jobs of the given type (second)
   */
  private Pair<String, Integer> getJobState(
      final AsyncJobConfig.TYPE currentJobType, final String jobId, final boolean isLocalDevice
  ) {
    String type = null;
    int tcount = 0;
    if (isLocalDevice) {
      final Realm realm = Realm.getDefaultInstance();
      final AsyncJobRecord jobRecord = realm.where(AsyncJobRecord.class)
          .equalTo("jobId", jobId)
          .findFirst();
      if (jobRecord != null && jobRecord.isValid()) {
        type = jobRecord.getType();
      }

      tcount = (int) realm.where(AsyncJobRecord.class)
          .equalTo("jobType", AsyncJobConfig.getTypeName(currentJobType))
          .notEqualTo("jobId", jobId)
          .count();
      realm.close();
    }
    return new Pair<>(type, tcount);
  }

  /**
   * Handles the response to resumePendingJob by finishing any completed entries through
   * completeJob, as a realtime completion would.
   */
  private void handleJobsList(final JSONObject response, final String jobId) {
    try {
      final JSONObject bodyJson = response.getJSONObject("body");
      final String jobsJson = bodyJson.getString("jobs");
      final List<JobInfo> jobInfos = JsonUtil.fromJsonList(jobsJson, JobInfo.class);

      for (final JobInfo jobInfo : jobInfos) {
        if (jobInfo.getStatus().equals("COMPLETE")) {
          // Each completed entry is finished under the jobId passed in, not under the entry's own
          // id.
          completeJob(jobInfo.getDeviceId(), jobId, jobInfo.getJobType(), jobInfo.getJobInfoResult());
        }
      }
    } catch (final JSONException | JsonParseException e) {
      BaseLog.d("checkAsyncJob> JsonParseException: " + e);
      ToastHelper.showToast(AppApplication.appContext.getString(R.string.error_user_info_message));
    } finally {
      // Runs even after a parse failure, so every pending-job query is followed by a broad recheck
      // of all stored jobs.
      checkUnfinishedJobs();
    }
  }

  /**
   * Posts the events that follow a finished job. SYNC updates drive state and the sync flag; other
   * types post refresh, add or delete events depending on the outcome.
   */
  private void handleJobResult(
      final String deviceId,
      final String jobId,
      final AsyncJobConfig.TYPE type,
      final JobInfoResult jobInfoResult,
      final boolean success,
      final String driveId,
      final int pendingJobCount
  ) {
    if (type == AsyncJobConfig.TYPE.SYNC) {
      if (success) {
        EventBus.getDefault().post(new AsyncJobEvent(AsyncJobEvent.TYPE.SYNC, jobInfoResult.getDriveId()));
      }
      // The last-update timestamp is taken from the result whether or not the sync succeeded.
      DriveDeviceState.getInstance().setLastUpdateTimestamp(jobInfoResult.getLastUpdateDateTimestamp());

      // pendingJobCount counts the other stored SYNC records, so the last drive to finish triggers
      // the toast and clears IS_SYNC.
      if (pendingJobCount == 0) {
        showCompleteMessage(deviceId, type, true, 1, 0, jobId, null);

        EventBus.getDefault().post(new AsyncJobEvent(AsyncJobEvent.TYPE.IS_SYNC, Boolean.FALSE));
      }
    } else {
      if (!success) {
        if (driveId != null) {
          if (type == AsyncJobConfig.TYPE.RESTORE_ALL || type == AsyncJobConfig.TYPE.DELETE_ALL) {
            // Failure refreshes are skipped when nothing subscribes to AsyncJobEvent.
            if (!EventBus.getDefault().hasSubscriberForEvent(AsyncJobEvent.class)) {
              return;
            }

            EventBus.getDefault().post(new AsyncJobEvent(AsyncJobEvent.TYPE.TRASH_REFRESH, driveId));
          } else if (type == AsyncJobConfig.TYPE.RESTORE || type == AsyncJobConfig.TYPE.DELETE) {
            // Only a failure with exactly one error code is acted on. When that code is
            // OBJECT_ACTIVATED or NOT_FOUND, the first failed object is reported with the same
            // RESTORE or DELETE event that handleRunning posts for these types.
            if (jobInfoResult.getFailErrorCode().size() != 1) {
              return;
            }

            final List<String> failObjIds = jobInfoResult.getFail();
            final String complete = jobInfoResult.getFailErrorCode().get(0);
            if (!EventBus.getDefault().hasSubscriberForEvent(AsyncJobEvent.class) || failObjIds.isEmpty()) {
              return;
            }

            if (complete.equals("400.OBJECT_ACTIVATED") || complete.equals("404.NOT_FOUND")) {
              EventBus.getDefault().post(new AsyncJobEvent(
                  type == AsyncJobConfig.TYPE.RESTORE ? AsyncJobEvent.TYPE.RESTORE : AsyncJobEvent.TYPE.DELETE,
                  failObjIds.get(0), driveId
              ));
            }
          }
        }
      } else if (type == AsyncJobConfig.TYPE.MASSIVE_UPLOAD) {
        // A successful upload announces its MetaObject under the destination id, or with an empty
        // id list when the result has none.
        final MetaObject metaObject = jobInfoResult.getMetaObject();
        final List<String> objectIds = jobInfoResult.getRequestDestinationId() != null ?
            Collections.singletonList(jobInfoResult.getRequestDestinationId()) : new ArrayList<>();
        EventBus.getDefault().post(new AddMetaObjectEvent(metaObject, objectIds, false));
      } else if (type == AsyncJobConfig.TYPE.DELETE_ALL) {
        EventBus.getDefault().post(new AsyncJobEvent(AsyncJobEvent.TYPE.DELETE_ALL, driveId));
      }

      // Trash jobs always end with the delayed CompleteDeleteMetaObjectEvent, whether or not they
      // succeeded.
      if (type == AsyncJobConfig.TYPE.DISCARD_FILE_TO_TRASH) {
        notifyDeleteComplete();
      }
    }
  }

  /**
   * The message holds a job object and a result given as a JSON string. Jobs of unknown type are
   * ignored, and parse failures are only logged.
   */
  private void handleCompleteMessage(final String message) {
    try {
      final JSONObject jsonObject = new JSONObject(message);
      final JSONObject jobJson = jsonObject.getJSONObject("job");
      final Job job = JsonUtil.fromJsonObject(jobJson, Job.class);

      if (AsyncJobConfig.parseType(job.getAsyncJobType()) == AsyncJobConfig.TYPE.NONE) {
        return;
      }

      final String resultJson = jsonObject.getString("result");
      final JobInfoResult jobInfoResult = JsonUtil.fromJson(resultJson, JobInfoResult.class);
      completeJob(job.getDeviceId(), job.getId(), job.getAsyncJobType(), jobInfoResult);
    } catch (final Exception e) {
      BaseLog.d("handleCompleteMessage> Exception: " + e);
    }
  }

  /**
   * EventBus delivers this on a background thread. The work is re-posted to the handler thread so
   * that it runs in order with job saving and deletion.
   */
  @Subscribe(threadMode = ThreadMode.BACKGROUND)
  public void onMessageEvent(final RtcsEvent event) {
    handler.post(() -> handleRtcsEvent(event));
  }

  /**
   * Dispatches one realtime event by type. Local control messages are dropped before any decoding.
   */
  private void handleRtcsEvent(final RtcsEvent event) {
    final RtcsEvent.TYPE type = event.type;

    if (type == RtcsEvent.TYPE.LOCAL_CONTROL_MESSAGE) {
      return;
    }

    String message = event.message;

    try {
      // Payloads arrive URL-encoded. A malformed encoding drops the message, while an unsupported
      // charset keeps the raw text.
      message = URLDecoder.decode(message, "utf-8");
    } catch (final UnsupportedEncodingException e) {
      BaseLog.d("UnsupportedEncodingException: ", e);
    } catch (final IllegalArgumentException e) {
      BaseLog.d("Rtcs Message decode> " + e);
      return;
    }

    if (type == RtcsEvent.TYPE.CONNECTION) {
      // Any payload other than "true" (in any letter case) counts as disconnected.
      final boolean connected = Boolean.parseBoolean(message);
      if (!connected) {
        if (connectionErrorPending) {
          connectionErrorPending = false;
          showErrorMessage();
        }
      } else {
        resumePendingJob();
      }
    } else if (type == RtcsEvent.TYPE.RUNNING_MESSAGE) {
      handleRunning(message);
    } else if (type == RtcsEvent.TYPE.COMPLETE_MESSAGE) {
      handleCompleteMessage(message);
    } else if (type == RtcsEvent.TYPE.INIT_SYNC_MESSAGE) {
      handleInitSync(message);
    } else if (type == RtcsEvent.TYPE.DRIVE_REGISTRATION_INFO_MESSAGE) {
      handleDriveRegistrationInfo(message);
    } else if (type == RtcsEvent.TYPE.DRIVE_RECONNECT_MESSAGE) {
      handleDriveReconnect(message);
    } else if (type == RtcsEvent.TYPE.VIDEO_ENCODE_RESULT_MESSAGE) {
      handleVideoEncodeResult(message);
    } else if (type == RtcsEvent.TYPE.DOCUMENT_PREVIEW_COMPLETE_MESSAGE) {
      handleDocumentPreviewComplete(message);
    }
  }

  /**
   * Order matters here: the result check can abort, and the stored state is read before the record
   * is deleted, so that handleJobResult receives the type and the count of other pending jobs.
   */
  private void completeJob(
      final String tempDeviceId,
      final String jobId,
      final String jobType,
      final JobInfoResult jobInfoResult
  ) {
    final AsyncJobConfig.TYPE type = AsyncJobConfig.parseType(jobType);
    final Boolean accomplished = handleCompleteResult(tempDeviceId, jobId, jobType, jobInfoResult);
    if (accomplished == null) {
      return;
    }

    final boolean localDevice = DriveDeviceState.getInstance().isLocalDevice(tempDeviceId);
    // Read before deleteJob runs below, because the stored record it reads is gone afterwards.
    final Pair<String, Integer> jobState = getJobState(type, jobId, localDevice);
    handleError(tempDeviceId, jobId, jobType, jobInfoResult);

    if (localDevice) {
      deleteJob(jobId);
    }
    handleJobResult(tempDeviceId, jobId, type, jobInfoResult, accomplished, jobState.first, jobState.second);
  }

  /**
   * Posts IS_SYNC true while any SYNC record remains stored and false otherwise. Counting on the
   * handler thread places it after work already queued.
   */
  public void checkSyncState() {
    handler.post(() -> {
      final Realm realm = Realm.getDefaultInstance();
      final int count = (int) realm
          .where(AsyncJobRecord.class)
          .equalTo("jobType", AsyncJobConfig.getTypeName(AsyncJobConfig.TYPE.SYNC))
          .count();
      realm.close();

      boolean isSync = false;
      if (count > 0) {
        isSync = true;
      }

      EventBus.getDefault().post(new AsyncJobEvent(AsyncJobEvent.TYPE.IS_SYNC, isSync));
    });
  }

  @Override
  public void stopAll() {

  }

  /**
   * Public entry point. It can be called from any thread, because it only queues dispatchJob on
   * the handler thread.
   */
  public void submitJob(
      final AsyncJobConfig.TYPE type,
      final List<String> descriptionList,
      final String tempDeviceId,
      final String destinationObjectId,
      final String parentObjectId,
      final String requestId
  ) {
    handler.post(() -> dispatchJob(type, descriptionList, destinationObjectId, parentObjectId, requestId, tempDeviceId));
  }
}
