/*
 * Immutable event carrying an event kind plus up to two untyped payloads; receivers must know
 * which payload types each kind uses and cast them.
 */
package com.milevo.toast.file.drive.asyncjob;

public class AsyncJobEvent {

    public enum TYPE {
        DISCARD_FILE_TO_TRASH,
        SYNC,
        IS_SYNC,
        CREATED_OR_SYNC,
        DELETE_DRIVE,
        RECONNECT_DRIVE,
        SYNC_LAST_UPDATE_TIME,
        DELETE,
        RESTORE,
        DELETE_ALL,
        RESTORE_ALL,
        ERROR_TRASHED,
        ERROR_DELETED,
        TRASH_REFRESH,
        MEMBER_WITHDRAWAL,
        DRIVE_RENAME
    }

    public final TYPE type;
    public final Object data;
    public final Object data2;

    /**
     * Single-payload form; data2 is left null, so receivers must not assume a second value.
     */
    public AsyncJobEvent(TYPE type, Object data) {
        this.type = type;
        this.data = data;
        this.data2 = null;
    }

    public AsyncJobEvent(TYPE type, Object data, Object data2) {
        this.type = type;
        this.data = data;
        this.data2 = data2;
    }


}
