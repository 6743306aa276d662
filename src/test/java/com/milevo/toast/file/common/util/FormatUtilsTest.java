/*
 * Checks the millisecond thresholds and the ratio rounding in FormatUtils, with DAY as 24 hours in
 * milliseconds. Each threshold is tested one millisecond short of its length and then at exactly
 * that length, which shows that the boundary itself counts.
 */
package com.milevo.toast.file.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class FormatUtilsTest {
    private static final long DAY = 86_400_000L;

    @Test
    public void dayAndWeekPassAtTheirExactLength() {
        assertFalse(FormatUtils.isWithinNextDay(1000, 1000 + DAY - 1));
        assertTrue(FormatUtils.isWithinNextDay(1000, 1000 + DAY));
        assertFalse(FormatUtils.isWithinWeek(0, 7 * DAY - 1));
        assertTrue(FormatUtils.isWithinWeek(0, 7 * DAY));
        // isStale compares against the current clock. The extra second keeps the second case past
        // one day even though time passes between the two calls.
        assertFalse(FormatUtils.isStale(System.currentTimeMillis(), DAY));
        assertTrue(FormatUtils.isStale(System.currentTimeMillis() - DAY - 1000, DAY));
    }

    @Test
    public void ratiosRoundAndCapAtOne() {
        // The value is rounded by the format first and then capped at 1: 0.123 becomes 0.12, 0.999
        // rounds to 1.00, and 2.5 is capped at 1.
        assertEquals(0.12f, FormatUtils.formatCappedRatio("%.2f", 0.123f), 0f);
        assertEquals(1f, FormatUtils.formatCappedRatio("%.2f", 0.999f), 0f);
        assertEquals(1f, FormatUtils.formatCappedRatio("%.1f", 2.5f), 0f);
        assertEquals(2.5f, FormatUtils.formatTwoDecimals(2.499f), 0f);
    }
}
