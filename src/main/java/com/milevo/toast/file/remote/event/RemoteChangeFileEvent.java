/*
 * Reports a changed file on a remote device by directory and object name, plus the updated
 * FileInfo. The base fields take success true and a null error code.
 */
package com.milevo.toast.file.remote.event;

import com.milevo.toast.file.remote.RemoteConfig;
import com.milevo.toast.file.remote.model.FileInfo;

public class RemoteChangeFileEvent extends RemoteEvent {
    public final String directory;
    public final FileInfo fileInfo;
    public final String objectName;

    public RemoteChangeFileEvent(RemoteConfig.TYPE type, String deviceId, String directory, String objectName, FileInfo fileInfo) {
        super(type, deviceId);
        this.directory = directory;
        this.objectName = objectName;
        this.fileInfo = fileInfo;
    }
}
