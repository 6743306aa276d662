/*
 * Signals that extraction on a remote device needs a password dialog, carrying the error code and
 * the ExtractRequest involved.
 */
package com.milevo.toast.file.remote.event.compress;

import com.milevo.toast.file.remote.RemoteConfig;
import com.milevo.toast.file.remote.event.RemoteEvent;
import com.milevo.toast.file.remote.model.compress.ExtractRequest;

public class RemotePasswordRequiredDialogEvent extends RemoteEvent {
    /**
     * This field hides RemoteEvent's errorCode, which stays null from the two-argument super call,
     * so read the code through this type.
     */
    public final Integer errorCode;
    public final ExtractRequest extractRequest;

    public RemotePasswordRequiredDialogEvent(RemoteConfig.TYPE type, String deviceId, Integer errorCode, ExtractRequest extractRequest) {
        super(type, deviceId);
        this.errorCode = errorCode;
        this.extractRequest = extractRequest;
    }
}
