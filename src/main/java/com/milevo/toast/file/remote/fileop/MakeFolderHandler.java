/*
 * Sends a request to create a folder and handles the reply through the inherited remote notifier
 * machinery. A showToast flag travels in the request, and the flag read back from the response
 * decides whether a success toast appears. On success the first returned FileInfo is posted as a
 * RemoteAddFileEvent. Failures become a storage permission dialog event or an error toast, and
 * parse problems become the fixed 933 toast.
 */
package com.milevo.toast.file.remote.fileop;

import androidx.annotation.WorkerThread;

import com.google.gson.Gson;
import com.milevo.toast.file.R;
import com.milevo.toast.file.network.DriveDeviceState;
import com.milevo.toast.file.network.error.ErrorMessageHelper;
import com.milevo.toast.file.remote.RemoteConfig;
import com.milevo.toast.file.remote.RemoteMessageHelper;
import com.milevo.toast.file.remote.event.RemoteAddFileEvent;
import com.milevo.toast.file.remote.event.RemoteMessageDialogEvent;
import com.milevo.toast.file.remote.model.FileInfo;
import com.milevo.toast.file.remote.model.file.MakeFolderResponse;
import com.milevo.toast.file.remote.request.RemoteNotifier;
import com.milevo.toast.file.remote.request.RemoteRequestManager;
import com.milevo.toast.file.view.MessageHelper;
import com.pridalio.android.toastappbase.log.BaseLog;

import java.io.IOException;
import java.lang.reflect.Type;

import org.json.JSONObject;

import com.google.gson.reflect.TypeToken;

import org.greenrobot.eventbus.EventBus;

public class MakeFolderHandler extends RemoteNotifier {

    public MakeFolderHandler(RemoteRequestManager remoteRequestManager, Gson gson) {
        super(remoteRequestManager, gson);
    }

    /**
     * The folder name and parent URL go into the request, and -1 is passed as the count, unlike
     * the list-based handlers shown here, which pass the number of files.
     */
    @WorkerThread
    public void requestMakeFolder(String drivingDeviceUuid, String targetUrl, String name, boolean showToast) {
        JSONObject requestAsJson = RemoteMessageHelper.buildMakeFolderRequest(
                gson, drivingDeviceUuid, targetUrl, name, showToast);
        sendMessage(RemoteConfig.TYPE.MAKE_DIR_REQUEST, drivingDeviceUuid, requestAsJson, -1);
    }

    @WorkerThread
    @Override
    public void execute(String ignoredRemoteDeviceUuid, String ignoredMessageType, String message,
            boolean successful, Integer errorCode, String typeString) {
        // Replies from a device that is neither running nor local are dropped silently.
        boolean isLocal = DriveDeviceState.getInstance().isLocalDevice(ignoredRemoteDeviceUuid);
        if (!isRunning(ignoredRemoteDeviceUuid) && !isLocal) {
            return;
        }

        // valueOf is outside the try, so an unknown type name escapes execute instead of producing
        // the 933 toast.
        RemoteConfig.TYPE type = RemoteConfig.TYPE.valueOf(typeString);
        FileInfo resultFolderInfo = null;

        try {// Make folder의 에러는 에러메시지로 사용자에게 표시함
            if (successful) {
                Type dummyType = new TypeToken<MakeFolderResponse>(){}.getType();
                MakeFolderResponse response = gson.fromJson(message, dummyType);

                if (response.hasRequiredData()) {
                    // Only the first entry of getFileInfos is used as the new folder; any further
                    // entries are ignored.
                    resultFolderInfo = response.getFileInfos().get(0);
                    EventBus.getDefault().post(new RemoteAddFileEvent(type, ignoredRemoteDeviceUuid, resultFolderInfo, true));

                    // The toast depends on the flag read back from the response, not on the value
                    // passed to requestMakeFolder.
                    if (response.getShowToast()) {
                        String toastMessage = context.getString(R.string.new_folder_complete_message,
                                resultFolderInfo.getObjectName());
                        MessageHelper.showToastText(toastMessage);
                    }
                } else {
                    // Missing data is raised as an IOException so it ends in the same 933 toast as
                    // any other parsing failure.
                    throw new IOException("JSON_PARSE_ERROR");
                }
            } else //일단 보고 아닌것들만 디바이스명이 필요
                if (ErrorMessageHelper.isStorageWriteDenied(errorCode)) {
                    // Storage-write-denied codes become a dialog event rather than a toast.
                    EventBus.getDefault().post(
                            new RemoteMessageDialogEvent(type, ignoredRemoteDeviceUuid, errorCode));
                } else {
                    // Other failure codes are shown as a toast that names the remote device by its
                    // display name.
                    String deviceName = DriveDeviceState.getInstance().getDeviceDisplayName(ignoredRemoteDeviceUuid);
                    String errorMessage = ErrorMessageHelper.getRemoteJobErrorMessage(type, errorCode, deviceName);
                    MessageHelper.showToastText(errorMessage);
                }
        } catch (Exception e) {
            // Only Exception is caught here, whereas the archive handlers catch Throwable.
            BaseLog.d("handleResponseMakeFolder> Exception: " + e);
            String errorMessage = ErrorMessageHelper.getRemoteJobErrorMessage(type, 933, null);
            MessageHelper.showToastText(errorMessage);
        }
    }
}
