/*
 * Immutable value holding a stream key, its complete and total item counts and a timestamp, all
 * fixed at construction; the shown code offers no accessors or behavior beyond storing them.
 */
package com.milevo.toast.file.updownload.model;

/**
 * Progress of one transfer stream that a bottom indicator follows: how many items were complete
 * and how many there were when the stream was first seen running, and when that was.
 */
public class UpDownloadState {
    private final String key;
    private final int completeCount;
    private final int totalCount;
    private final long timestamp;

    public UpDownloadState(String key, int completeCount, int totalCount, long timestamp) {
        this.key = key;
        this.completeCount = completeCount;
        this.totalCount = totalCount;
        this.timestamp = timestamp;
    }
}
