/*
 * Sends a request to extract archives into a target location and handles the reply through the
 * inherited remote notifier machinery. The request side packs the requester, the extracting
 * device, the source URLs and the target URL into a JSON message sent under the current device id.
 * The reply side ignores devices that are neither running nor local, parses the response, and then
 * picks one of four outcomes: a new-file event with a success toast, a password dialog event, a
 * storage permission dialog event, or an error toast.
 */
package com.milevo.toast.file.remote.archive;

import androidx.annotation.WorkerThread;

import com.google.gson.Gson;
import com.milevo.toast.file.R;
import com.milevo.toast.file.application.AppSession;
import com.milevo.toast.file.network.DriveDeviceState;
import com.milevo.toast.file.network.error.ErrorMessageHelper;
import com.milevo.toast.file.remote.RemoteConfig;
import com.milevo.toast.file.remote.RemoteMessageHelper;
import com.milevo.toast.file.remote.event.RemoteAddFileEvent;
import com.milevo.toast.file.remote.event.RemoteMessageDialogEvent;
import com.milevo.toast.file.remote.event.compress.RemotePasswordRequiredDialogEvent;
import com.milevo.toast.file.remote.model.FileInfo;
import com.milevo.toast.file.remote.model.compress.ExtractRequest;
import com.milevo.toast.file.remote.model.compress.ExtractResponse;
import com.milevo.toast.file.remote.request.RemoteNotifier;
import com.milevo.toast.file.remote.request.RemoteRequestManager;
import com.milevo.toast.file.view.MessageHelper;
import com.pridalio.android.toastappbase.log.BaseLog;

import java.lang.reflect.Type;
import java.util.List;

import com.google.gson.reflect.TypeToken;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class ExtractFileHandler extends RemoteNotifier {

    public ExtractFileHandler(RemoteRequestManager remoteRequestManager, Gson gson) {
        super(remoteRequestManager, gson);
    }
    /**
     * Runs off the main thread. The current device id is the sender, while requesterUuid and
     * extractDrivingDeviceUuid travel inside the request body; the count passed to sendMessage is
     * always 1, however many source URLs there are.
     */
    @WorkerThread
    public void requestExtract(String requesterUuid, String extractDrivingDeviceUuid,
            List<String> sourceUrlList, String targetUrl) {
        final RemoteConfig.TYPE type = RemoteConfig.TYPE.EXTRACT_FILE_REQUEST;
        String drivingDeviceUuid = AppSession.getCurrentDeviceId();
        ExtractRequest extractRequest = ExtractRequest.create(
                requesterUuid, extractDrivingDeviceUuid, sourceUrlList, targetUrl);
        JSONObject extractAsJson = RemoteMessageHelper.buildRequest(
                gson, drivingDeviceUuid, type, extractRequest, ExtractRequest.class);

        sendMessage(type, drivingDeviceUuid, extractAsJson, 1);
    }

    @WorkerThread
    @Override
    public void execute(String ignoredRemoteDeviceUuid, String ignoredMessageType, String message,
            boolean successful, Integer errorCode, String typeString) {
        // Replies from a device that is neither running nor local are dropped without any message.
        boolean isLocal = DriveDeviceState.getInstance().isLocalDevice(ignoredRemoteDeviceUuid);
        if (!isRunning(ignoredRemoteDeviceUuid) && !isLocal) {
            return;
        }

        // An unknown type name throws here, outside the try, so it does not produce the 933 toast.
        RemoteConfig.TYPE type = RemoteConfig.TYPE.valueOf(typeString);

        try {
            // The response is parsed before checking success because the password branch needs the
            // extract request carried back in it; a malformed message therefore ends in the catch
            // even on failure.
            Type dummyType = new TypeToken<ExtractResponse>(){}.getType();
            ExtractResponse response = gson.fromJson(message, dummyType);

            if (successful) {
                FileInfo resultFile = response.getFileInfo();
                EventBus.getDefault().post(new RemoteAddFileEvent(type, ignoredRemoteDeviceUuid, resultFile, true));

                String resultMessage = context.getString(R.string.extract_success_message, resultFile.getObjectName());
                MessageHelper.showToastText(resultMessage);

            } else if ((errorCode == 3000)
                    || (errorCode == 3001)) {
                // Only code 3000 adds the invalid-password toast; both 3000 and 3001 then post the
                // password dialog event.
                if (errorCode == 3000) {
                    MessageHelper.showToastText(context.getString(R.string.label_invalid_password));
                }

                // The event carries the extract request taken from the response together with the
                // error code.
                EventBus.getDefault().post(
                        new RemotePasswordRequiredDialogEvent(type, ignoredRemoteDeviceUuid, errorCode, response.getExtractRequest()));

            } else if (ErrorMessageHelper.isStorageWriteDenied(errorCode)) {
                // Storage-write-denied codes become a dialog event rather than a toast.
                EventBus.getDefault().post(
                        new RemoteMessageDialogEvent(type, ignoredRemoteDeviceUuid, errorCode));
            } else {
                // Unlike the compress handler, this path names this device rather than the remote
                // one and builds the text with getErrorMessageFromCode.
                String deviceName = DriveDeviceState.getInstance().getMyDeviceName();
                String errorMessage = ErrorMessageHelper.getErrorMessageFromCode(context, errorCode, deviceName);
                MessageHelper.showToastText(errorMessage);
            }
        } catch (Throwable t) {
            // Any Throwable, including a null file info in a successful reply, ends in the fixed
            // 933 job error toast.
            BaseLog.d("handleResponseExtract> Exception: " + t);

            String errorMessage = ErrorMessageHelper.getRemoteJobErrorMessage(type, 933, null);
            MessageHelper.showToastText(errorMessage);
        }
    }
}
