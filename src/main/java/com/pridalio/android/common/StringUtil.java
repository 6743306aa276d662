/*
 * True for null or a zero-length string; a string of spaces is not empty.
 */
package com.pridalio.android.common;

import androidx.annotation.Nullable;

public final class StringUtil {

    private StringUtil() {
    }

    public static boolean isNullOrEmpty(@Nullable String value) {
        return value == null || value.isEmpty();
    }
}
