/*
 * Carries one device's access-permission state as immutable public fields and turns it into a
 * Device model through newDevice. Either constructor fills all seven fields. newDevice then copies
 * them into a fresh Device, adding a connection flag that the event itself does not hold.
 */
package com.milevo.toast.file.remote.event;

import com.milevo.toast.file.remote.model.Device;

public class RemoteAccessPermissionEvent {
    public final long createdTimestamp;
    public final String deviceId;
    public final String deviceName;
    public final boolean isAccessible;
    public final String modelName;
    public final long modifiedTimestamp;
    public final String osType;

    /**
     * Every field gets a non-null default here (empty strings, zero timestamps, false), so
     * newDevice called on such an instance copies no nulls.
     */
    public RemoteAccessPermissionEvent() {
        this.createdTimestamp = 0L;
        this.deviceId = "";
        this.deviceName = "";
        this.isAccessible = false;
        this.modelName = "";
        this.modifiedTimestamp = 0L;
        this.osType = "";
    }

    public Device newDevice() {
        Device localDevice = new Device();
        localDevice.setCreatedTimestamp(this.createdTimestamp);
        localDevice.setDeviceId(this.deviceId);
        localDevice.setDeviceName(this.deviceName);
        localDevice.setIsAccessible(this.isAccessible);
        // The event has no connection field, so every Device built here is marked connected,
        // whatever the other values are.
        localDevice.setIsConnected(true);
        localDevice.setModelName(this.modelName);
        localDevice.setModifiedTimestamp(this.modifiedTimestamp);
        localDevice.setOsType(this.osType);
        return localDevice;
    }

    public RemoteAccessPermissionEvent(long createdTimestamp, String deviceId, String deviceName, boolean isAccessible, String modelName, long modifiedTimestamp, String osType) {
        this.createdTimestamp = createdTimestamp;
        this.deviceId = deviceId;
        this.deviceName = deviceName;
        this.isAccessible = isAccessible;
        this.modelName = modelName;
        this.modifiedTimestamp = modifiedTimestamp;
        this.osType = osType;
    }
}
