/*
 * Carries a cache download outcome for one object id: a success flag, an error code and a message.
 */
package com.milevo.toast.file.updownload.event;

import com.milevo.toast.file.model.Message;

public class CacheDownloadResultEvent {
    public final String objectId;
    public final boolean isSuccessful;
    public final int errorCode;
    /**
     * This field is not final, so holders can replace the message after construction.
     */
    public Message message;

    public CacheDownloadResultEvent(String objectId, boolean isSuccessful, int errorCode, Message message) {
        this.objectId = objectId;
        this.isSuccessful = isSuccessful;
        this.errorCode = errorCode;
        this.message = message;
    }
}
