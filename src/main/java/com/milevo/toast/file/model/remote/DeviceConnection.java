package com.milevo.toast.file.model.remote;

import com.google.gson.annotations.SerializedName;

/**
 * Connection state of a device, parsed from JSON.
 */
public class DeviceConnection {
    /**
     * Not Parcelable and only built from JSON. When a key is absent, Gson leaves deviceId null and
     * isConnected false.
     */
    @SerializedName("deviceId")
    private String deviceId;

    @SerializedName("isConnected")
    private boolean isConnected;

    /**
     * Get device id.
     *
     * @return Device id.
     */
    public String getDeviceId() {
        return deviceId;
    }

    /**
     * Check Device Connection.
     *
     * @return Device Connection Status
     */
    public boolean isConnected() {
        return isConnected;
    }

    /**
     * Set device id
     *
     * @param deviceId Device Id
     */
    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    /**
     * Set Device Connection
     *
     * @param connected Device Connection Status
     */
    public void setConnected(boolean connected) {
        isConnected = connected;
    }
}
