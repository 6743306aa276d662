package com.milevo.toast.file.updownload.model;

import io.realm.RealmList;
import io.realm.RealmObject;

/**
 * Transfer record that also keeps a start offset, a timestamp and a list of DownloadItem entries.
 */
public class RemoteUploadDevice extends RealmObject implements TransferRecord {

    private String deviceId;
    private long timestamp;
    private long bytesRead;
    private long totalBytes;
    private long startOffset;
    private boolean ready;
    private RealmList<DownloadItem> items;

    // initialize
    public RemoteUploadDevice() {
        // Starts with an empty list, so getItems returns a list rather than null for objects built
        // here.
        U1(new RealmList<>());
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

    public RealmList<DownloadItem> getItems() {
        // Returns the stored list itself, so changes made to it change this record.
        return c1();
    }

    public long getStartOffset() {
        return i1();
    }

    public long getTimestamp() {
        return realmGet$timestamp();
    }

    public void setKey(String key) {
        c(key);
    }

    public void setStartOffset(long startOffset) {
        // startOffset is separate from bytesRead. Setting one leaves the other unchanged.
        R0(startOffset);
    }

    public void setTimestamp(long timestamp) {
        realmSet$timestamp(timestamp);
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

    public void R0(long startOffset) {
        this.startOffset = startOffset;
    }

    public void U1(RealmList items) {
        this.items = items;
    }

    public void c(String key) {
        this.deviceId = key;
    }

    public RealmList c1() {
        return items;
    }

    public String d() {
        return deviceId;
    }

    public long i1() {
        return startOffset;
    }

    public long realmGet$timestamp() {
        return timestamp;
    }

    public void realmSet$timestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public long y() {
        return bytesRead;
    }
}
