/*
 * Formats dates as ISO 8601 text in the default time zone.
 */
package com.pridalio.android.push.util;

import androidx.annotation.NonNull;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class DateUtils {

    private DateUtils() {
    }

    /** ISO 8601 with milliseconds and offset, e.g. "2020-01-31T09:30:00.000+09:00". */
    @NonNull
    public static String format(@NonNull Date date) {
        // A new formatter is made on each call because SimpleDateFormat is not thread-safe;
        // Locale.US keeps the digits ASCII, and XXX writes "Z" for a zero offset.
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX", Locale.US).format(date);
    }
}
