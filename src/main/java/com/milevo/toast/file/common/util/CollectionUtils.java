/*
 * Null-tolerant checks for collections and arrays. A null collection counts as empty, has size 0,
 * and makes every index invalid.
 */
package com.milevo.toast.file.common.util;

import androidx.annotation.Nullable;

import java.util.Collection;

public class CollectionUtils {
    @Nullable
    public static <T> T firstOrNull(@Nullable Collection<T> col) {
        if (col == null || col.isEmpty()) {
            return null;
        }

        return col.iterator().next();
    }

    public static int sizeOf(Collection collection) {
        return collection == null ? 0 : collection.size();
    }

    public static boolean isEmptyOrNull(Collection collection) {
        return (collection == null || collection.isEmpty());
    }

    public static <T> boolean isInvalidIndex(int index, Collection<T> collection) {
        return (collection == null) || isIndexOutOfBounds(index, collection.size());
    }
    public static <T> boolean isInvalidIndex(int index, T[] array) {
        return (array == null) || isIndexOutOfBounds(index, array.length);
    }

    /**
     * Valid indexes run from 0 to size-1, so for size 3 both -1 and 3 are out of bounds.
     */
    public static boolean isIndexOutOfBounds(int index, int size) {
        return index < 0 || index >= size;
    }
}
