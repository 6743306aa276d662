/*
 * Immutable outcome value made of a numeric code, a text detail and an optional cause, where only
 * code 0 counts as success.
 */
package com.pridalio.android.push;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Outcome of a push operation: code 0 is success. Codes used: 101 no token from the push provider,
 * 104 server error, 105 token not registered.
 */
public class PushResult {

    private final int code;
    @NonNull
    private final String detail;
    @Nullable
    private final Throwable cause;

    public PushResult(int code, @NonNull String detail) {
        this(code, detail, null);
    }

    public PushResult(int code, @NonNull String detail, @Nullable Throwable cause) {
        this.code = code;
        this.detail = detail;
        this.cause = cause;
    }

    @NonNull
    public static PushResult success() {
        return new PushResult(0, "SUCCESS");
    }

    public boolean isSuccess() {
        // Any nonzero code, negative ones included, is a failure.
        return code == 0;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    public int getCode() {
        return code;
    }

    @NonNull
    public String getDetail() {
        return detail;
    }

    @Nullable
    public Throwable getCause() {
        return cause;
    }

    @NonNull
    @Override
    public String toString() {
        // Example: new PushResult(104, "server") prints PushResult{code=104, detail='server'}; the
        // cause part appears only when a cause is set.
        return "PushResult{code=" + code + ", detail='" + detail + "'" + (cause != null ? ", cause=" + cause : "") + "}";
    }
}
