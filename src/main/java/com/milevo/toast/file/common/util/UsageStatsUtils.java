/*
 * Wraps UsageStatsManager queries so callers get one UsageStats per package name. Both public
 * getters delegate to queryUsageStats with a fixed interval and time window from CalendarOffsets.
 * queryUsageStats removes duplicates from the raw list by keeping, per package, the entry with the
 * latest last-used time. If the system service is unavailable, the result is an empty map rather
 * than null.
 */
package com.milevo.toast.file.common.util;

import android.annotation.TargetApi;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.os.Build;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UsageStatsUtils {

    @TargetApi(Build.VERSION_CODES.M)
    public static Map<String, UsageStats> getUsageStats(Context context, long startTime) {
        return queryUsageStats(context, UsageStatsManager.INTERVAL_MONTHLY,
                startTime, CalendarOffsets.addMonths(2));
    }

    /**
     * Queries usage stats and keeps, per package, the entry with the latest last-used time.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public static Map<String, UsageStats> queryUsageStats(Context context,
                                                          int interval,
                                                          long beginTime,
                                                          long endTime) {
        Map<String, UsageStats> map = new HashMap<>();

        UsageStatsManager usm =
                (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
        if (usm != null) {
            List<UsageStats> usageStats = usm.queryUsageStats(interval, beginTime, endTime);
            for (UsageStats usage : usageStats) {
                String packageName = usage.getPackageName();

                // On equal last-used times the entry already stored is kept. For example, entries
                // for one package used at 100 and then 200 leave the 200 entry, while 200 followed
                // by 100 also leaves the 200 entry.
                if (map.containsKey(packageName)
                        && map.get(packageName).getLastTimeUsed() >= usage.getLastTimeUsed()) {
                    continue;
                }

                map.put(packageName, usage);
            }
        }

        return map;
    }

    @TargetApi(Build.VERSION_CODES.M)
    public static Map<String, UsageStats> getRecentUsageStats(Context context) {
        return queryUsageStats(context, UsageStatsManager.INTERVAL_YEARLY,
                CalendarOffsets.yearsAgo(5), CalendarOffsets.addYears(1));
    }
}
