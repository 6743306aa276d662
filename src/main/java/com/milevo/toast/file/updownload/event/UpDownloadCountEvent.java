/*
 * Abstract base holding the fail, cancel and complete counters that the count events share.
 */
package com.milevo.toast.file.updownload.event;

public abstract class UpDownloadCountEvent {
    public final int failCount;
    public final int cancelCount;
    public final int completeCount;

    public UpDownloadCountEvent(int failCount, int cancelCount, int completeCount) {
        this.failCount = failCount;
        this.cancelCount = cancelCount;
        this.completeCount = completeCount;
    }

    /**
     * Subclass fields are left out, so the output looks like complete = 3, fail = 1, cancel = 0.
     */
    @Override
    public String toString() {
        return "complete = " + completeCount + ", fail = " + failCount + ", cancel = " + cancelCount;
    }
}
