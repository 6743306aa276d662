/*
 * Null-tolerant equality: two nulls are equal, null never equals a non-null, otherwise a.equals(b)
 * decides.
 */
package com.pridalio.android.common;

import androidx.annotation.Nullable;

public final class ObjectUtil {

    private ObjectUtil() {
    }

    public static boolean areEqual(@Nullable Object a, @Nullable Object b) {
        return a == b || (a != null && a.equals(b));
    }
}
