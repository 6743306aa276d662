/*
 * Holds the per-key byte counters that TransferRecord exposes; callers read or write them through
 * that interface, while the key itself can only be set through the concrete class. Nothing ties
 * the fields together: bytesRead may exceed totalBytes, and ready is set independently of either
 * count.
 */
package com.milevo.toast.file.updownload.model;

import io.realm.RealmObject;

/**
 * Minimal transfer record holding a key, bytes read, total bytes and a ready flag. Each accessor
 * forwards to one realmGet$/realmSet$ method that touches one field. It has the same shape as
 * DeviceRecord.
 */
public class DeviceEntity extends RealmObject implements TransferRecord {

    private String deviceId;
    private long bytesRead;
    private long totalBytes;
    /**
     * Starts false until a setter runs, just as the counters start at 0 and the key at null.
     */
    private boolean ready;

    public DeviceEntity() {
    }

    @Override
    public void setReady(boolean ready) {
        realmSet$ready(ready);
    }

    @Override
    public long getBytesRead() {
        return realmGet$bytesRead();
    }

    @Override
    public boolean isReady() {
        return realmGet$ready();
    }

    @Override
    public long getTotalBytes() {
        return realmGet$totalBytes();
    }

    @Override
    public void setBytesRead(long bytesRead) {
        realmSet$bytesRead(bytesRead);
    }

    @Override
    public String getKey() {
        return realmGet$deviceId();
    }

    @Override
    public void setTotalBytes(long totalBytes) {
        realmSet$totalBytes(totalBytes);
    }

    /**
     * Not part of TransferRecord, so code that only holds the interface cannot change the key; the
     * key is stored in deviceId.
     */
    public void setKey(String key) {
        realmSet$deviceId(key);
    }

    public boolean realmGet$ready() {
        return ready;
    }

    public void realmSet$bytesRead(long bytesRead) {
        this.bytesRead = bytesRead;
    }

    public void realmSet$ready(boolean ready) {
        this.ready = ready;
    }

    public long realmGet$totalBytes() {
        return totalBytes;
    }

    public void realmSet$totalBytes(long totalBytes) {
        this.totalBytes = totalBytes;
    }

    public void realmSet$deviceId(String key) {
        this.deviceId = key;
    }

    public String realmGet$deviceId() {
        return deviceId;
    }

    public long realmGet$bytesRead() {
        return bytesRead;
    }
}
