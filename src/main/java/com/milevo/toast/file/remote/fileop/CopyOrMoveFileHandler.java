/*
 * Sends copy or move requests for a list of files and handles two kinds of replies, running
 * updates and completion reports, via the inherited remote notifier machinery. execute routes by
 * the type name: running replies post per-file events as files arrive, and complete replies tally
 * the result of every file. Running replies that fail or cannot be parsed are only logged.
 * Complete replies end in a summary through the inherited showJobResult, unless a storage
 * permission dialog event was posted first. Copy and move share one code path and differ only in
 * the request type, the move-out event and the job kind passed to the summary.
 */
package com.milevo.toast.file.remote.fileop;

import androidx.annotation.WorkerThread;

import com.google.gson.Gson;
import com.milevo.toast.file.network.error.ErrorMessageHelper;
import com.milevo.toast.file.remote.RemoteConfig;
import com.milevo.toast.file.remote.RemoteMessageHelper;
import com.milevo.toast.file.remote.event.RemoteAddFileEvent;
import com.milevo.toast.file.remote.event.RemoteMessageDialogEvent;
import com.milevo.toast.file.remote.event.RemoteMoveOutFileEvent;
import com.milevo.toast.file.remote.model.FileInfo;
import com.milevo.toast.file.remote.model.file.CopyOrMoveFileCompleteResponse;
import com.milevo.toast.file.remote.model.file.CopyOrMoveFileRunningResponse;
import com.milevo.toast.file.remote.model.file.FileInfoForAction;
import com.milevo.toast.file.remote.request.RemoteNotifier;
import com.milevo.toast.file.remote.request.RemoteRequestManager;
import com.pridalio.android.toastappbase.log.BaseLog;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import com.google.gson.reflect.TypeToken;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class CopyOrMoveFileHandler extends RemoteNotifier {

    public CopyOrMoveFileHandler(RemoteRequestManager remoteRequestManager, Gson gson) {
        super(remoteRequestManager, gson);
    }

    /**
     * The caller chooses the copy or move type, which goes into the request, and the number of
     * files is passed as the count.
     */
    @WorkerThread
    public void requestCopyOrMove(RemoteConfig.TYPE type, String drivingDeviceUuid,
                                  String destination, List<FileInfo> fileInfoList) {
        JSONObject requestAsJson = RemoteMessageHelper.buildCopyOrMoveRequest(gson, drivingDeviceUuid, type,
                destination, fileInfoList);
        sendMessage(type, drivingDeviceUuid, requestAsJson, fileInfoList.size());
    }

    @WorkerThread
    @Override
    public void execute(String ignoredRemoteDeviceUuid, String ignoredMessageType, String message,
                        boolean successful, Integer errorCode, String typeString) {
        // Routing compares exact enum names; a type matching neither pair is ignored without any
        // log.
        if (typeString.equals(RemoteConfig.TYPE.COPY_FILE_RUNNING_RESPONSE.name()) ||
                typeString.equals(RemoteConfig.TYPE.MOVE_FILE_RUNNING_RESPONSE.name())) {
            handleCopyOrMoveRunning(ignoredRemoteDeviceUuid, ignoredMessageType, message, successful, errorCode, typeString);
        } else if (typeString.equals(RemoteConfig.TYPE.COPY_FILE_COMPLETE_RESPONSE.name()) ||
                typeString.equals(RemoteConfig.TYPE.MOVE_FILE_COMPLETE_RESPONSE.name())) {
            handleCopyOrMoveComplete(ignoredRemoteDeviceUuid, ignoredMessageType, message, successful, errorCode, typeString);
        }
    }

    @WorkerThread
    private void handleCopyOrMoveRunning(String ignoredRemoteDeviceUuid, String ignoredMessageType, String message,
            boolean successful, Integer errorCode, String typeString) {
        // Only successful running replies are acted on; a failed running reply leaves no event,
        // log or toast.
        RemoteConfig.TYPE type = RemoteConfig.TYPE.valueOf(typeString);

        if (successful) {
            try {
                Type dummyType = new TypeToken<CopyOrMoveFileRunningResponse>(){}.getType();
                CopyOrMoveFileRunningResponse response = gson.fromJson(message, dummyType);

                // Missing data is turned into an IOException so it shares the catch below, which
                // only logs.
                if (response.hasRequiredData()) {
                    FileInfo fileInfo = response.getFileInfo();

                    // For a move, a move-out event built from the source directory and object name
                    // is posted before the add event, so listeners learn both that the file left
                    // its old location and where it arrived.
                    if (type == RemoteConfig.TYPE.MOVE_FILE_RUNNING_RESPONSE) {
                        FileInfoForAction fileInfoForAction = RemoteMessageHelper.createFileInfoForAction(
                                response.getDirectory(), response.getObjectName(), null, null);
                        EventBus.getDefault().post(new RemoteMoveOutFileEvent(type, ignoredRemoteDeviceUuid,
                                fileInfoForAction, fileInfo));
                    }

                    // Running updates post the add event with false as the last argument, whereas
                    // the other handlers shown here pass true.
                    EventBus.getDefault().post(new RemoteAddFileEvent(type, ignoredRemoteDeviceUuid, fileInfo, false));
                } else {
                    throw new IOException("JSON_PARSE_ERROR");
                }
            } catch (Exception e) {
                BaseLog.d("handleResponseCopyOrMoveFileRunningResponse> Exception: " + e);
            }
        }
    }

    @WorkerThread
    private void handleCopyOrMoveComplete(String ignoredRemoteDeviceUuid, String ignoredMessageType, String message,
                                          boolean successful, Integer errorCode, String typeString) {
        // The type is resolved outside the try, so the finally block can always pick the job kind
        // from it.
        RemoteConfig.TYPE type = RemoteConfig.TYPE.valueOf(typeString);

        List<Integer> errorList = new ArrayList<>();
        // isAllFailed becomes true once a storage permission dialog event has been posted;
        // isOnlyFailed marks a whole-job failure, which is reported as exactly one failed item.
        boolean isAllFailed = false;
        boolean isOnlyFailed = false;
        int completedCount = 0;
        int failedIdx = 0;
        String targetUrl = null;

        try {
            CopyOrMoveFileCompleteResponse response;
            if (successful) {
                Type dummyType = new TypeToken<CopyOrMoveFileCompleteResponse>(){}.getType();
                response = gson.fromJson(message, dummyType);

                if (!response.hasRequiredData()) {
                    throw new IOException("JSON_PARSE_ERROR");
                }
                List<FileInfoForAction> fileList = response.getFileList();
                // Example: three entries, two successful and one failed with error code X that is
                // not storage-denied, give completedCount 2, failedIdx 1 and errorList [X].
                for (FileInfoForAction file : fileList) {
                    if (file.getIsSuccessful()) {
                        completedCount++;
                    } else {
                        failedIdx++;

                        // A failed entry without an error code still counts as failed but adds
                        // nothing to errorList.
                        if (file.getErrorCode() != null) {
                            errorList.add(file.getErrorCode());
                            // Only the first storage-denied code posts a dialog event; later codes
                            // are still collected in errorList but post nothing.
                            if (!isAllFailed && ErrorMessageHelper.isStorageWriteDenied(file.getErrorCode())) {
                                EventBus.getDefault().post(new RemoteMessageDialogEvent(type, ignoredRemoteDeviceUuid,
                                        file.getErrorCode()));
                                isAllFailed = true;
                            }
                        }
                    }
                }

                // targetUrl is resolved only on this path, so it stays null for failed or
                // unparsable replies.
                targetUrl = RemoteConfig.resolveRemotePath(ignoredRemoteDeviceUuid, response.getDestination());
            } else {
                // A failed reply with no code falls back to 933 so the summary always has a code
                // to show.
                isOnlyFailed = true;
                errorList.add(errorCode != null ? errorCode : 933);
            }
        } catch (Exception e) {
            BaseLog.d("handleResponseCopyOrMoveFileCompleteResponse> Exception: " + e);
            // completedCount keeps any count already made before the exception, but the failed
            // count reported is forced to 1.
            isOnlyFailed = true;
            errorList.add(933);
        } finally {
            // No result message once a permission dialog has been shown
            if (!isAllFailed) {
                // Only the copy complete type maps to COPY; every other type reaching here, which
                // in practice is move complete, maps to MOVE.
                ErrorMessageHelper.REMOTE_MULTIPLE_JOB jobType =
                        (type == RemoteConfig.TYPE.COPY_FILE_COMPLETE_RESPONSE) ?
                                ErrorMessageHelper.REMOTE_MULTIPLE_JOB.COPY : ErrorMessageHelper.REMOTE_MULTIPLE_JOB.MOVE;
                // For the example above this calls showJobResult with COPY, the device, 2, 1, the
                // resolved targetUrl and [X].
                showJobResult(jobType, ignoredRemoteDeviceUuid, completedCount, isOnlyFailed ? 1 : failedIdx,
                        targetUrl, errorList);
            }
        }
    }
}
