/*
 * Buffers incoming logs in a bounded queue and, on one worker thread, drains them in batches,
 * merges extra fields into each log, removes logs that enabled filters reject, and reports the
 * filtered and remaining logs through a QueueListener. enqueue only offers to the queue; nothing
 * is processed until start() launches the worker. Filters and field providers live in
 * copy-on-write lists, so they can be added while the worker iterates, and a running pass keeps
 * the list as it was when that pass began.
 */
package com.pridalio.android.logger;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pridalio.android.logger.filter.LogFilter;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingDeque;

class LogQueue {

    private final BlockingQueue<LogData> queue;
    private final List<LogFilter> filters;
    private final List<FieldProvider> fieldProviders;
    @Nullable
    private QueueListener listener;
    @Nullable
    private QueueWorker worker;

    LogQueue() {
        // Capacity 2048: once this many logs are pending, offer in enqueue returns false instead
        // of waiting.
        queue = new LinkedBlockingDeque<>(2048);
        filters = new CopyOnWriteArrayList<>();
        fieldProviders = new CopyOnWriteArrayList<>();
    }

    private void notifyBatchReady(@NonNull List<LogData> logs) {
        // Copied to a local before the null check so a concurrent setListener(null) cannot clear
        // it between the check and the call.
        QueueListener listener = this.listener;
        if (listener != null) {
            listener.onBatchReady(logs);
        }
    }

    private void notifyBatchFiltered(@NonNull List<LogData> logs, @NonNull LogFilter filter) {
        QueueListener listener = this.listener;
        if (listener != null) {
            listener.onBatchFiltered(logs, filter);
        }
    }

    private void startWorker() {
        // The synchronized check means repeated or concurrent start() calls create at most one
        // worker.
        synchronized (this) {
            if (worker == null) {
                worker = new QueueWorker();
                worker.start();
            }
        }
    }

    void addFilter(@NonNull LogFilter filter) {
        filters.add(filter);
    }

    boolean enqueue(@NonNull LogData log) {
        return queue.offer(log);
    }

    void setListener(@Nullable QueueListener listener) {
        this.listener = listener;
    }

    void addFieldProvider(@NonNull FieldProvider fieldProvider) {
        fieldProviders.add(fieldProvider);
    }

    void start() {
        startWorker();
    }

    interface QueueListener {

        void onBatchReady(@NonNull List<LogData> logs);

        void onBatchFiltered(@NonNull List<LogData> logs, @NonNull LogFilter filter);

    }

    private class QueueWorker extends Thread {

        private List<LogData> takeBatch() throws InterruptedException {
            List<LogData> batch = new ArrayList<>();

            // take blocks until one log exists, then the loop keeps taking while more are present,
            // so a batch holds everything queued at that moment; for example, five pending logs
            // become one batch of five.
            do {
                batch.add(queue.take());
            }
            while (!queue.isEmpty());

            return batch;
        }

        @Override
        public void run() {
            while (!Thread.currentThread().isInterrupted() || !queue.isEmpty()) {
                try {
                    List<LogData> batch = takeBatch();

                    // process the batch
                    // 1. add fields
                    for (FieldProvider fieldProvider : fieldProviders) {
                        for (LogData log : batch) {
                            // Each provider gets a fresh copy of the log and its result is merged
                            // into the original, so later providers see fields added by earlier
                            // ones.
                            log.putAll(fieldProvider.provideFields(new LogData(log)));
                        }
                    }
                    // 2. filter (or not); a filter result of 1 removes the log from the batch
                    List<LogData> logsToSend = new ArrayList<>(batch);
                    // Filters run in list order on what earlier filters left: with three logs, if
                    // the first filter returns 1 for one of them, that log is reported with the
                    // first filter and the second filter only sees the other two.
                    for (LogFilter filter : filters) {
                        if (!filter.getEnabled()) { continue; }

                        List<LogData> logsFiltered = new ArrayList<>();
                        for (LogData log : logsToSend) {
                            if (1 == filter.filter(new LogData(log))) {
                                logsFiltered.add(log);
                            }
                        }
                        if (logsFiltered.size() > 0) {
                            logsToSend.removeAll(logsFiltered);
                            notifyBatchFiltered(logsFiltered, filter);
                        }
                    }
                    // 3. fire events
                    if (logsToSend.size() > 0) {
                        notifyBatchReady(logsToSend);
                    }

                    // give the CPU some rest, 10 msec
                    Thread.sleep(10);
                }
                catch (InterruptedException ex) {
                    // Restores the interrupt flag that the exception cleared so the loop condition
                    // can see it.
                    Thread.currentThread().interrupt();
                }
            }
        }

    }

}
