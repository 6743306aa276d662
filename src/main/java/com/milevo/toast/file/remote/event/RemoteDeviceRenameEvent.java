/*
 * Reports a new display name for a remote device, built on the two-argument RemoteEvent
 * constructor.
 */
package com.milevo.toast.file.remote.event;

import com.milevo.toast.file.remote.RemoteConfig;

public class RemoteDeviceRenameEvent extends RemoteEvent {
    /**
     * This field repeats the base deviceId; both are set from the same constructor argument.
     */
    public final String deviceId;
    public final String deviceName;

    public RemoteDeviceRenameEvent(RemoteConfig.TYPE type, String deviceId, String deviceName) {
        super(type, deviceId);
        this.deviceId = deviceId;
        this.deviceName = deviceName;
    }
}
