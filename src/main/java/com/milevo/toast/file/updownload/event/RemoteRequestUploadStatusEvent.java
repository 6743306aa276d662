/*
 * Names one file that a remote device was asked to upload, by device id, message id, directory and
 * file name.
 */
package com.milevo.toast.file.updownload.event;

public class RemoteRequestUploadStatusEvent {
    public final String deviceId;
    public final String messageId;
    public final String directory;
    public final String fileName;

    public RemoteRequestUploadStatusEvent(String deviceId, String messageId, String directory, String fileName) {
        this.deviceId = deviceId;
        this.messageId = messageId;
        this.directory = directory;
        this.fileName = fileName;
    }

}
