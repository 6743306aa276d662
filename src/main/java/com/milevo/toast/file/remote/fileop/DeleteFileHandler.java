/*
 * Sends a delete request for a list of files and handles the reply through the inherited remote
 * notifier machinery. After dropping replies from devices that are neither running nor local, the
 * handler parses the per-file results, counts successes and failures, and removes the failed
 * entries from the list. It posts a delete event with the remaining list and may post one storage
 * permission dialog event. A summary is then shown through the inherited showJobResult unless a
 * permission dialog was posted or the response marks a single-file delete.
 */
package com.milevo.toast.file.remote.fileop;

import androidx.annotation.WorkerThread;

import com.google.gson.Gson;
import com.milevo.toast.file.network.DriveDeviceState;
import com.milevo.toast.file.network.error.ErrorMessageHelper;
import com.milevo.toast.file.remote.RemoteConfig;
import com.milevo.toast.file.remote.RemoteMessageHelper;
import com.milevo.toast.file.remote.event.RemoteDeleteFileEvent;
import com.milevo.toast.file.remote.event.RemoteMessageDialogEvent;
import com.milevo.toast.file.remote.model.FileInfo;
import com.milevo.toast.file.remote.model.file.FileDeleteResponse;
import com.milevo.toast.file.remote.model.file.FileInfoForAction;
import com.milevo.toast.file.remote.request.RemoteNotifier;
import com.milevo.toast.file.remote.request.RemoteRequestManager;
import com.pridalio.android.toastappbase.log.BaseLog;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

import com.google.gson.reflect.TypeToken;

import org.greenrobot.eventbus.EventBus;

public class DeleteFileHandler extends RemoteNotifier {

    public DeleteFileHandler(RemoteRequestManager remoteRequestManager, Gson gson) {
        super(remoteRequestManager, gson);
    }

    /**
     * isRoomFile is passed through to the request builder unchanged, and the number of files is
     * passed as the count.
     */
    @WorkerThread
    public void requestDelete(String drivingDeviceUuid, List<FileInfo> fileInfoList, Boolean isRoomFile) {
        JSONObject requestAsJson = RemoteMessageHelper.buildDeleteRequest(gson, drivingDeviceUuid, fileInfoList, isRoomFile);
        sendMessage(RemoteConfig.TYPE.DELETE_FILE_REQUEST, drivingDeviceUuid, requestAsJson, fileInfoList.size());
    }

    @WorkerThread
    @Override
    public void execute(String ignoredRemoteDeviceUuid, String ignoredMessageType, String message,
            boolean successful, Integer errorCode, String typeString) {
        // Replies from a device that is neither running nor local are ignored entirely, so not
        // even the summary is shown.
        boolean isLocal = DriveDeviceState.getInstance().isLocalDevice(ignoredRemoteDeviceUuid);
        if (!isRunning(ignoredRemoteDeviceUuid) && !isLocal) {
            return;
        }

        // Resolved outside the try, so an unknown type name throws before any counter is touched.
        RemoteConfig.TYPE type = RemoteConfig.TYPE.valueOf(typeString);

        int completed = 0;
        int failed = 0;
        boolean isFailed = false;
        // showResult starts true, so failures and exceptions still reach the summary in the
        // finally block.
        boolean showResult = true;

        List<Integer> errorList = new ArrayList<>();

        try {
            FileDeleteResponse response;
            if (successful) {
                Type dummyType = new TypeToken<FileDeleteResponse>(){}.getType();
                response = gson.fromJson(message, dummyType);

                if (!response.hasRequiredData()) {
                    throw new IOException("JSON_PARSE_ERROR");
                }

                List<FileInfoForAction> fileList = response.getFileList();
                // An explicit iterator is used so that failed entries can be removed during the
                // loop with it.remove, which avoids a ConcurrentModificationException.
                for (Iterator<FileInfoForAction> it = fileList.iterator(); it.hasNext();) {
                    FileInfoForAction fileInfoForAction = it.next();
                    if (fileInfoForAction.getIsSuccessful()) {
                        completed++;

                    } else {
                        failed++;

                        // A failed entry without an error code is counted but adds no code to
                        // errorList.
                        if (fileInfoForAction.getErrorCode() != null) {
                            errorList.add(fileInfoForAction.getErrorCode());
                            // Storage Access (Write, SD카드) 권한 확인 필요
                            if (!isFailed && ErrorMessageHelper.isStorageWriteDenied(fileInfoForAction.getErrorCode())) {
                                EventBus.getDefault().post(new RemoteMessageDialogEvent(type, ignoredRemoteDeviceUuid,
                                        fileInfoForAction.getErrorCode()));
                                isFailed = true;
                            }
                        }

                        // After the loop fileList holds only successful entries. Example: four
                        // entries with one failure give completed 3, failed 1 and a three-entry
                        // list in the event.
                        it.remove();
                    }
                }

                // The event is posted even when every entry failed, in which case it carries an
                // empty list.
                EventBus.getDefault().post(new RemoteDeleteFileEvent(type, ignoredRemoteDeviceUuid, fileList));

                // A shown permission dialog or a single-file delete skips the result message
                if (isFailed || (response.getOnlyFile() != null && response.getOnlyFile())) {
                    // getOnlyFile is a Boolean, so the null check keeps a missing value from being
                    // unboxed; a missing value leaves the summary on.
                    showResult = false;
                }

            } else {
                // A failed reply counts as one failure, with 933 used when no error code was
                // given.
                failed++;
                errorList.add(
                        errorCode != null ? errorCode : 933);
            }
        } catch (Exception e) {
            BaseLog.d("handleResponseDeleteFiles> Exception: " + e);
            // failed is overwritten with 1 rather than incremented, while completed keeps any
            // partial count.
            failed = 1;
            errorList.add(933);
        } finally {
            if (showResult) {
                // For the four-entry example this shows the DELETE summary with 3 completed, 1
                // failed, no target URL and the single collected code.
                showJobResult(ErrorMessageHelper.REMOTE_MULTIPLE_JOB.DELETE, ignoredRemoteDeviceUuid, completed, failed,
                        null, errorList);
            }
        }
    }
}
