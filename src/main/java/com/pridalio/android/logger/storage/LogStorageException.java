/*
 * Wraps a failure to create, write, read or delete a stored batch file; the cause may be null.
 */
package com.pridalio.android.logger.storage;

public class LogStorageException extends Exception {

    public LogStorageException(String message, Throwable cause) {
        super(message, cause);
    }
}
