/*
 * Reports a folder-creation result on a remote device. It passes message id, success and error
 * code through to RemoteEvent and carries the folder's FileInfo.
 */
package com.milevo.toast.file.remote.event;

import com.milevo.toast.file.remote.RemoteConfig;
import com.milevo.toast.file.remote.model.FileInfo;

public class RemoteMakeFolderEvent extends RemoteEvent {
    public final FileInfo fileInfo;

    public RemoteMakeFolderEvent(RemoteConfig.TYPE type, String deviceId, String messageId, boolean isSuccessful, Integer errorCode, FileInfo fileInfo) {
        super(type, deviceId, messageId, isSuccessful, errorCode);
        this.fileInfo = fileInfo;
    }
}
