/*
 * Keeps a failed transfer's numeric code with its message, copied into an Error value that
 * getError returns.
 */
package com.pridalio.android.logger.api;

import androidx.annotation.NonNull;

/**
 * A failed log transfer. Codes 1 (no connection) and 2 (HTTP error status) are transient: the
 * uploader keeps such batches for another try.
 */
public class LoggingException extends Exception {

    public static final int NETWORK_ERROR = 1;
    public static final int HTTP_ERROR = 2;
    /**
     * Used when a reply arrived but could not be parsed as the expected JSON.
     */
    public static final int INVALID_RESPONSE = 3;

    /**
     * Holds the same code and message given to the constructor; the message is also the
     * exception's own.
     */
    private final Error error;

    public LoggingException(int code, String message) {
        super(message);
        this.error = new Error(code, message);
    }

    public LoggingException(int code, String message, Throwable cause) {
        super(message, cause);
        this.error = new Error(code, message);
    }

    @NonNull
    public Error getError() {
        return error;
    }

    public static final class Error {
        private final int code;
        private final String message;

        Error(int code, String message) {
            this.code = code;
            this.message = message;
        }

        public int getCode() {
            return code;
        }

        public String getMessage() {
            return message;
        }
    }
}
