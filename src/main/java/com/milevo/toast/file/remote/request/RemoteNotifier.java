/*
 * Base for notifiers that report a remote request's outcome on a worker thread. Each one is built
 * from a RemoteRequestManager, sharing its context and lock, and keeps only a weak reference to
 * it, so isRunning turns false once the manager is gone. sendMessage routes JSON to the local
 * event bus or the network API. A network failure for copy, move or delete becomes a job-result
 * toast through showJobResult, while other request types get a single error toast.
 */
package com.milevo.toast.file.remote.request;

import android.content.Context;

import androidx.annotation.WorkerThread;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.milevo.toast.file.R;
import com.milevo.toast.file.common.util.StringUtils;
import com.milevo.toast.file.network.ApiRequests;
import com.milevo.toast.file.network.DriveDeviceState;
import com.milevo.toast.file.network.error.ErrorCodeMapper;
import com.milevo.toast.file.network.error.ErrorMessageHelper;
import com.milevo.toast.file.network.error.ErrorMessageHelper.REMOTE_MULTIPLE_JOB;
import com.milevo.toast.file.remote.RemoteConfig;
import com.milevo.toast.file.rtcs.RtcsEvent;
import com.milevo.toast.file.view.MessageHelper;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public abstract class RemoteNotifier {

    /**
     * Weak so the notifier does not keep the manager alive; read through get() and null-checked
     * before use.
     */
    protected final WeakReference<RemoteRequestManager> requestRef;
    protected final Context context;

    protected final Gson gson;
    /**
     * The same object the manager exposes as lock, so synchronizing on it excludes code holding
     * the manager's lock.
     */
    protected final Object lock;


    public RemoteNotifier(final RemoteRequestManager request, final Gson gson) {
        this.gson = gson;
        requestRef = new WeakReference<>(request);
        context = request.context;
        lock = request.lock;
    }

    @WorkerThread
    public abstract void execute(final String fileId,
                                 final String folderId, final String onlyFileName, final boolean isLocalStorage,
                                 final Integer errorCode, final String destination);

    /**
     * False when the manager has been collected or its isCurrentDevice rejects fileId.
     */
    protected boolean isRunning(final String fileId) {
        final RemoteRequestManager request = requestRef.get();
        return (request != null && request.isCurrentDevice(fileId));
    }

    /**
     * succeeded is used only on a network failure, where notifyError reports it as the failed
     * count.
     */
    @WorkerThread
    protected void sendMessage(final RemoteConfig.TYPE requestType, final String fileId, final JSONObject json,
                               final int succeeded) {
        if (DriveDeviceState.getInstance().isLocalDevice(fileId)) {
            EventBus.getDefault().post(new RtcsEvent(RtcsEvent.TYPE.LOCAL_CONTROL_MESSAGE, json.toString()));
        } else {
            ApiRequests.sendMessage(json, response -> {
            }, error -> notifyError(requestType, fileId, succeeded, error));
        }
    }

    /**
     * Picks the complete, all-fail or partial-fail message by counts, indexed by
     * jobType.ordinal(). On failure it appends a detail line ranked by ErrorCodeMapper, or uses
     * the last detail entry with 921 when codes is null or empty; $ gets the job's fail-type word,
     * @ the device name and * the code. Then # gets failed if non-zero, else succeeded, and % gets
     * the total. Example: 3 succeeded and 2 failed gives the partial-fail text with # = 2 and % =
     * 5.
     */
    @WorkerThread
    protected void showJobResult(final REMOTE_MULTIPLE_JOB jobType,
                                 final String fileId, int succeeded, final int failed,
                                 final String postfix, final List<Integer> codes) {
        final boolean isCompleted = (failed == 0);
        final int messageId = (isCompleted) ? R.array.remote_job_complete_message
                : ((succeeded == 0) ? R.array.remote_job_all_fail_message : R.array.remote_job_any_fail_message);
        String message = context.getResources().getStringArray(messageId)[jobType.ordinal()];
        if (!isCompleted) {
            final boolean isEmptyCode = (codes == null || codes.isEmpty());
            final String[] messages = context.getResources().getStringArray(R.array.remote_detail_job_fail_message);
            final int index =
                    (isEmptyCode) ? (messages.length - 1) : ErrorCodeMapper.indexOfPriorityCode(codes);
            final int errorCode =
                    (isEmptyCode) ? 921 : ErrorCodeMapper.priorityErrorCodes[index];
            // The index is clamped so a priority index past the end of the detail array falls back
            // to its last entry.
            message = StringUtils.concat(message, " ",
                    messages[(index >= messages.length) ? (messages.length - 1) : index])
                    .replace("$", context.getResources().getStringArray(R.array.remote_multiple_job_fail_type)
                            [jobType.ordinal()])
                    .replace("@", DriveDeviceState.getInstance().getDeviceDisplayName(fileId))
                    .replace("*", String.valueOf(errorCode));
        }
        final String totalCount = String.valueOf(succeeded + failed);
        message = message.replace("#", String.valueOf((failed != 0) ? failed : succeeded)).replace("%", totalCount);

        // postfix is applied only on full success and only when non-null.
        if (isCompleted && postfix != null) {
            message = message.replace("@@@", postfix);
        }

        MessageHelper.showToastText(message);
    }

    /**
     * Copy, move and delete are shown as a job result with zero succeeded, the passed count as
     * failed, and the Volley status code as the only code. If that count is 0, failed is 0 and the
     * complete message is chosen. Other types show ErrorMessageHelper's message for
     * RemoteConfig.nextType(requestType) with the status code and device name.
     */
    private void notifyError(final RemoteConfig.TYPE requestType, final String fileId, int succeeded, final VolleyError error) {
        final int statusCode = ErrorCodeMapper.getVolleyErrorCode(error);

        REMOTE_MULTIPLE_JOB jobType = null;
        if (requestType == RemoteConfig.TYPE.COPY_FILE_REQUEST) {
            jobType = REMOTE_MULTIPLE_JOB.COPY;
        } else if (requestType == RemoteConfig.TYPE.MOVE_FILE_REQUEST) {
            jobType = REMOTE_MULTIPLE_JOB.MOVE;
        } else if (requestType == RemoteConfig.TYPE.DELETE_FILE_REQUEST) {
            jobType = REMOTE_MULTIPLE_JOB.DELETE;
        }

        if (jobType != null) {
            showJobResult(jobType, fileId, 0, succeeded, null, Collections.singletonList(statusCode));
        } else {
            final String deviceName = DriveDeviceState.getInstance().getDeviceDisplayName(fileId);
            MessageHelper.showToastText
                    (ErrorMessageHelper.getRemoteJobErrorMessage(RemoteConfig.nextType(requestType),
                            statusCode, deviceName));
        }
    }
}
