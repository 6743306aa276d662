/*
 * Immutable event for a finished move. It holds the client key, the source and destination paths
 * and the success count, all set in the constructor.
 */
package com.milevo.toast.file.socket.event;

public class SocketFileCompleteMoveEvent {

    public final String clientKey;
    public final String sourcePath;
    public final String destPath;
    public final int successCount;

    public SocketFileCompleteMoveEvent(String clientKey, String sourcePath, String destPath, int successCount) {
        this.clientKey = clientKey;
        this.sourcePath = sourcePath;
        this.destPath = destPath;
        this.successCount = successCount;
    }

}
