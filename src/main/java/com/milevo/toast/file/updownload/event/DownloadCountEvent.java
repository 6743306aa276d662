/*
 * Snapshot of download counters. It holds the in-progress count, separate DB fail and cancel
 * counts and a retry flag, on top of the fail, cancel and complete counts kept by
 * UpDownloadCountEvent.
 */
package com.milevo.toast.file.updownload.event;

public class DownloadCountEvent extends UpDownloadCountEvent {
    public final int downloadingCount;
    public final int failDBCount;
    public final int cancelDBCount;
    public final boolean canRetry;

    public DownloadCountEvent(
            int downloadingCount,
            int failCount,
            int cancelCount,
            int completeCount,
            int failDBCount,
            int cancelDBCount,
            boolean canRetry
    ) {
        super(failCount, cancelCount, completeCount);
        this.downloadingCount = downloadingCount;
        this.failDBCount = failDBCount;
        this.cancelDBCount = cancelDBCount;
        this.canRetry = canRetry;
    }

}
