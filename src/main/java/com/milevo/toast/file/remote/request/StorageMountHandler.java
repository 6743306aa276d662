/*
 * Handles storage mount and unmount messages. It parses the payload into a FileInfo, updates the
 * AppSession selected files, and posts a RemoteStorageMountEvent carrying the type, the sending
 * device and that file info. Any parse or type failure is only logged, and no event is posted.
 */
package com.milevo.toast.file.remote.request;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.milevo.toast.file.application.AppSession;
import com.milevo.toast.file.remote.RemoteConfig;
import com.milevo.toast.file.remote.event.RemoteStorageMountEvent;
import com.milevo.toast.file.remote.model.FileInfo;
import com.pridalio.android.toastappbase.log.BaseLog;

import java.io.IOException;
import java.lang.reflect.Type;

import org.greenrobot.eventbus.EventBus;

public class StorageMountHandler extends RemoteNotifier {
    public StorageMountHandler(@NonNull RemoteRequestManager requestManager, @NonNull Gson gson) {
        super(requestManager, gson);
    }

    @Override
    public void execute(@Nullable final String deviceId, @NonNull final String messageId, @Nullable final String payload, boolean isSuccessful, @Nullable Integer errorCode, @NonNull String messageType) {
        try {
            // messageType has already passed RemoteRequestManager's checks, so valueOf yields
            // STORAGE_MOUNT or STORAGE_UNMOUNT here.
            final RemoteConfig.TYPE type = RemoteConfig.TYPE.valueOf(messageType);
            final Type fileInfoType = new TypeToken<FileInfo>(){}.getType();
            FileInfo fileInfo = gson.fromJson(payload, fileInfoType);
            // An empty payload gives null from Gson; throwing sends it to the log without touching
            // AppSession or posting an event.
            if (fileInfo == null) {
                throw new IOException("JSON_PARSE_ERROR");
            }

            // Unmount adds the file info to AppSession's selected files; any other type, which
            // here is mount, removes it.
            if (type == RemoteConfig.TYPE.STORAGE_UNMOUNT) {
                AppSession.addSelectedFile(fileInfo);
            } else {
                AppSession.removeSelectedFile(fileInfo);
            }

            EventBus.getDefault().post(new RemoteStorageMountEvent(type, deviceId, fileInfo));
        } catch (Exception e) {
            BaseLog.d("handleResponseStorageMount> Exception: " + e);
        }
    }
}
