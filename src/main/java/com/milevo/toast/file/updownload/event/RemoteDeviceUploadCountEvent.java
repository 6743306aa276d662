/*
 * Upload counters for one remote device at a given timestamp. The uploading count and the DB fail
 * and cancel counts sit beside the fail, cancel and complete counts inherited from
 * UpDownloadCountEvent.
 */
package com.milevo.toast.file.updownload.event;

public class RemoteDeviceUploadCountEvent extends UpDownloadCountEvent {
    public final String deviceId;
    public final long timestamp;
    public final int uploadingCount;
    public final int failDBCount;
    public final int cancelDBCount;

    public RemoteDeviceUploadCountEvent(
            String deviceId,
            long timestamp,
            int uploadingCount,
            int failCount,
            int cancelCount,
            int completeCount,
            int failDBCount,
            int cancelDBCount
    ) {
        // The base class's toString prints only these three counters.
        super(failCount, cancelCount, completeCount);
        this.deviceId = deviceId;
        this.timestamp = timestamp;
        this.uploadingCount = uploadingCount;
        this.failDBCount = failDBCount;
        this.cancelDBCount = cancelDBCount;
    }
}
