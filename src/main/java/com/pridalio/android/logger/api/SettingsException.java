/*
 * Signals that the console settings could not be loaded, optionally wrapping the underlying error.
 */
package com.pridalio.android.logger.api;

public class SettingsException extends Exception {

    public SettingsException(String message) {
        super(message);
    }

    public SettingsException(String message, Throwable cause) {
        super(message, cause);
    }
}
