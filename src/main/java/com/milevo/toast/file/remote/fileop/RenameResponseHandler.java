/*
 * Handles the reply to a rename request and also sends that request. execute drops the reply
 * unless the device is still running according to the base class or is the local device. It then
 * parses the JSON into a RenameResponse, posts a RemoteChangeFileEvent with the old name and the
 * new FileInfo, and shows a completion toast. On failure it posts a dialog event when storage
 * writes are denied, or shows an error toast otherwise. Any exception on the success path,
 * including a reply that lacks required fields, ends in a toast built from code 933 with no device
 * name.
 */
package com.milevo.toast.file.remote.fileop;

import androidx.annotation.WorkerThread;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.milevo.toast.file.R;
import com.milevo.toast.file.network.DriveDeviceState;
import com.milevo.toast.file.network.error.ErrorMessageHelper;
import com.milevo.toast.file.remote.RemoteConfig;
import com.milevo.toast.file.remote.RemoteMessageHelper;
import com.milevo.toast.file.remote.event.RemoteChangeFileEvent;
import com.milevo.toast.file.remote.event.RemoteMessageDialogEvent;
import com.milevo.toast.file.remote.model.FileInfo;
import com.milevo.toast.file.remote.model.file.RenameResponse;
import com.milevo.toast.file.remote.request.RemoteNotifier;
import com.milevo.toast.file.remote.request.RemoteRequestManager;
import com.milevo.toast.file.view.MessageHelper;
import com.pridalio.android.toastappbase.log.BaseLog;

import java.io.IOException;
import java.lang.reflect.Type;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class RenameResponseHandler extends RemoteNotifier {

    public RenameResponseHandler(RemoteRequestManager requestRef, Gson gson) {
        super(requestRef, gson);
    }

    @WorkerThread
    @Override
    public void execute(String deviceId, String currentDeviceId, String jsonData, boolean isSuccess,
                        Integer errorCode, String nextTypeName) {
        DriveDeviceState deviceState = DriveDeviceState.getInstance();
        boolean isMatchedDeviceId = deviceState.isLocalDevice(deviceId);
        // The reply is dropped only when both checks fail, so replies from the local device are
        // handled even when no request is tracked as running.
        if (!isRunning(deviceId) && !isMatchedDeviceId) {
            // do not handle message anymore.
            return;
        }

        // valueOf throws IllegalArgumentException for an unknown name, and this call sits outside
        // the try, so that error reaches the caller instead of producing the error toast.
        final RemoteConfig.TYPE nextType = RemoteConfig.TYPE.valueOf(nextTypeName);
        RemoteMessageDialogEvent dialogEvent;
        try {
            if (isSuccess) {
                Type type = new TypeToken<RenameResponse>() { }.getType();
                RenameResponse data = (RenameResponse) gson.fromJson(jsonData, type);
                // A reply that parses but lacks required fields is turned into an exception, so it
                // takes the same catch path as malformed JSON.
                if (!data.hasRequiredData()) {
                    throw new IOException("JSON_PARSE_ERROR");
                }

                String directory = data.getDirectory();
                String fromName = data.getObjectName();
                FileInfo fileInfo = data.getFileInfo();
                // The event is posted before the toast text is built, so subscribers still get the
                // change if building the toast fails afterwards; that failure then also shows the
                // 933 toast.
                RemoteChangeFileEvent event = new RemoteChangeFileEvent(nextType, deviceId, directory, fromName,
                                                                        fileInfo);
                EventBus.getDefault()
                        .post(event);
                // The new name comes from the returned FileInfo, while the old name is the object
                // name in the reply; for example "a.txt" and a FileInfo named "b.txt" fill both
                // slots of the message.
                String toName = fileInfo.getObjectName();
                MessageHelper.showToastText(context.getString(R.string.rename_complete_message, fromName, toName));

            } else if (ErrorMessageHelper.isStorageWriteDenied(errorCode)) {
                // A write-denied error goes to a dialog subscriber rather than a toast, and
                // carries the raw error code.
                dialogEvent = new RemoteMessageDialogEvent(nextType, deviceId, errorCode);
                EventBus.getDefault()
                        .post(dialogEvent);
            } else {
                String deviceName = deviceState.getDeviceDisplayName(deviceId);
                String message = ErrorMessageHelper.getRemoteJobErrorMessage(nextType, errorCode, deviceName);
                MessageHelper.showToastText(message);
            }
        } catch (Exception e) {
            BaseLog.d("handleResponseRename> Exception: " + e);

            // The fallback message gets no device name, unlike the plain error branch, which looks
            // the name up.
            String nullDeviceName = null;
            String message = ErrorMessageHelper.getRemoteJobErrorMessage(nextType, 933, nullDeviceName);
            MessageHelper.showToastText(message);
        }
    }

    @WorkerThread
    public void requestRename(String deviceId, String directory, String currentName, String newName) {
        JSONObject json = RemoteMessageHelper.buildRenameRequest(gson, deviceId, directory,
                                                                 currentName, newName);
        // The reply type is not chosen here; execute receives it later as nextTypeName.
        sendMessage(RemoteConfig.TYPE.RENAME_REQUEST, deviceId, json, -1);
    }
}
