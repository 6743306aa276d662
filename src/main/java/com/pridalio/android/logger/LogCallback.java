package com.pridalio.android.logger;

import androidx.annotation.NonNull;

import com.pridalio.android.logger.filter.LogFilter;

/**
 * Local Logger event listener.
 */

public interface LogCallback {

    /**
     * Fired when a Log is _accepted_ for delivery. It does _not_ guarantee that it will
     * be delivered to the endpoint.
     *
     * @param logData the Log that was accepted
     */
    void onAccepted(@NonNull LogEntry logData);

    /**
     * Fired when the Log was delivered to the endpoint.
     *
     * @param logData the log that was sent
     */
    void onSent(@NonNull LogEntry logData);

    /**
     * Called when the Log was not accepted for delivery.
     *
     * @param  logData the Log that was rejected
     * @param ex the error that caused this suppression
     */
    void onError(@NonNull LogEntry logData, @NonNull Exception ex);

    /**
     * Called when the Log was filtered by a configured filter
     * @param logData the Log data object
     * @param filter the filter that filtered this Log
     */
    void onFiltered(@NonNull LogEntry logData, @NonNull LogFilter filter);

}
