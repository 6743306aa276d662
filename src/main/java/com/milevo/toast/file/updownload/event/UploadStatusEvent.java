/*
 * Identifies an uploading message file either by directory and file name or by a uri. Each
 * constructor sets one form and leaves the other null.
 */
package com.milevo.toast.file.updownload.event;

public class UploadStatusEvent {
    public final String messageId;
    public final String directory;
    public final String fileName;
    public final String uri;

    public UploadStatusEvent(String messageId, String directory, String fileName) {
        this.messageId = messageId;
        this.directory = directory;
        this.fileName = fileName;
        this.uri = null;
    }

    public UploadStatusEvent(String messageId, String uri) {
        this.messageId = messageId;
        this.directory = null;
        this.fileName = null;
        this.uri = uri;
    }
}
