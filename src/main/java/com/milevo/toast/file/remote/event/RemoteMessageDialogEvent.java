/*
 * Carries an error code for a message dialog about a remote device.
 */
package com.milevo.toast.file.remote.event;

import com.milevo.toast.file.remote.RemoteConfig;

public class RemoteMessageDialogEvent extends RemoteEvent {
    /**
     * This field hides RemoteEvent's errorCode, which stays null; read it through this type.
     */
    public final Integer errorCode;

    public RemoteMessageDialogEvent(RemoteConfig.TYPE type, String deviceId, Integer errorCode) {
        super(type, deviceId);
        this.errorCode = errorCode;
    }
}
