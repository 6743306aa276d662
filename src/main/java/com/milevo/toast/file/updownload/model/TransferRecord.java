/*
 * Byte-progress view of DeviceEntity, DeviceRecord and RemoteUploadDevice; keys are read-only
 * through it.
 */
package com.milevo.toast.file.updownload.model;

public interface TransferRecord {
    void setReady(boolean ready);

    long getBytesRead();

    boolean isReady();

    long getTotalBytes();

    void setBytesRead(long bytesRead);

    String getKey();

    void setTotalBytes(long totalBytes);
}
