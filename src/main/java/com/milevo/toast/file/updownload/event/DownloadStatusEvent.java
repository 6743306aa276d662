/*
 * Identifies one downloaded file of a message by message id, directory and file name, with a
 * timestamp and no progress value.
 */
package com.milevo.toast.file.updownload.event;

public class DownloadStatusEvent {
    public final String messageId;
    public final String directory;
    public final String fileName;
    public final long timestamp;

    public DownloadStatusEvent(String messageId, String directory, String fileName, long timestamp) {
        this.messageId = messageId;
        this.directory = directory;
        this.fileName = fileName;
        this.timestamp = timestamp;
    }
}
