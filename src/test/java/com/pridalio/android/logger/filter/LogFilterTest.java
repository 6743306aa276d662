package com.pridalio.android.logger.filter;

import static org.junit.Assert.assertEquals;

import com.pridalio.android.logger.LogData;
import com.pridalio.android.logger.LogLevel2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class LogFilterTest {

    private static LogData log(String type, LogLevel2 level, String message) {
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
        filter.setLevel(LogLevel2.WARN);
        assertEquals(1, filter.filter(log("NORMAL", LogLevel2.INFO, "m")));
        assertEquals(0, filter.filter(log("NORMAL", LogLevel2.WARN, "m")));
        assertEquals(0, filter.filter(log("NORMAL", LogLevel2.ERROR, "m")));
        assertEquals(0, new LogLevelFilter(false).filter(log("NORMAL", LogLevel2.DEBUG, "m")));
    }

    @Test
    public void typeFiltersMatchExactTypes() {
        LogTypeFilter filter = new LogTypeFilter(true);
        filter.setTypes(Arrays.asList("SESSION"));
        assertEquals(1, filter.filter(log("SESSION", LogLevel2.NONE, "m")));
        assertEquals(0, filter.filter(log("session", LogLevel2.NONE, "m")));
        assertEquals(1, new CrashLogFilter(true).filter(log("HANDLED", LogLevel2.FATAL, "m")));
        assertEquals(0, new NormalLogFilter(true).filter(log("CRASH", LogLevel2.FATAL, "m")));
    }

    @Test
    public void duplicateFilterDropsRepeatedLogWithinExpiry() {
        DuplicateLogFilter filter = new DuplicateLogFilter(true);
        filter.setExpireTime(60_000);
        assertEquals(0, filter.filter(log("NORMAL", LogLevel2.ERROR, "same")));
        assertEquals(1, filter.filter(log("NORMAL", LogLevel2.ERROR, "same")));
        assertEquals(0, filter.filter(log("NORMAL", LogLevel2.WARN, "same")));
    }
}
