/*
 * Immutable pair of an HTTP status code and its decoded body, handed to HttpExecutor's onSuccess
 * listeners; AidUtils, for one, reads only the status code.
 */
package com.pridalio.android.paycoid.http.api.result;

import androidx.annotation.Nullable;

/**
 * Body of an answered request. data is null when the answer had an empty body.
 */
public class ApiResult<T> {
    private final int statusCode;
    @Nullable
    private final T data;

    public ApiResult(int statusCode, @Nullable T data) {
        this.statusCode = statusCode;
        this.data = data;
    }

    public int getStatusCode() {
        return statusCode;
    }

    @Nullable
    public T getData() {
        return data;
    }
}
