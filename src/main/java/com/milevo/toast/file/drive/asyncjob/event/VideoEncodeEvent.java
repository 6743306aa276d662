/*
 * Immutable event pairing the requesting object id with the encode result as a string.
 */
package com.milevo.toast.file.drive.asyncjob.event;

public class VideoEncodeEvent {
    public final String requestObjectId;
    public final String encodeResult;

    public VideoEncodeEvent(String requestObjectId, String encodeResult) {
        this.requestObjectId = requestObjectId;
        this.encodeResult = encodeResult;
    }
}
