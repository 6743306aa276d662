/*
 * Holds a status string for one device id, outside the RemoteEvent hierarchy. The no-argument
 * constructor sets both fields to empty strings.
 */
package com.milevo.toast.file.remote.event;

public class RemoteConnectionStatusEvent {
    public final String deviceId;
    public final String status;

    public RemoteConnectionStatusEvent() {
        this.status = "";
        this.deviceId = "";
    }

    public RemoteConnectionStatusEvent(String status, String deviceId) {
        this.status = status;
        this.deviceId = deviceId;
    }
}
