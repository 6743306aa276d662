/*
 * Turns epoch-millisecond timestamps into display and ISO 8601 texts and compares them by calendar
 * day. Local patterns all go through formatDateWithPattern in the default locale, while day
 * comparisons reduce both times to local midnight with startOfDay.
 */
package com.milevo.toast.file.common.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * Date and time texts of timestamps (epoch milliseconds, device time zone unless said otherwise).
 */
public final class DateTimeFormats {
    private DateTimeFormats() {
    }

    public static String formatDateWithPattern(long timeMillis, String pattern) {
        // A new formatter is built for each call because SimpleDateFormat is not thread-safe and
        // no instance is shared here.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(timeMillis));
    }

    /** "yyyy.MM.dd HH:mm". */
    public static String formatDateTime(long timeMillis) {
        return formatDateWithPattern(timeMillis, "yyyy.MM.dd HH:mm");
    }

    /** "yyyy.MM.dd a hh:mm", with the locale's AM/PM marker. */
    public static String formatAmPmDateMillis(long timeMillis) {
        return formatDateWithPattern(timeMillis, "yyyy.MM.dd a hh:mm");
    }

    /** The time ("a hh:mm") for a timestamp of today, else the date ("yyyy.MM.dd"). */
    public static String formatTimeOrDate(long timeMillis) {
        // Today is judged in the device time zone, so a timestamp from 23:59 yesterday gives a
        // date, not a time.
        return isSameDay(timeMillis, System.currentTimeMillis())
                ? formatDateWithPattern(timeMillis, "a hh:mm")
                : formatDateWithPattern(timeMillis, "yyyy.MM.dd");
    }

    /** ISO 8601 in UTC, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'". */
    public static String formatIsoDateTime(long timeMillis) {
        // Locale.US keeps ASCII digits, and the literal Z is only correct because the zone is
        // forced to UTC below.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(timeMillis));
    }

    /** ISO 8601 with the device's zone offset, "yyyy-MM-dd'T'HH:mm:ssXXX". */
    public static String formatIsoDateTimeWithZone(long timeMillis) {
        // Uses the default zone; XXX prints an offset such as +09:00, or Z when the offset is
        // zero.
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX", Locale.US).format(new Date(timeMillis));
    }

    public static boolean isSameDay(long timeMillis1, long timeMillis2) {
        return startOfDay(timeMillis1) == startOfDay(timeMillis2);
    }

    /** Calendar days from the timestamp's day to today: 1 for yesterday, negative for a day still ahead. */
    public static int daysAgo(long timeMillis) {
        // rounded, so that a day of 23 or 25 hours (daylight saving) still counts as one
        return (int) Math.round((double) (startOfDay(System.currentTimeMillis()) - startOfDay(timeMillis)) / TimeUnit.DAYS.toMillis(1));
    }

    /**
     * Local midnight of the timestamp's day, so two times on the same local day compare equal;
     * daysAgo divides two such midnights, e.g. 82,800,000 ms across a 23-hour day over 86,400,000
     * rounds 0.96 to 1.
     */
    private static long startOfDay(long timeMillis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeMillis);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }
}
