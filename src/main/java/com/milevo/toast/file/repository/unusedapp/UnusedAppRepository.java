/*
 * Builds the list of launchable apps that look unused, with their sizes and total, and caches the
 * list between runs. getUnusedApps serves the cache when there is one. Otherwise it checks usage
 * access from Marshmallow on, lists candidate apps and sizes them in place with the storage stats
 * or package manager callable, chosen by Android version. It then sorts them largest first, sums
 * and saves them. countUnusedApps later takes a shown list, counts and sums the apps since
 * uninstalled, and clears the cache so the next call scans again.
 */
package com.milevo.toast.file.repository.unusedapp;

import android.annotation.TargetApi;
import android.app.usage.UsageStats;
import android.content.Context;
import android.util.Pair;

import com.milevo.toast.file.common.util.PackageInfos;
import com.milevo.toast.file.common.util.UsageStatsUtils;
import com.milevo.toast.file.common.util.VersionUtils;
import com.milevo.toast.file.model.local.report.unusedapp.UnusedApp;
import com.milevo.toast.file.repository.localcache.BaseLocalCacheReportRepository;
import com.milevo.toast.file.view.local.report.LocalReportJob;
import com.milevo.toast.file.view.setting.permission.checker.UsageAccessChecker;
import com.pridalio.android.toastappbase.log.BaseLog;

import hu.akarnokd.rxjava2.expr.StatementObservable;
import hu.akarnokd.rxjava2.expr.StatementSingle;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Single;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class UnusedAppRepository extends BaseLocalCacheReportRepository<UnusedApp> {
    private static UnusedAppRepository instance;

    /**
     * Creates the single shared instance on first use, under the class lock.
     */
    public static synchronized UnusedAppRepository getInstance() {
        UnusedAppRepository unusedAppRepository;
        synchronized (UnusedAppRepository.class) {
            if (instance == null) {
                instance = new UnusedAppRepository();
            }
            unusedAppRepository = instance;
        }
        return unusedAppRepository;
    }

    public Single<Pair<Long, List<UnusedApp>>> getUnusedApps(final Context context) {
        // The conditions are checked on subscription. Before Marshmallow no permission check
        // applies. From Marshmallow on, an app without usage access gets a sum of -1 with an empty
        // list, which differs from the 0 sum that a real empty result gives.
        return StatementSingle.ifThen(() -> isCached(), loadCachedObservable(), StatementSingle.ifThen(
                () -> !VersionUtils.isMarshmallowOrLater() || UsageAccessChecker.hasUsageStatsPermission(context),
                loadUnusedAppsObservable(context),
                Single.fromCallable(() -> new Pair<Long, List<UnusedApp>>(-1L, new ArrayList<>()))));
    }

    private Single<Pair<Long, List<UnusedApp>>> loadCachedObservable() {
        return Observable.fromCallable(() -> loadCachedApps())
                .flatMap(unusedApps -> sumTotalSize(unusedApps), (unusedApps, sum) -> new Pair<>(sum, unusedApps))
                .switchIfEmpty(Observable.fromCallable(() -> new Pair<Long, List<UnusedApp>>(0L, new ArrayList<>()))).singleOrError();
    }

    private Single<Pair<Long, List<UnusedApp>>> loadUnusedAppsObservable(Context context) {
        // The chosen callable sets the sizes in place. The list is then flattened and sorted
        // largest first by negating Long.compare, and only the list part of the pair is cached.
        return Observable.fromCallable(() -> loadUnusedApps(context)).switchMap(unusedApps -> buildSizeObservable(context, unusedApps))
                .flatMapIterable(UnusedAppFlattener.INSTANCE)
                .toSortedList((app1, app2) -> Long.compare(app1.getTotalSize(), app2.getTotalSize()) * -1).toObservable()
                .flatMap(unusedApps -> sumTotalSize(unusedApps), (unusedApps, sum) -> new Pair<>(sum, unusedApps))
                .doOnNext(unusedApps -> saveUnusedApps(unusedApps))
                .switchIfEmpty(Observable.fromCallable(() -> new Pair<Long, List<UnusedApp>>(0L, new ArrayList<>()))).singleOrError();
    }

    private List<UnusedApp> loadUnusedApps(Context context) throws Exception {
        // From Marshmallow on, candidates are picked by usage stats. Older versions list every
        // launchable app, with no last-used time.
        return VersionUtils.isMarshmallowOrLater() ? listUnusedAppsFromUsage(context) : listInstalledApps(context);
    }

    @TargetApi(23)
    private List<UnusedApp> listUnusedAppsFromUsage(Context context) {
        List<UnusedApp> unusedAppList = new ArrayList<>();
        List<String> packageNameList = PackageInfos.getLaunchableAppPackages(context);
        Calendar calendar = Calendar.getInstance();
        // one month back
        calendar.add(2, -1);
        long timeLimit = calendar.getTimeInMillis();
        // The try wraps the whole loop, so an exception stops the scan and returns the apps
        // gathered so far.
        try {
            Map<String, UsageStats> usageStatsLastMonth = UsageStatsUtils.getUsageStats(context, timeLimit);
            Set<String> packageNameHavingUsageStats = usageStatsLastMonth.keySet();
            Map<String, UsageStats> usageStatsCurrMonth = UsageStatsUtils.getRecentUsageStats(context);
            for (String packageName : packageNameList) {
                UsageStats usageStats;
                if (packageNameHavingUsageStats.contains(packageName) && usageStatsLastMonth.get(packageName) != null) {
                    usageStats = usageStatsLastMonth.get(packageName);
                } else {
                    usageStats = null;
                }
                long lastTimeUsed = -1;
                if (usageStats != null) {
                    lastTimeUsed = usageStats.getLastTimeUsed();
                }
                // An app with stats is kept if its last use is at or before timeLimit. An app with
                // no stats (lastTimeUsed -1) is kept only if it was installed at or before
                // timeLimit. So an app installed last week with no stats is skipped, while one
                // installed two months ago with no stats is kept.
                if (lastTimeUsed <= timeLimit) {
                    if (lastTimeUsed >= 0 || PackageInfos.getAppInstalledTime(context, packageName) <= timeLimit) {
                        Long time = null;
                        UsageStats stats = usageStatsCurrMonth.get(packageName);
                        // The stored time comes from the recent stats when they hold a positive
                        // last use, and otherwise from the install time.
                        if (stats == null || stats.getLastTimeUsed() <= 0) {
                            time = Long.valueOf(PackageInfos.getAppInstalledTime(context, packageName));
                        } else {
                            time = Long.valueOf(stats.getLastTimeUsed());
                        }
                        UnusedApp unusedApp = new UnusedApp();
                        String appLabel = PackageInfos.getAppLabel(context, packageName);
                        unusedApp.setPackageName(packageName);
                        unusedApp.setAppName(appLabel);
                        unusedApp.setLastTimeUsed(Long.valueOf(time.longValue()));
                        unusedAppList.add(unusedApp);
                    }
                }
            }
        } catch (Exception e) {
            BaseLog.w("getUnusedApps ex: " + e);
        }
        return unusedAppList;
    }

    private List<UnusedApp> listInstalledApps(Context context) {
        List<UnusedApp> unusedAppList = new ArrayList<>();
        List<String> packageNameList = PackageInfos.getLaunchableAppPackages(context);
        // As above, a failure ends the loop and keeps the apps already added.
        try {
            for (String packageName : packageNameList) {
                UnusedApp unusedApp = new UnusedApp();
                String appLabel = PackageInfos.getAppLabel(context, packageName);
                unusedApp.setPackageName(packageName);
                unusedApp.setAppName(appLabel);
                unusedAppList.add(unusedApp);
            }
        } catch (Exception e) {
            BaseLog.w("getInstalledApps ex: " + e);
        }
        return unusedAppList;
    }

    private ObservableSource<List<UnusedApp>> buildSizeObservable(Context context, List<UnusedApp> unusedApps) throws Exception {
        // Both sources are built now, but the version check runs on subscription. Oreo and later
        // read storage stats, and older versions read the APK size.
        return StatementObservable.ifThen(VersionUtils::isOreoOrLater, storageStatsObservable(context, unusedApps),
                packageManagerSizeObservable(context, unusedApps));
    }

    @TargetApi(26)
    private Observable<List<UnusedApp>> storageStatsObservable(Context context, List<UnusedApp> unusedApps) {
        return Observable.fromCallable(new StorageStatsCallable(context, unusedApps));
    }

    private Observable<List<UnusedApp>> packageManagerSizeObservable(Context context, List<UnusedApp> unusedApps) {
        return Observable.fromCallable(new UnusedAppSizeCallable(context, unusedApps));
    }

    private List<UnusedApp> loadCachedApps() throws Exception {
        return findCache(LocalReportJob.Type.UNUSED_APP, UnusedApp.class);
    }

    private void saveUnusedApps(Pair<Long, List<UnusedApp>> unusedApps) throws Exception {
        saveCache(LocalReportJob.Type.UNUSED_APP, unusedApps.second);
    }

    private boolean isCached() throws Exception {
        return hasCache(LocalReportJob.Type.UNUSED_APP);
    }

    private Observable<Long> sumTotalSize(List<UnusedApp> unusedAppList) {
        // Each size is wrapped as its own emission, and sumLong adds them up.
        return hu.akarnokd.rxjava2.math.MathObservable.sumLong(Observable.fromIterable(unusedAppList).flatMap(unusedApp -> Observable.just(unusedApp.getTotalSize())));
    }

    public Observable<Pair<Long, Integer>> countUnusedApps(final Context context, List<UnusedApp> unusedApps) {
        // Keeps only apps no longer installed. For example, if two listed apps of 10 MB and 30 MB
        // were uninstalled, the result is (40 MB, 2). saveCount then clears the cache, so the next
        // getUnusedApps scans again.
        return Observable.fromIterable(unusedApps).filter(unusedApp -> !PackageInfos.isAppInstalled(context, unusedApp.getPackageName()))
                .toList().toObservable()
                .flatMap(removedApps -> sumTotalSize(removedApps), (removedApps, totalSize) -> saveCount(removedApps, totalSize));
    }

    private Pair<Long, Integer> saveCount(List<UnusedApp> unusedApps, Long totalSize) throws Exception {
        deleteCache(LocalReportJob.Type.UNUSED_APP);
        return new Pair<>(totalSize, unusedApps.size());
    }
}
