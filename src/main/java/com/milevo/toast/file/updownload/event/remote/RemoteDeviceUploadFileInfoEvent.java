/*
 * Carries the FileInfo of one file in a remote device upload, with the device id and directory it
 * belongs to.
 */
package com.milevo.toast.file.updownload.event.remote;

import com.milevo.toast.file.remote.model.FileInfo;

public class RemoteDeviceUploadFileInfoEvent {

    public final String deviceId;
    public final String directory;
    public final FileInfo fileInfo;

    public RemoteDeviceUploadFileInfoEvent(String deviceId, String directory, FileInfo fileInfo) {
        this.deviceId = deviceId;
        this.directory = directory;
        this.fileInfo = fileInfo;
    }

}
