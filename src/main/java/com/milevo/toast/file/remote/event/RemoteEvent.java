/*
 * Base for remote-device events, holding the event type, device id, optional message id, success
 * flag and error code as final public fields.
 */
package com.milevo.toast.file.remote.event;

import com.milevo.toast.file.remote.RemoteConfig;

public abstract class RemoteEvent {
    public final Integer errorCode;
    public final boolean isSuccessful;
    public final String messageId;
    public final RemoteConfig.TYPE type;
    public final String deviceId;

    /**
     * Shorthand for events without a reply context: message id and error code become null and
     * success becomes true.
     */
    public RemoteEvent(RemoteConfig.TYPE type, String deviceId) {
        this(type, deviceId, null, true, null);
    }

    public RemoteEvent(RemoteConfig.TYPE type, String deviceId, String messageId, boolean isSuccessful, Integer errorCode) {
        this.type = type;
        this.deviceId = deviceId;
        this.messageId = messageId;
        this.isSuccessful = isSuccessful;
        this.errorCode = errorCode;
    }
}
