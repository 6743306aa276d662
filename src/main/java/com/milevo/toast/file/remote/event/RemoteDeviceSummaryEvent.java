/*
 * Reports the outcome of a device summary request. One constructor carries a parsed
 * DeviceSummaryResponse and the other a NetworkResponseError; whichever payload is not passed is
 * set to null. A listener can check which payload is non-null to tell the two paths apart.
 */
package com.milevo.toast.file.remote.event;

import com.milevo.toast.file.network.NetworkResponseError;
import com.milevo.toast.file.remote.RemoteConfig;
import com.milevo.toast.file.remote.model.filelist.DeviceSummaryResponse;

public class RemoteDeviceSummaryEvent extends RemoteEvent {
    /**
     * These two fields are declared again here. The RemoteEvent copies stay true and null from the
     * two-argument super call, so read them through this type to get the values passed in.
     */
    public final boolean isSuccessful;
    public final Integer errorCode;
    public final DeviceSummaryResponse deviceSummaryResponse;
    public final NetworkResponseError networkResponseError;

    public RemoteDeviceSummaryEvent(RemoteConfig.TYPE type, String deviceId, boolean isSuccessful, Integer errorCode, DeviceSummaryResponse deviceSummaryResponse) {
        super(type, deviceId);
        this.isSuccessful = isSuccessful;
        this.errorCode = errorCode;
        this.deviceSummaryResponse = deviceSummaryResponse;
        this.networkResponseError = null;
    }

    public RemoteDeviceSummaryEvent(RemoteConfig.TYPE type, String deviceId, boolean isSuccessful, Integer errorCode, NetworkResponseError networkResponseError) {
        super(type, deviceId);
        this.isSuccessful = isSuccessful;
        this.errorCode = errorCode;
        this.deviceSummaryResponse = null;
        this.networkResponseError = networkResponseError;
    }
}
