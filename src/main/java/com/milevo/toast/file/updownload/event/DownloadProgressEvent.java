/*
 * Reports download progress for one file of a message, identified by message id, directory and
 * file name, with a timestamp and a completion ratio.
 */
package com.milevo.toast.file.updownload.event;

public class DownloadProgressEvent {
    public final String messageId;
    public final String directory;
    public final String fileName;
    public final long timestamp;
    public final float ratio;

    public DownloadProgressEvent(String messageId, String directory, String fileName, long timestamp, float ratio) {
        this.messageId = messageId;
        this.directory = directory;
        this.fileName = fileName;
        this.timestamp = timestamp;
        this.ratio = ratio;
    }
}
