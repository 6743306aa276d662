/*
 * Wraps a single NetworkResponseError in a final public field so it can be passed along as one
 * event value.
 */
package com.milevo.toast.file.network.error;

import com.milevo.toast.file.network.NetworkResponseError;

public class ServerMaintenanceEvent {
    public final NetworkResponseError networkResponseError;

    public ServerMaintenanceEvent(final NetworkResponseError networkResponseError) {
        this.networkResponseError = networkResponseError;
    }

}
