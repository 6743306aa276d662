/*
 * Sends a request to compress a list of files on a driving device and handles the reply that comes
 * back through the shared remote notifier machinery. The request side builds a JSON message with
 * the current device as requester and hands it to the inherited sendMessage. The reply side first
 * drops replies for devices that are neither running nor local. It then either posts a
 * RemoteAddFileEvent and a success toast for the resulting archive, or reports the failure as a
 * permission dialog event or an error toast.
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
import com.milevo.toast.file.remote.model.FileInfo;
import com.milevo.toast.file.remote.model.compress.CompressRequest;
import com.milevo.toast.file.remote.model.compress.CompressResponse;
import com.milevo.toast.file.remote.request.RemoteNotifier;
import com.milevo.toast.file.remote.request.RemoteRequestManager;
import com.milevo.toast.file.view.MessageHelper;
import com.pridalio.android.toastappbase.log.BaseLog;

import java.lang.reflect.Type;
import java.util.List;

import com.google.gson.reflect.TypeToken;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class CompressFileHandler extends RemoteNotifier {

    public CompressFileHandler(RemoteRequestManager remoteRequestManager, Gson gson) {
        super(remoteRequestManager, gson);
    }

    /**
     * Runs off the main thread. The request carries the driving device and the file list, is sent
     * under this device's own id, and passes the number of files as the count.
     */
    @WorkerThread
    public void requestCompress(String drivingDeviceUuid, List<FileInfo> fileInfoList) {
        final RemoteConfig.TYPE type = RemoteConfig.TYPE.COMPRESS_FILE_REQUEST;
        String requesterUuid = AppSession.getCurrentDeviceId();
        CompressRequest compressRequest = CompressRequest.create(drivingDeviceUuid, fileInfoList);
        JSONObject compressAsJson = RemoteMessageHelper.buildRequest(
                gson, requesterUuid, type, compressRequest, CompressRequest.class);

        sendMessage(type, requesterUuid, compressAsJson, fileInfoList.size());
    }

    @WorkerThread
    @Override
    public void execute(String ignoredRemoteDeviceUuid, String ignoredMessageType, String message,
            boolean successful, Integer errorCode, String typeString) {
        // A reply is handled only when isRunning reports true for the sender or the sender is the
        // local device; otherwise it is silently ignored.
        boolean isLocal = DriveDeviceState.getInstance().isLocalDevice(ignoredRemoteDeviceUuid);
        if (!isRunning(ignoredRemoteDeviceUuid) && !isLocal) {
            return;
        }

        // valueOf sits outside the try, so an unrecognised type name throws
        // IllegalArgumentException out of execute rather than reaching the catch below.
        RemoteConfig.TYPE type = RemoteConfig.TYPE.valueOf(typeString);

        try {
            if (successful) {
                // The anonymous TypeToken subclass captures CompressResponse as the target type
                // for Gson.
                Type dummyType = new TypeToken<CompressResponse>(){}.getType();
                CompressResponse response = gson.fromJson(message, dummyType);
                FileInfo resultFile = response.getFileInfo();

                // The archive's FileInfo is posted before the toast, so listeners see the new file
                // even if building the message fails afterwards.
                EventBus.getDefault().post(new RemoteAddFileEvent(type, ignoredRemoteDeviceUuid, resultFile, true));

                String resultMessage = context.getString(R.string.compress_success_message, resultFile.getObjectName());
                MessageHelper.showToastText(resultMessage);

            } else if (ErrorMessageHelper.isStorageWriteDenied(errorCode)) {
                // A storage-write-denied code is shown as a dialog event instead of a toast.
                EventBus.getDefault().post(
                        new RemoteMessageDialogEvent(type, ignoredRemoteDeviceUuid, errorCode));
            } else {
                // Other failures name the remote device by its display name in the job error
                // message.
                String deviceName = DriveDeviceState.getInstance().getDeviceDisplayName(ignoredRemoteDeviceUuid);
                String errorMessage = ErrorMessageHelper.getRemoteJobErrorMessage(type, errorCode, deviceName);
                MessageHelper.showToastText(errorMessage);
            }
        } catch (Throwable t) {
            // Catching Throwable also covers a null response or file info from an empty or
            // malformed message; each such case ends in the fixed 933 job error toast without a
            // device name.
            BaseLog.d("handleResponseCompress> Exception: " + t);

            String errorMessage = ErrorMessageHelper.getRemoteJobErrorMessage(type, 933, null);
            MessageHelper.showToastText(errorMessage);
        }
    }
}
