package com.milevo.toast.file.socket;

/**
 * Socket transport progress listener
 */
public interface UpDownloadProgressListener {
    /**
     * A listener callback method when transfer progress changed
     */
    void onProgressChanged(long transferredBytes, long totalBytes);
}
