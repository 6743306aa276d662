/*
 * Pins the date helpers to Asia/Seoul (UTC+9) and the US locale for every test and restores the
 * JVM defaults afterwards, so day boundaries and formatted text don't change with the machine that
 * runs them. Each test measures from today's local midnight, which is computed with Calendar in
 * that zone.
 */
package com.milevo.toast.file.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

public class DateTimeFormatsTest {
    /**
     * Saved in setUp so tearDown can put them back; the defaults are JVM-wide, so leaving Seoul in
     * place would affect later tests in the same process.
     */
    private TimeZone zone;
    private Locale locale;

    @Before
    public void setUp() {
        zone = TimeZone.getDefault();
        locale = Locale.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Seoul"));
        Locale.setDefault(Locale.US);
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
        Locale.setDefault(locale);
    }

    /**
     * Returns the start of today in the default zone that setUp installs.
     */
    private static long startOfToday() {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    @Test
    public void sameDayEndsAtLocalMidnight() {
        long midnight = startOfToday();
        // One millisecond before midnight is yesterday. Midnight plus 86,399,999 ms is the last
        // instant of the same day, and a full 86,400,000 ms is the next day.
        assertFalse(DateTimeFormats.isSameDay(midnight - 1, midnight));
        assertTrue(DateTimeFormats.isSameDay(midnight, midnight + 86_399_999L));
        assertFalse(DateTimeFormats.isSameDay(midnight, midnight + 86_400_000L));
    }

    @Test
    public void daysAgoCountsCalendarDays() {
        long midnight = startOfToday();
        assertEquals(0, DateTimeFormats.daysAgo(midnight));
        assertEquals(1, DateTimeFormats.daysAgo(midnight - 1));
        // daysAgo counts calendar days, not 24-hour spans. One millisecond before midnight already
        // counts as 1, and midnight minus 7 days plus 1 ms falls inside the day that began 7 days
        // ago, so it gives 7. A time in tomorrow gives a negative value.
        assertEquals(7, DateTimeFormats.daysAgo(midnight - 7 * 86_400_000L + 1));
        assertEquals(-1, DateTimeFormats.daysAgo(midnight + 86_400_000L));
    }

    @Test
    public void todayShowsTimeOtherDaysShowDate() {
        long midnight = startOfToday();
        // Times from today show as "AM 12:00", with the AM/PM marker first. Anything earlier falls
        // back to the yyyy.MM.dd date.
        assertEquals("AM 12:00", DateTimeFormats.formatTimeOrDate(midnight));
        assertEquals(DateTimeFormats.formatDateWithPattern(midnight - 1, "yyyy.MM.dd"),
                DateTimeFormats.formatTimeOrDate(midnight - 1));
        // Epoch 0 is 09:00 in Seoul. formatIsoDateTime prints UTC with a Z, while the zoned
        // variant prints local time followed by +09:00.
        assertEquals("1970.01.01 09:00", DateTimeFormats.formatDateTime(0));
        assertEquals("1970-01-01T00:00:00.000Z", DateTimeFormats.formatIsoDateTime(0));
        assertEquals("1970-01-01T09:00:00+09:00", DateTimeFormats.formatIsoDateTimeWithZone(0));
    }
}
