/*
 * Remote upload counters: only an uploading count is added to the fail, cancel and complete counts
 * of UpDownloadCountEvent.
 */
package com.milevo.toast.file.updownload.event;

public class RemoteUploadCountEvent extends UpDownloadCountEvent {
    public final int uploadingCount;

    public RemoteUploadCountEvent(
            int uploadingCount,
            int failCount,
            int cancelCount,
            int completeCount
    ) {
        super(failCount, cancelCount, completeCount);
        this.uploadingCount = uploadingCount;
    }
}
