/*
 * Handles a last-request-info reply by reading the "messageType" field inside its payload JSON.
 * Only when that field names DELETE_FILE_REQUEST does it show the string resource about a local
 * file deleted from remote, through MessageHelper; any other value does nothing.
 */
package com.milevo.toast.file.remote.request;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.google.gson.Gson;
import com.milevo.toast.file.R;
import com.milevo.toast.file.remote.RemoteConfig;
import com.milevo.toast.file.view.MessageHelper;
import com.pridalio.android.toastappbase.log.BaseLog;

import org.json.JSONObject;

public class LastRequestHandler extends RemoteNotifier {
    public LastRequestHandler(@NonNull RemoteRequestManager requestManager, @NonNull Gson gson) {
        super(requestManager, gson);
    }

    @WorkerThread
    @Override
    public void execute(@Nullable final String deviceId, @NonNull final String messageId, @Nullable final String payload, boolean isSuccessful, @Nullable Integer errorCode, @NonNull String messageType) {
        // A payload that is not valid JSON or that lacks "messageType" makes the parse throw. The
        // catch below only logs it, so no toast appears.
        try {
            final JSONObject jsonObject = new JSONObject(payload);
            String lastRequestMessageType = jsonObject.getString("messageType");
            if (lastRequestMessageType.equals(RemoteConfig.TYPE.DELETE_FILE_REQUEST.name())) {
                final int toastRes = R.string.delete_local_file_from_remote;
                MessageHelper.showToastRes(toastRes);
            }
        } catch (Exception e) {
            BaseLog.d("handleResponseLastRequest> Exception: " + e);
        }
    }
}
