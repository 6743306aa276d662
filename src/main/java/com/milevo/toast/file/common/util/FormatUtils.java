/*
 * Rounds float ratios through formatted text and checks the time elapsed between epoch-millisecond
 * values against fixed spans.
 */
package com.milevo.toast.file.common.util;

import java.util.Locale;

/**
 * Ratio rounding and elapsed-time checks.
 */
public final class FormatUtils {
    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;
    /**
     * 604,800,000 ms.
     */
    private static final long WEEK_MILLIS = 7 * DAY_MILLIS;

    private FormatUtils() {
    }

    /** The ratio rounded by the given format (e.g. "%.2f"), at most 1. */
    public static float formatCappedRatio(String format, float ratio) {
        // Locale.US keeps a dot as the decimal mark so parseFloat accepts it; e.g. 0.996 with
        // "%.2f" becomes "1.00", and 1.3 is capped to 1.
        return Math.min(Float.parseFloat(String.format(Locale.US, format, ratio)), 1f);
    }

    /** The ratio rounded to two decimals. */
    public static float formatTwoDecimals(float ratio) {
        return Float.parseFloat(String.format(Locale.US, "%.2f", ratio));
    }

    /** True when more than maxAgeMillis have passed since timeMillis. */
    public static boolean isStale(long timeMillis, long maxAgeMillis) {
        // Strictly greater, so a time exactly maxAgeMillis old is not yet stale; with a
        // non-negative maxAgeMillis, a future timeMillis never is.
        return System.currentTimeMillis() - timeMillis > maxAgeMillis;
    }

    /** True once a day (24 hours) has passed from fromMillis to toMillis. */
    public static boolean isWithinNextDay(long fromMillis, long toMillis) {
        // Inclusive: exactly 86,400,000 ms apart counts, and toMillis before fromMillis gives
        // false.
        return toMillis - fromMillis >= DAY_MILLIS;
    }

    /** True once a week has passed from fromMillis to toMillis. */
    public static boolean isWithinWeek(long fromMillis, long toMillis) {
        return toMillis - fromMillis >= WEEK_MILLIS;
    }
}
