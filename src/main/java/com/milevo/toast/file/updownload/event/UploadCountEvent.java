/*
 * Snapshot of upload counters. It holds the uploading count, DB fail and cancel counts and a retry
 * flag, on top of the fail, cancel and complete counts from UpDownloadCountEvent.
 */
package com.milevo.toast.file.updownload.event;

public class UploadCountEvent extends UpDownloadCountEvent {
    public final int uploadingCount;
    public final int failDBCount;
    public final int cancelDBCount;
    public final boolean canRetry;

    public UploadCountEvent(
            int uploadingCount,
            int failCount,
            int cancelCount,
            int completeCount,
            int failDBCount,
            int cancelDBCount,
            boolean canRetry
    ) {
        super(failCount, cancelCount, completeCount);
        this.uploadingCount = uploadingCount;
        this.failDBCount = failDBCount;
        this.cancelDBCount = cancelDBCount;
        this.canRetry = canRetry;
    }
}
