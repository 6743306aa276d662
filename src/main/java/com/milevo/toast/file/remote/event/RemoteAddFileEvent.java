/*
 * Reports a file added on a remote device, with the new file's info and a scroll-to-top flag.
 * RemoteEvent holds the type and device id, with success set to true.
 */
package com.milevo.toast.file.remote.event;

import com.milevo.toast.file.remote.RemoteConfig;
import com.milevo.toast.file.remote.model.FileInfo;

public class RemoteAddFileEvent extends RemoteEvent {
    public final FileInfo fileInfo;
    public final boolean shouldScrollToTop;

    public RemoteAddFileEvent(RemoteConfig.TYPE type, String deviceId, FileInfo fileInfo, boolean shouldScrollToTop) {
        super(type, deviceId);
        this.fileInfo = fileInfo;
        this.shouldScrollToTop = shouldScrollToTop;
    }
}
