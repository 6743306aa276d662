/*
 * Reports a failed remote up/download request as a device id plus an error code.
 */
package com.milevo.toast.file.updownload.event.remote;

public class RemoteUpDownloadRequestFailEvent {

    public final String deviceId;
    public final int errorCode;

    public RemoteUpDownloadRequestFailEvent(String deviceId, int errorCode) {
        this.deviceId = deviceId;
        this.errorCode = errorCode;
    }
}
