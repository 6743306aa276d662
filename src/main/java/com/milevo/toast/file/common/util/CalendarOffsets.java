/*
 * Computes epoch-millisecond instants shifted by days, months or years, either from a given time
 * or from now, using the default Calendar and time zone. The from-now helpers share fromNow, which
 * adds one signed amount to a single field.
 */
package com.milevo.toast.file.common.util;

import java.util.Calendar;

/**
 * Points in time offset by calendar units, in epoch milliseconds.
 */
public final class CalendarOffsets {
    private CalendarOffsets() {
    }

    /** days before timeMillis; with startOfDay, at 00:00 of that day. */
    public static long daysBefore(long timeMillis, int days, boolean startOfDay) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeMillis);
        // Adding calendar days keeps the wall-clock time across a daylight-saving change, and a
        // negative days moves the result forward.
        calendar.add(Calendar.DAY_OF_MONTH, -days);
        if (startOfDay) {
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
        }
        return calendar.getTimeInMillis();
    }

    /** Now plus the given months. */
    public static long addMonths(int months) {
        return fromNow(Calendar.MONTH, months);
    }

    /** Now plus the given years. */
    public static long addYears(int years) {
        return fromNow(Calendar.YEAR, years);
    }

    /** Now minus the given years. */
    public static long yearsAgo(int years) {
        return fromNow(Calendar.YEAR, -years);
    }

    private static long fromNow(int field, int amount) {
        // Calendar.add clamps the day of month, so adding one month to January 31 gives the last
        // day of February.
        Calendar calendar = Calendar.getInstance();
        calendar.add(field, amount);
        return calendar.getTimeInMillis();
    }
}
