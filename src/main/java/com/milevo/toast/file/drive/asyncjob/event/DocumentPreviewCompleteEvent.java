/*
 * Immutable event reporting, for one object id, whether the document preview finished
 * successfully.
 */
package com.milevo.toast.file.drive.asyncjob.event;

public class DocumentPreviewCompleteEvent {
    public final String objectId;
    public final boolean isSuccessful;

    public DocumentPreviewCompleteEvent(String objectId, boolean isSuccessful) {
        this.objectId = objectId;
        this.isSuccessful = isSuccessful;
    }
}
