/*
 * Record that adds a timestamp, a start offset and a list of DownloadItem entries to the
 * TransferRecord counters. The constructor gives every new object an empty list, and the key can
 * only be set through setKey on this class. None of the setters checks the others, so startOffset,
 * bytesRead and totalBytes stay independent.
 */
package com.milevo.toast.file.updownload.model;

import io.realm.RealmList;
import io.realm.RealmObject;

public class RemoteUploadDevice extends RealmObject implements TransferRecord {

    private String deviceId;
    /**
     * Written by setTimestamp and read by getTimestamp only.
     */
    private long timestamp;
    private long bytesRead;
    private long totalBytes;
    /**
     * Separate from bytesRead; setting one does not move the other.
     */
    private long startOffset;
    private boolean ready;
    /**
     * getItems returns this list itself, so adding or removing entries through it changes this
     * object's list.
     */
    private RealmList<DownloadItem> items;

    // initialize
    public RemoteUploadDevice() {
        // Without this the field would start null; because of it, getItems on a newly constructed
        // object returns an empty list.
        realmSet$items(new RealmList<>());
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

    public RealmList<DownloadItem> getItems() {
        return realmGet$items();
    }

    public long getStartOffset() {
        return realmGet$startOffset();
    }

    public long getTimestamp() {
        return realmGet$timestamp();
    }

    /**
     * Not part of TransferRecord; getKey returns what was last stored here, or null.
     */
    public void setKey(String key) {
        realmSet$deviceId(key);
    }

    public void setStartOffset(long startOffset) {
        realmSet$startOffset(startOffset);
    }

    public void setTimestamp(long timestamp) {
        realmSet$timestamp(timestamp);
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

    public void realmSet$startOffset(long startOffset) {
        this.startOffset = startOffset;
    }

    public void realmSet$items(RealmList items) {
        this.items = items;
    }

    public void realmSet$deviceId(String key) {
        this.deviceId = key;
    }

    public RealmList realmGet$items() {
        return items;
    }

    public String realmGet$deviceId() {
        return deviceId;
    }

    public long realmGet$startOffset() {
        return startOffset;
    }

    public long realmGet$timestamp() {
        return timestamp;
    }

    public void realmSet$timestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public long realmGet$bytesRead() {
        return bytesRead;
    }
}
