/*
 * Reports a change to a remote upload device. The no-argument form has a null device id and
 * isRemoved false.
 */
package com.milevo.toast.file.updownload.event.remote;

public class RemoteUploadDeviceUpdateEvent {

    public final String deviceId;
    public final boolean isRemoved;

    public RemoteUploadDeviceUpdateEvent() {
        this.deviceId = null;
        this.isRemoved = false;
    }

    public RemoteUploadDeviceUpdateEvent(String deviceId, boolean isRemoved) {
        this.deviceId = deviceId;
        this.isRemoved = isRemoved;
    }
}
