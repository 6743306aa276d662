package com.pridalio.android.logger.filter;

/**
 * normal 로그타입 로그만 필터링 한다.
 */
public class NormalLogFilter extends LogTypeFilter {

    public NormalLogFilter(boolean enabled) {
        // Matches only logs whose type is exactly "NORMAL".
        super("NormalLogFilter","NORMAL", enabled);
    }
}
