/*
 * Immutable carrier pairing a progress ratio with the object id it belongs to.
 */
package com.milevo.toast.file.updownload.event;

public class CacheDownloadProgressEvent {
    public final float ratio;
    public final String objectId;

    public CacheDownloadProgressEvent(float ratio, String objectId) {
        this.ratio = ratio;
        this.objectId = objectId;
    }
}
