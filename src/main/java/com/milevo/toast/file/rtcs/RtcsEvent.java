/*
 * An immutable event that pairs a TYPE tag with a message string. Both public final fields are set
 * once in the constructor, and neither is null-checked.
 */
package com.milevo.toast.file.rtcs;

public class RtcsEvent {
    public final TYPE type;
    public final String message;

    public RtcsEvent(TYPE type, String message) {
        this.type = type;
        this.message = message;
    }

    /**
     * Constants keep their declared order, so reordering them changes ordinal().
     */
    public enum TYPE {
        CONNECTION,
        RUNNING_MESSAGE,
        COMPLETE_MESSAGE,
        INIT_SYNC_MESSAGE,
        DRIVE_REGISTRATION_INFO_MESSAGE,
        REMOTE_CONTROL_MESSAGE,
        DEVICE_SUBSCRIPTION_MESSAGE,
        DEVICE_REGISTRATION_INFO_MESSAGE,
        LOCAL_CONTROL_MESSAGE,
        DRIVE_RECONNECT_MESSAGE,
        VIDEO_ENCODE_RESULT_MESSAGE,
        DOCUMENT_PREVIEW_COMPLETE_MESSAGE,
    }
}
