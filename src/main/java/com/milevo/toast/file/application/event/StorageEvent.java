/*
 * Carries a storage broadcast to EventBus subscribers as a typed event paired with the path it
 * concerns. The constructor converts the Intent action string into a Type through getEventType.
 */
package com.milevo.toast.file.application.event;

import android.content.Intent;

public class StorageEvent {
    public enum Type {
        MOUNTED,
        UNMOUNTED,
        REMOVED,
        BAD_REMOVAL,
        EJECT,
        SCANNING_STARTED,
        SCANNING_FINISHED
    }

    public final Type eventType;
    public final String eventPath;

    public StorageEvent(String action, String eventPath) {
        eventType = getEventType(action);
        this.eventPath = eventPath;
    }

    /**
     * Any action not listed throws a RuntimeException, and a null action throws
     * NullPointerException from the String switch, so callers must pass one of these seven media
     * actions.
     */
    public static Type getEventType(String action) {
        switch (action) {
            case Intent.ACTION_MEDIA_EJECT:
                return Type.EJECT;
            case Intent.ACTION_MEDIA_REMOVED:
                return Type.REMOVED;
            case Intent.ACTION_MEDIA_MOUNTED:
                return Type.MOUNTED;
            case Intent.ACTION_MEDIA_BAD_REMOVAL:
                return Type.BAD_REMOVAL;
            case Intent.ACTION_MEDIA_SCANNER_STARTED:
                return Type.SCANNING_STARTED;
            case Intent.ACTION_MEDIA_SCANNER_FINISHED:
                return Type.SCANNING_FINISHED;
            case Intent.ACTION_MEDIA_UNMOUNTED:
                return Type.UNMOUNTED;
        }
        throw new RuntimeException("[" + action + "] is not sdcard action.");
    }
}
