/*
 * Connects a LogQueue, which collects logs and runs field providers and filters on its own worker
 * thread, to a LogUploader that sends the resulting batches, and turns both sides' batch callbacks
 * into per-log ResultListener events. Logs enter through log(), pass through the queue worker into
 * ReceiverCallback, then into the uploader, whose outcome comes back through SenderCallback. Every
 * listener notification is posted to one single-thread executor, so events arrive in submission
 * order on a thread other than the queue worker. Queued logs are not processed until start() is
 * called.
 */
package com.pridalio.android.logger;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pridalio.android.ServiceZone;
import com.pridalio.android.logger.filter.LogFilter;

import java.net.MalformedURLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CoreLogger {

    private final ApiVersion apiVersion;
    private final String projectName;
    private final String projectVersion;
    private final LogQueue receiver;
    private final LogUploader sender;
    /**
     * Single worker thread, so listener events from the queue side and the uploader side are
     * delivered one at a time, in the order they were posted.
     */
    private final ExecutorService executor;
    /**
     * Read each time a notification runs, not when it is posted, so replacing or clearing the
     * listener through setListener also affects notifications already waiting on the executor.
     */
    @Nullable
    private ResultListener listener;

    /**
     * Adds the callbacks and the default field provider before anything can start the queue, so
     * DefaultFieldProvider is always first in the provider list and runs before providers added
     * later through addFieldProvider.
     */
    private CoreLogger(@NonNull ApiVersion apiVersion, @NonNull String projectName, @NonNull String projectVersion, @NonNull LogQueue receiver, @NonNull LogUploader sender) {
        this.apiVersion = apiVersion;
        this.projectName = projectName;
        this.projectVersion = projectVersion;
        this.receiver = receiver;
        this.receiver.setListener(new ReceiverCallback());
        this.receiver.addFieldProvider(new DefaultFieldProvider());
        this.sender = sender;
        this.sender.setListener(new SenderCallback());
        executor = Executors.newSingleThreadExecutor();
    }

    private void notifyAccepted(@NonNull final List<LogData> logs) {
        // Each notifier hands the whole list to the executor and loops over it there, so the
        // calling thread never runs listener code itself.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                for (LogData log : logs) {
                    if (listener != null) {
                        listener.onAccepted(log);
                    }
                }
            }
        });
    }

    private void notifyFiltered(@NonNull final List<LogData> logs, @NonNull final LogFilter filter) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                for (LogData log : logs) {
                    if (listener != null) {
                        listener.onFiltered(log, filter);
                    }
                }

            }
        });
    }

    private void notifyFailed(@NonNull final List<LogData> logs, @NonNull final Exception error) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                for (LogData log : logs) {
                    if (listener != null) {
                        listener.onError(log, error);
                    }
                }

            }
        });
    }

    private void notifySent(@NonNull final List<LogData> logs) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                for (LogData log : logs) {
                    if (listener != null) {
                        listener.onSent(log);
                    }
                }
            }
        });
    }

    /**
     * Calling this again does not create a second queue worker, because LogQueue.startWorker
     * checks for an existing one.
     */
    public void start() {
        receiver.start();
        sender.start();
    }

    public void log(@NonNull LogData log) {
        // The queue is bounded at 2048 entries and offer does not wait, so when it is full the log
        // is dropped with only a diagnostic message and no listener event.
        if (!receiver.enqueue(log)) {
            LogHelper.log("CoreLogger", "Receiver queue is full.");
        }
    }

    public void addFilter(@NonNull LogFilter filter) {
        receiver.addFilter(filter);
    }

    public void setListener(@Nullable ResultListener listener) {
        this.listener = listener;
    }

    public void addFieldProvider(@NonNull FieldProvider fieldProvider) {
        receiver.addFieldProvider(fieldProvider);
    }

    /**
     * Creates a new instance.
     *
     * @param context the application context reference
     * @param apiVersion the API version to use
     * @param serviceZone the service zone where to send logs to
     * @param projectName the project's name
     * @param projectVersion the project's version
     * @throws MalformedURLException if the service zone is invalid
     */
    public CoreLogger(@NonNull Context context, @NonNull ApiVersion apiVersion, @NonNull ServiceZone serviceZone, @NonNull String projectName, @NonNull String projectVersion) throws MalformedURLException {
        this(apiVersion, projectName, projectVersion, new LogQueue(), new LogUploader(context, apiVersion, serviceZone, projectName));
    }

    /**
     * Creates a new instance.
     *
     * @param context the application context reference
     * @param url the URL where to send logs to
     * @param apiVersion the API version to use
     * @param projectName the project's name
     * @param projectVersion the project's version
     * @throws MalformedURLException if the URL is invalid
     */
    public CoreLogger(@NonNull Context context, @NonNull String url, @NonNull ApiVersion apiVersion, @NonNull String projectName, @NonNull String projectVersion) throws MalformedURLException {
        this(apiVersion, projectName, projectVersion, new LogQueue(), new LogUploader(context, url, apiVersion, projectName));
    }

    interface ResultListener {

        void onAccepted(@NonNull LogData log);

        void onSent(@NonNull LogData log);

        void onError(@NonNull LogData log, @NonNull Exception ex);

        void onFiltered(@NonNull LogData log, @NonNull LogFilter filter);

    }

    /**
     * Fills in only the fields a log is missing, so values the caller already set are kept; it
     * receives a copy of the log, and LogQueue merges the returned map into the original.
     */
    private class DefaultFieldProvider implements FieldProvider {

        @Override
        public Map<String, Object> provideFields(@NonNull LogData log) {
            final Map<String, Object> fields = new HashMap<>();
            if (log.getProjectName() == null) {
                fields.put("projectName", projectName);
            }
            if (log.getProjectVersion() == null) {
                fields.put("projectVersion", projectVersion);
            }
            if (log.getLogType() == null) {
                fields.put("logType", "DEFAULT");
            }
            if (log.getLogVersion() == null) {
                fields.put("logVersion", apiVersion.getVersion());
            }
            if (log.getLogSource() == null) {
                fields.put("logSource", "toast-sdk");
            }
            // A createTime of 0 counts as unset: a log built without a time gets the current
            // wall-clock millis, while one carrying 1500 keeps 1500.
            if (log.getCreateTime() == 0L) {
                fields.put("createTime", System.currentTimeMillis());
            }
            if (log.getTransactionId() == null) {
                // A new random UUID is generated for each log that has none, so logs in the same
                // batch still get distinct ids.
                fields.put("transactionID", UUID.randomUUID().toString());
            }
            return fields;
        }

    }

    private class SenderCallback implements LogUploader.UploadListener {

        @Override
        public void onSent(@NonNull List<LogData> logs) {
            notifySent(logs);
        }

        @Override
        public void onError(@NonNull List<LogData> logs, @NonNull Exception ex) {
            notifyFailed(logs, ex);
        }

        /**
         * Logs the uploader stored instead of delivering are also reported through onSent, so
         * listeners cannot tell the two outcomes apart.
         */
        @Override
        public void onStored(@NonNull List<LogData> logs) {
            notifySent(logs);
        }

    }

    private class ReceiverCallback implements LogQueue.QueueListener {

        @Override
        public void onBatchReady(@NonNull List<LogData> logs) {
            // Runs on the LogQueue worker thread; if handing the batch to the uploader is
            // interrupted, every log in it is reported to the listener as failed with that
            // exception.
            try {
                sender.enqueue(logs);
            }
            catch (InterruptedException ex) {
                notifyFailed(logs, ex);
            }
        }

        @Override
        public void onBatchFiltered(@NonNull List<LogData> logs, @NonNull LogFilter filter) {
            notifyFiltered(logs, filter);
        }

    }

}
