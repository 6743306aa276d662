/*
 * Captures every argument of a drive upload start in final fields, so the send can be posted as a
 * Runnable and run later with the values fixed at creation.
 */
package com.milevo.toast.file.updownload.remotemessage;

/**
 * Sends the start message of a drive upload from the manager's handler thread.
 */
class DeviceUploadStartTask implements Runnable {
    private final RemoteMessageResponseManager manager;
    private final String directory;
    private final String objectName;
    private final long size;
    private final int chunkCount;
    private final long priority;
    private final boolean overwrite;
    private final long chunkSize;
    private final String from;
    private final String messageId;

    DeviceUploadStartTask(RemoteMessageResponseManager manager, String directory, String objectName, long size,
                          int chunkCount, long priority, boolean overwrite, long chunkSize, String from, String messageId) {
        this.manager = manager;
        this.directory = directory;
        this.objectName = objectName;
        this.size = size;
        this.chunkCount = chunkCount;
        this.priority = priority;
        this.overwrite = overwrite;
        this.chunkSize = chunkSize;
        this.from = from;
        this.messageId = messageId;
    }

    @Override
    public void run() {
        // The manager takes chunkSize before overwrite and priority after it, unlike the
        // constructor; keep the two orders straight when adding or moving parameters.
        manager.sendDriveUploadStart(directory, objectName, size, chunkCount, chunkSize, overwrite, priority, from, messageId);
    }
}
