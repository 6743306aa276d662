/*
 * Holds the status code, status text and body that HttpClient read from one response.
 */
package com.pridalio.android.http;

import androidx.annotation.Nullable;

public final class HttpResponse {

    private final int code;
    @Nullable
    private final String message;
    @Nullable
    private final String body;

    public HttpResponse(int code, @Nullable String message, @Nullable String body) {
        this.code = code;
        this.message = message;
        this.body = body;
    }

    /** True for a 2xx status. */
    public boolean isSuccessful() {
        // Example: 200 and 204 give true; 199, 301 and 404 give false.
        return code >= 200 && code < 300;
    }

    public int getCode() {
        return code;
    }

    @Nullable
    public String getMessage() {
        return message;
    }

    @Nullable
    public String getBody() {
        return body;
    }
}
