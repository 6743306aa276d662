/*
 * Immutable result wrapper that pairs a Status with optional data and an optional VolleyError. The
 * factories fix the status, so only ERROR carries an error. Loading and error may also carry data,
 * for example cached data.
 */
package com.milevo.toast.file.repository;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.volley.VolleyError;

public class Resource<T> {
    @NonNull
    public final Status status;

    @Nullable
    public final T data;

    @Nullable
    public final VolleyError error;

    private Resource(@NonNull Status status, @Nullable T data, @Nullable VolleyError error) {
        this.status = status;
        this.data = data;
        this.error = error;
    }

    public static <T> Resource<T> error(VolleyError error, @Nullable T data) {
        return new Resource<>(Status.ERROR, data, error);
    }

    public static <T> Resource<T> loading(@Nullable T data) {
        return new Resource<>(Status.LOADING, data, null);
    }

    /**
     * The only factory whose data is marked non-null; error and status are set for it, and its
     * error is always null.
     */
    public static <T> Resource<T> success(@NonNull T data) {
        return new Resource<>(Status.SUCCESS, data, null);
    }
}
