/*
 * Reports a storage mount on a remote device with its FileInfo. RemoteEvent holds the type and
 * device id and sets success true.
 */
package com.milevo.toast.file.remote.event;

import com.milevo.toast.file.remote.RemoteConfig;
import com.milevo.toast.file.remote.model.FileInfo;

public class RemoteStorageMountEvent extends RemoteEvent {
    public final FileInfo fileInfo;

    public RemoteStorageMountEvent(RemoteConfig.TYPE type, String deviceId, FileInfo fileInfo) {
        super(type, deviceId);
        this.fileInfo = fileInfo;
    }
}
