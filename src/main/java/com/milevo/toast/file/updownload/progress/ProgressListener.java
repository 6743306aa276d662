/*
 * Callback that receives written and total byte counts along with a chunk size.
 */
package com.milevo.toast.file.updownload.progress;

public interface ProgressListener {
    void onProgress(long writtenBytes, long totalBytes, long chunkSize);
}
