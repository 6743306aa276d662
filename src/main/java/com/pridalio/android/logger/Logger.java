package com.pridalio.android.logger;

import androidx.annotation.NonNull;

import com.pridalio.android.logger.filter.LogFilter;

/**
 * A logger that will report data to one or more end-points.
 */
public interface Logger {

    /**
     * Records a log.
     *
     * @param logData the log data to be recorded
     */
    void log(LogEntry logData);

    /**
     * Sets the LoggerListener.
     *
     * @param listener the LoggerListener
     */
    void setListener(LoggerListener listener);

    /**
     * Sets a custom field which will be sent as part of the each log.
     *
     * @param name the field name
     * @param value the field value
     */
    void setUserField(String name, Object value);

    /**
     * Listener for the events of a logger's logs.
     */
    interface LoggerListener {

        /**
         * Called when the Log was filtered by a configured filter
         *
         * @param logger the logger instance
         * @param Log the log data object
         * @param filter the filter that filtered this Log
         */
        void onFiltered(@NonNull Logger logger, @NonNull LogEntry Log, @NonNull LogFilter filter);

        /**
         * Called when the log was accepted for delivery; it may still not reach the endpoint
         *
         * @param logger the logger instance
         * @param logData the log data object
         */
        void onAccepted(@NonNull Logger logger, @NonNull LogEntry logData);

        /**
         * Called when the log was sent, or stored for a later send
         *
         * @param logger the logger instance
         * @param Log the log data object
         */
        void onSent(@NonNull Logger logger, @NonNull LogEntry Log);

        /**
         * Called when there has been an error during log handling or delivery
         *
         * @param logger the logger instance
         * @param Log the log data object
         * @param error the error that occurred
         */
        void onError(@NonNull Logger logger, @NonNull LogEntry Log, @NonNull Exception error);

    }



}
