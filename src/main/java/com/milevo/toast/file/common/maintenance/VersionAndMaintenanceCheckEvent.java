/*
 * Carries the outcome of one version and maintenance check from the service to EventBus
 * subscribers.
 */
package com.milevo.toast.file.common.maintenance;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class VersionAndMaintenanceCheckEvent {

    public final VersionAndMaintenanceCheckService.RESULT_TYPE resultType;

    /**
     * Body of a successful version request, or null when that request threw or was not successful.
     */
    @Nullable
    public final String launchingResponseJSONStr;

    /**
     * Body of a failed server check whose JSON has a "header" key; otherwise null.
     */
    @Nullable
    public final String serverErrorResponseJSONStr;

    public VersionAndMaintenanceCheckEvent(@NonNull VersionAndMaintenanceCheckService.RESULT_TYPE resultType,
                                    @Nullable String launchingResponseJSONStr, @Nullable String serverErrorResponseJSONStr) {
        this.resultType = resultType;
        this.launchingResponseJSONStr = launchingResponseJSONStr;
        this.serverErrorResponseJSONStr = serverErrorResponseJSONStr;
    }
}
