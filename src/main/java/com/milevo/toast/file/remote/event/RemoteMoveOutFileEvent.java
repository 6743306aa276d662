/*
 * Reports a file moved out on a remote device, carrying both the FileInfoForAction for the removed
 * entry and a FileInfo. The base constructor sets success true.
 */
package com.milevo.toast.file.remote.event;

import com.milevo.toast.file.remote.RemoteConfig;
import com.milevo.toast.file.remote.model.FileInfo;
import com.milevo.toast.file.remote.model.file.FileInfoForAction;

public class RemoteMoveOutFileEvent extends RemoteEvent {
    public final FileInfo fileInfo;
    public final FileInfoForAction deletedFileInfo;

    public RemoteMoveOutFileEvent(RemoteConfig.TYPE type, String deviceId, FileInfoForAction deletedFileInfo, FileInfo fileInfo) {
        super(type, deviceId);
        this.deletedFileInfo = deletedFileInfo;
        this.fileInfo = fileInfo;
    }
}
