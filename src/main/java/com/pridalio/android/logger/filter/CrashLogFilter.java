package com.pridalio.android.logger.filter;

import java.util.Arrays;

/**
 * crash 로그타입 (CRASH, CRASH_FROM_INACTIVATED_STATE, HANDLED) 로그만 필터링 한다.
 */
public class CrashLogFilter extends LogTypeFilter {

    public CrashLogFilter(boolean enabled) {
        // Matches a log only when its type equals one of these three strings exactly.
        super("CrashLogFilter", Arrays.asList("CRASH", "CRASH_FROM_INACTIVATED_STATE", "HANDLED"), enabled);
    }
}
