package com.pridalio.android.logger;

import androidx.annotation.NonNull;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

/**
 * A list of logs that will be uploaded together.
 */
public class LogBatch extends AbstractList<LogData> {

    /**
     * Shared by all batches; see nextBatchId().
     */
    private static AtomicLong idCounter = new AtomicLong();

    private final UUID batchId;
    private final List<LogData> logs;

    /**
     * Constructs a clone of the passed in {@link List}.
     *
     * @param batchId the unique identifier of this instance
     * @param logs the list of logs
     */
    public LogBatch(@NonNull UUID batchId, @NonNull List<LogData> logs) {
        // Copies the list, but the LogData objects stay shared with the caller.
        this.logs = new ArrayList<>(logs);
        this.batchId = batchId;
    }

    /**
     * Constructs a clone of the passed in {@link List}.
     *
     * @param logs the list of logs
     */
    public LogBatch(@NonNull List<LogData> logs) {
        this(nextBatchId(), logs);
    }

    public LogBatch() {
        this(new ArrayList<LogData>());
    }

    @Override
    public boolean add(LogData object) {
        return addLog(object);
    }

    /**
     * Returns the log stored at a given position.
     *
     * @param index the location of the log
     * @return the log stored at {@code index}
     * @throws java.lang.IndexOutOfBoundsException if index is invalid
     */
    public LogData getLog(int index) {
        return this.logs.get(index);
    }

    /**
     * Gets the unique identifier of this instance.
     *
     * @return the batch id
     */
    @NonNull
    public UUID getBatchId() { return this.batchId; }

    /**
     * Mutates the shared LogData objects, so the caller's logs change as well.
     */
    public void setTimestamp(long value) {
        for (LogData log : logs) {
            log.setTimestamp(value);
        }
    }

    /**
     * Appends the log to the end of the list.
     *
     * @param log the log to add
     * @return the result of adding to the underlying list
     */
    public boolean addLog(LogData log) {
        return this.logs.add(log);
    }

    private static UUID nextBatchId() {
        // High bits are the current millis and low bits a process-wide counter, so two batches in
        // the same millisecond still differ, e.g. counters 0 and 1.
        return new UUID(System.currentTimeMillis(), idCounter.getAndIncrement());
    }

    // ********************************************************************************
    // **** AbstractList methods
    // ****

    @Override
    public LogData get(int index) {
        return getLog(index);
    }

    @Override
    public int size() {
        return this.logs.size();
    }

}
