/*
 * Returns the ID of the default time zone, such as "Asia/Seoul".
 */
package com.pridalio.android.common;

import java.util.TimeZone;

public final class TimeZoneUtil {

    private TimeZoneUtil() {
    }

    public static String getTimeZoneId() {
        return TimeZone.getDefault().getID();
    }
}
