/*
 * Has the same captured fields and constructor order as RepositoryUploadStartTask, but run sends
 * through sendDeviceUploadRepositoryStart instead. The class chosen decides which manager message
 * goes out, so the two are not interchangeable.
 */
package com.milevo.toast.file.updownload.remotemessage;

/**
 * Sends the start message of a device upload to a repository from the manager's handler thread.
 */
class RepositoryUploadStartTaskRunner implements Runnable {
    private final RemoteMessageResponseManager manager;
    private final String repositoryId;
    private final String directory;
    private final String objectName;
    private final long size;
    private final int chunkCount;
    private final long priority;
    private final String fileId;
    private final boolean overwrite;
    private final long chunkSize;
    private final String from;
    private final String messageId;

    RepositoryUploadStartTaskRunner(RemoteMessageResponseManager manager, String repositoryId, String directory, String objectName, long size,
                                    int chunkCount, long priority, String fileId, boolean overwrite, long chunkSize, String from, String messageId) {
        this.manager = manager;
        this.repositoryId = repositoryId;
        this.directory = directory;
        this.objectName = objectName;
        this.size = size;
        this.chunkCount = chunkCount;
        this.priority = priority;
        this.fileId = fileId;
        this.overwrite = overwrite;
        this.chunkSize = chunkSize;
        this.from = from;
        this.messageId = messageId;
    }

    @Override
    public void run() {
        // chunkSize comes right after chunkCount and priority comes last before from, as this
        // method's parameters are ordered, not as the constructor's are.
        manager.sendDeviceUploadRepositoryStart(repositoryId, directory, objectName, size, chunkCount, chunkSize, fileId, overwrite, priority, from, messageId);
    }
}
