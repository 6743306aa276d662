/*
 * Pairs a device id with an integer version; it is not a RemoteEvent and has no type or success
 * fields.
 */
package com.milevo.toast.file.remote.event;

public class RemoteVersionUpdateEvent {
    public final String deviceId;
    public final int version;

    public RemoteVersionUpdateEvent(String deviceId, int version) {
        this.deviceId = deviceId;
        this.version = version;
    }
}
