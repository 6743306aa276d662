/*
 * Builds Rx streams over the device's launchable apps: a recent list with per-app sizes sorted
 * newest-used first, a name-sorted list, a count-and-total-size summary, and a count of apps that
 * are no longer installed. Listing and size lookups are wrapped in fromCallable, so they run only
 * on subscription. The public methods pick a stream by API level and usage-access permission at
 * that moment.
 */
package com.milevo.toast.file.repository.apps;

import android.annotation.TargetApi;
import android.app.usage.UsageStats;
import android.content.Context;
import android.util.Pair;

import com.milevo.toast.file.application.SortConfig;
import com.milevo.toast.file.common.util.PackageInfos;
import com.milevo.toast.file.common.util.UsageStatsUtils;
import com.milevo.toast.file.common.util.VersionUtils;
import com.milevo.toast.file.model.local.report.InstalledApp;
import com.milevo.toast.file.view.setting.permission.checker.UsageAccessChecker;
import com.pridalio.android.toastappbase.log.BaseLog;

import hu.akarnokd.rxjava2.expr.StatementObservable;
import hu.akarnokd.rxjava2.expr.StatementSingle;

import hu.akarnokd.rxjava2.math.MathObservable;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Single;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class InstalledAppRepository {

  private static InstalledAppRepository instance = null;

  private List<InstalledApp> listAllAppsChecked(Context context) throws Exception {
    return listAllApps(context);
  }

  @TargetApi(23)
  private List<InstalledApp> listRecentApps(Context context) {
    // An exception from the usage-stats lookup or a per-package call ends the loop, but the apps
    // gathered so far are still returned.
    List<InstalledApp> installedApps = new ArrayList<>();
    List<String> packageNames = PackageInfos.getLaunchableAppPackages(context);

    try {
      Map<String, UsageStats> usageStats = UsageStatsUtils.getRecentUsageStats(context);

      for (String packageName : packageNames) {
        UsageStats stat = usageStats.get(packageName);
        // Apps without usage stats, or with a zero last-used time, are dated by their install time
        // so the sort can still place them.
        long lastUsed = (stat != null && stat.getLastTimeUsed() > 0) ? stat.getLastTimeUsed()
                                                                     : PackageInfos.getAppInstalledTime(context, packageName);
        String label = PackageInfos.getAppLabel(context, packageName);

        InstalledApp installedApp = new InstalledApp();
        installedApp.setPackageName(packageName);
        installedApp.setAppName(label);
        installedApp.setLastTimeUsed(lastUsed);

        installedApps.add(installedApp);
      }
    } catch (Exception e) {
      BaseLog.w("findInstalledApps ex: " + e);
    }
    return installedApps;
  }

  private List<InstalledApp> listAllApps(Context context) {
    List<InstalledApp> installedApps = new ArrayList<>();
    List<String> packages = PackageInfos.getLaunchableAppPackages(context);

    try {
      for (String aPackage : packages) {
        InstalledApp item = new InstalledApp();
        String packageName = aPackage;
        String name = PackageInfos.getAppLabel(context, aPackage);
        item.setPackageName(packageName);
        item.setAppName(name);
        installedApps.add(item);
      }
    } catch (Exception e) {
      BaseLog.w("getInstalledApps ex: " + e);
    }
    return installedApps;
  }

  private Observable<List<InstalledApp>> appsWithPackageSizes(Context context,
                                                              List<InstalledApp> installedApps) {
    return Observable.fromCallable(new AppPackageSizeTask(context, installedApps));
  }

  @TargetApi(26)
  private Observable<List<InstalledApp>> appsWithStorageStats(Context context,
                                                              List<InstalledApp> installedApps) {
    return Observable.fromCallable(new AppStorageSizeTask(context, installedApps));
  }

  private Single<List<InstalledApp>> sortedRecentApps(Context context) {
    // The single emitted list goes through zipAppSizes, is split into elements and collected again
    // newest first. For example, apps last used at 300, 100 and 200 come out as 300, 200, 100.
    return Observable.fromCallable(() -> listRecentAppsSync(context))
        .switchMap(listed -> zipAppSizes(context, listed))
        .flatMapIterable(AppListFlattener.instance)
        .toSortedList((a, b) -> Long.compare(a.getLastTimeUsed(), b.getLastTimeUsed()) * -1);
  }

  private Single<Pair<Integer, Long>> recentAppsSummary(Context context) {
    // The sum from totalSizeOf is paired with the list size, so three apps of 5, 10 and 15 bytes
    // give (3, 30). If no pair is emitted, (0, 0) is used instead.
    return sortedRecentApps(context)
        .toObservable()
        .flatMap(this::totalSizeOf, (installeds, aLong) ->
            new Pair<>(installeds.size(), aLong))
        .switchIfEmpty(Observable.fromCallable(() -> new Pair<>(0, 0L)))
        .singleOrError();
  }

  private Single<List<InstalledApp>> sortedAppsByName(Context context) {
    return Observable.fromCallable(() -> listAllAppsChecked(context))
        .flatMapIterable(AppListIterator.instance)
        .toSortedList((a, b) -> SortConfig.compareNameIgnoreCase(a.getAppName(), b.getAppName()));
  }

  /**
   * Created on first call and reused; synchronized so concurrent first calls get one object.
   */
  public static synchronized InstalledAppRepository getInstance() {
    if (instance == null) {
      instance = new InstalledAppRepository();
    }
    return instance;
  }

  private Observable<Long> totalSizeOf(List<InstalledApp> apps) {
    // Adds up each app's stored total size, so the sizes must already have been set by one of the
    // size tasks.
    return MathObservable.sumLong(
        Observable.fromIterable(apps)
            .flatMap(app -> Observable.just(app.getTotalSize())));
  }

  private List<InstalledApp> listRecentAppsSync(Context context) throws Exception {
    return listRecentApps(context);
  }

  // storage stats on API 26+, package sizes otherwise
  private ObservableSource<List<InstalledApp>> zipAppSizes(Context context, List<InstalledApp> apps) throws Exception {
    // Both size streams are built here, but each is a fromCallable, so only the one chosen by the
    // Oreo check actually queries sizes.
    return StatementObservable.ifThen(
        VersionUtils::isAtLeastOreo,
        appsWithStorageStats(context, apps),
        appsWithPackageSizes(context, apps));
  }

  public Single<Pair<Integer, Long>> observeRecentAppsSummary(Context context) {
    // Below API 23 or without usage access the result is (-1, -1), which callers can tell apart
    // from an empty (0, 0) summary.
    return StatementSingle.ifThen(
        () -> VersionUtils.isAtLeastApi23() && UsageAccessChecker.hasUsageStatsPermission(context),
        recentAppsSummary(context),
        Single.just(new Pair<>(-1, -1L)));
  }

  public Single<List<InstalledApp>> observeVisibleApps(Context context) {
    // There are three outcomes. Below API 23 the apps are sorted by name. On API 23+ with usage
    // access they are the recent list, newest first. On API 23+ without access an empty list is
    // returned.
    return StatementSingle.ifThen(
        () -> !VersionUtils.isAtLeastApi23() || UsageAccessChecker.hasUsageStatsPermission(context),
        StatementSingle.ifThen(VersionUtils::isAtLeastApi23,
              sortedRecentApps(context),
              sortedAppsByName(context)),
        Single.just(new ArrayList<>()));
  }

  public Single<Long> observeUnusedAppsSize(Context context, List<InstalledApp> apps) {
    // Counts, rather than sizes, the given apps whose package is no longer installed; for example,
    // four apps with one uninstalled yield 1.
    return Observable.fromIterable(apps)
        .filter(input -> !PackageInfos.isAppInstalled(context, input.getPackageName()))
        .count();
  }

}
