package com.milevo.toast.file.updownload.model;

import io.realm.RealmObject;

/**
 * Minimal transfer record holding a key, bytes read, total bytes and a ready flag. Each accessor
 * forwards to one short-named method that touches one field. It has the same shape as
 * DeviceRecord.
 */
public class DeviceEntity extends RealmObject implements TransferRecord {

    private String deviceId;
    private long bytesRead;
    private long totalBytes;
    private boolean ready;

    public DeviceEntity() {
    }

    @Override
    public void setReady(boolean ready) {
        K(ready);
    }

    @Override
    public long getBytesRead() {
        return y();
    }

    @Override
    public boolean isReady() {
        return A();
    }

    @Override
    public long getTotalBytes() {
        return M();
    }

    @Override
    public void setBytesRead(long bytesRead) {
        I(bytesRead);
    }

    @Override
    public String getKey() {
        return d();
    }

    @Override
    public void setTotalBytes(long totalBytes) {
        O(totalBytes);
    }

    /**
     * setKey is not part of TransferRecord, so code holding only the interface cannot change the
     * key.
     */
    public void setKey(String key) {
        c(key);
    }

    public boolean A() {
        return ready;
    }

    public void I(long bytesRead) {
        this.bytesRead = bytesRead;
    }

    public void K(boolean ready) {
        this.ready = ready;
    }

    public long M() {
        return totalBytes;
    }

    public void O(long totalBytes) {
        this.totalBytes = totalBytes;
    }

    public void c(String key) {
        this.deviceId = key;
    }

    public String d() {
        return deviceId;
    }

    public long y() {
        return bytesRead;
    }
}
