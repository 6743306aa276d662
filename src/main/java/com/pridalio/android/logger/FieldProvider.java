package com.pridalio.android.logger;

import androidx.annotation.NonNull;

import java.util.Map;

/**
 * Provides a list of key-value pairs that should be uploaded with each log.
 */
public interface FieldProvider {

    /**
     * Returns the key-value pairs that should be present on each log.
     *
     * @param log the log to which fields will be added
     * @return a key-value store with the name of the fields as keys and the corresponding
     * field values
     */
    Map<String, Object> provideFields(@NonNull LogData log);

}
