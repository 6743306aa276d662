/*
 * Upload progress ratio for one message file, identified either by directory and file name or by a
 * uri. The constructor used decides which form is set and which is left null.
 */
package com.milevo.toast.file.updownload.event;

public class UploadProgressEvent {
    public final String messageId;
    public final String directory;
    public final String fileName;
    public final String uri;
    public final float ratio;

    public UploadProgressEvent(String messageId, String directory, String fileName, float ratio) {
        this.messageId = messageId;
        this.directory = directory;
        this.fileName = fileName;
        this.ratio = ratio;
        this.uri = null;
    }

    public UploadProgressEvent(String messageId, String uri, float ratio) {
        this.messageId = messageId;
        this.directory = null;
        this.fileName = null;
        this.ratio = ratio;
        this.uri = uri;
    }
}
