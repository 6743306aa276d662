/*
 * Checked exception that carries an integer error code next to its message. It is built from a
 * failed ApiResult, from a code and a message, or from a code and a cause.
 */
package com.pridalio.android.push;

import androidx.annotation.NonNull;

import com.pridalio.android.push.api.ApiResult;

/**
 * A failed push server call. Codes: the server's result code, or -1 I/O error, -2 request could
 * not be built, -3 unreadable answer, -4 HTTP error, -5 unexpected answer.
 */
public class ToastPushException extends Exception {

    private final int errorCode;

    public ToastPushException(@NonNull ApiResult result) {
        super(result.getResultMessage(), result.getCause());
        this.errorCode = result.getResultCode();
    }

    public ToastPushException(int errorCode, @NonNull String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public ToastPushException(int errorCode, @NonNull Throwable cause) {
        // The message is the cause's own message, which may be null.
        super(cause.getMessage(), cause);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
