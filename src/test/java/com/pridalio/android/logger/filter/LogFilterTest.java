/*
 * Exercises the log filters through their filter method, which returns 1 when the filter catches a
 * log and 0 when it lets it pass. The log helper builds entries with a type, level, message and
 * the current createTime. The level, exact-type, crash, normal and duplicate filters are checked
 * against those entries.
 */
package com.pridalio.android.logger.filter;

import static org.junit.Assert.assertEquals;

import com.pridalio.android.logger.LogData;
import com.pridalio.android.logger.ToastLogLevel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class LogFilterTest {

    /**
     * createTime is set to now, so consecutive logs in one test fall well inside the duplicate
     * filter's 60-second window.
     */
    private static LogData log(String type, ToastLogLevel level, String message) {
        LogData data = new LogData();
        data.setLogType(type);
        data.setLogLevel(level);
        data.setLogMessage(message);
        data.setField("createTime", System.currentTimeMillis());
        return data;
    }

    @Test
    public void levelFilterDropsLogsBelowItsLevel() {
        LogLevelFilter filter = new LogLevelFilter(true);
        filter.setLevel(ToastLogLevel.WARN);
        // With WARN set, INFO is below the level and is caught, while WARN and ERROR pass.
        assertEquals(1, filter.filter(log("NORMAL", ToastLogLevel.INFO, "m")));
        assertEquals(0, filter.filter(log("NORMAL", ToastLogLevel.WARN, "m")));
        assertEquals(0, filter.filter(log("NORMAL", ToastLogLevel.ERROR, "m")));
        // A filter constructed with false catches nothing here, even DEBUG.
        assertEquals(0, new LogLevelFilter(false).filter(log("NORMAL", ToastLogLevel.DEBUG, "m")));
    }

    @Test
    public void typeFiltersMatchExactTypes() {
        LogTypeFilter filter = new LogTypeFilter(true);
        filter.setTypes(Arrays.asList("SESSION"));
        assertEquals(1, filter.filter(log("SESSION", ToastLogLevel.NONE, "m")));
        // Matching is case-sensitive, so "session" does not match the listed "SESSION".
        assertEquals(0, filter.filter(log("session", ToastLogLevel.NONE, "m")));
        assertEquals(1, new CrashLogFilter(true).filter(log("HANDLED", ToastLogLevel.FATAL, "m")));
        assertEquals(0, new NormalLogFilter(true).filter(log("CRASH", ToastLogLevel.FATAL, "m")));
    }

    @Test
    public void duplicateFilterDropsRepeatedLogWithinExpiry() {
        DuplicateLogFilter filter = new DuplicateLogFilter(true);
        filter.setExpireTime(60_000);
        // The first sighting passes, an identical log inside 60 000 ms is caught, and the same
        // message at another level counts as new.
        assertEquals(0, filter.filter(log("NORMAL", ToastLogLevel.ERROR, "same")));
        assertEquals(1, filter.filter(log("NORMAL", ToastLogLevel.ERROR, "same")));
        assertEquals(0, filter.filter(log("NORMAL", ToastLogLevel.WARN, "same")));
    }
}
