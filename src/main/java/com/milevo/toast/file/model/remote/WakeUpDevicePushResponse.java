/*
 * Gson fills deviceName from the JSON key of the same name and leaves it null when the key is
 * absent.
 */
package com.milevo.toast.file.model.remote;

import com.google.gson.annotations.SerializedName;

/**
 * Answer to a WAKE_UP push sent to a remote device, parsed from JSON: names the device the push went to.
 */
public class WakeUpDevicePushResponse {
    /**
     * The JSON key is fixed here, so renaming the Java field does not change what is parsed.
     */
    @SerializedName("deviceName")
    private String deviceName;

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }
}
