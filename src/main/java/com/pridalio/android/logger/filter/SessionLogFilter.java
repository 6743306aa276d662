package com.pridalio.android.logger.filter;

/**
 * session 로그타입 로그만 필터링 한다.
 */
public class SessionLogFilter extends LogTypeFilter {

    public SessionLogFilter(boolean enabled) {
        // Matches only logs whose type is exactly "SESSION".
        super("SessionLogFilter", "SESSION", enabled);
    }
}
