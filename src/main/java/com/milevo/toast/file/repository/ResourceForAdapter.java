/*
 * Immutable event telling a list adapter what kind of change happened, with optional data and an
 * item position.
 */
package com.milevo.toast.file.repository;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class ResourceForAdapter<T> {

    public enum Status { CHANGED_DATA_SET, CHANGED_ITEM, INSERT_ITEM, REMOVED_ITEM }

    @NonNull
    public final Status status;

    @Nullable
    public final T data;

    /**
     * Set to -1 by ofStatus, which marks that no single position applies, for example a whole data
     * set change.
     */
    @Nullable
    public final int position;

    private ResourceForAdapter(@NonNull Status status, @Nullable T data, int position) {
        this.status = status;
        this.data = data;
        this.position = position;
    }

    public static <T> ResourceForAdapter<T> ofStatus(@NonNull Status status,
            @NonNull T data) {
        return new ResourceForAdapter<>(status, data, -1);
    }

    /**
     * Used for single-item changes. The caller supplies the index that the item was changed at,
     * inserted at or removed from.
     */
    public static <T> ResourceForAdapter<T> ofStatusAt(@NonNull Status status, @Nullable T data,
            int position) {
        return new ResourceForAdapter<>(status, data, position);
    }

}
