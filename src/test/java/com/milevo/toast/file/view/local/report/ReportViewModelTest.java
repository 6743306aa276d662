/*
 * Checks the unused-app report end to end. It installs three launchable packages through
 * DeviceTestSupport and gives Robolectric's usage-stats shadow a recent use for one of them. It
 * then builds the view model through the same factory call the main screen makes, starts its job
 * and waits on its unused-app event. The assertion keeps only the three test apps' names, so other
 * packages the environment reports do not affect the outcome.
 */
package com.milevo.toast.file.view.local.report;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.os.Looper;

import com.milevo.toast.file.application.AppExecutors;
import com.milevo.toast.file.model.local.report.unusedapp.UnusedApp;
import com.milevo.toast.file.repository.localcache.duplicate.DuplicateFileReportRepository;
import com.milevo.toast.file.repository.localcache.folder.CacheFolderRepository;
import com.milevo.toast.file.repository.massivefile.MassiveFileRepository;
import com.milevo.toast.file.repository.unusedapp.UnusedAppRepository;
import com.milevo.toast.file.view.local.DeviceTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowUsageStatsManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class ReportViewModelTest {
    /**
     * One day in milliseconds: 24 × 3600 × 1000 = 86,400,000. Because it is a long, products such
     * as 400 * DAY are computed in long and cannot overflow int.
     */
    private static final long DAY = 24L * 3600 * 1000;

    @Test
    public void unusedAppsAreThoseNotUsedForAMonthExceptNewlyInstalledOnes() throws Exception {
        long now = System.currentTimeMillis();
        DeviceTestSupport.grantUsageAccess();
        // Idle and Busy were installed 400 days ago and Fresh one day ago, so only the first two
        // are old enough to be judged on their use.
        DeviceTestSupport.installLaunchable("org.example.idle", "Idle", now - 400 * DAY);
        DeviceTestSupport.installLaunchable("org.example.busy", "Busy", now - 400 * DAY);
        DeviceTestSupport.installLaunchable("org.example.fresh", "Fresh", now - DAY);
        Context app = RuntimeEnvironment.getApplication();
        ShadowUsageStatsManager usage = shadowOf((UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE));
        // The same record goes into both the monthly and the yearly bucket, so Busy counts as used
        // two days ago whichever interval the report queries.
        for (int interval : new int[]{UsageStatsManager.INTERVAL_MONTHLY, UsageStatsManager.INTERVAL_YEARLY}) {
            usage.addUsageStats(interval, ShadowUsageStatsManager.UsageStatsBuilder.newBuilder().setPackageName("org.example.busy")
                    .setFirstTimeStamp(now - 20 * DAY).setLastTimeStamp(now).setLastTimeUsed(now - 2 * DAY).build());
        }

        // As MainActivity builds it.
        Executor worker = AppExecutors.getInstance().getWorkerExecutor();
        VideoViewModel model = new VideoViewModel.ReportViewModelFactory(RuntimeEnvironment.getApplication(),
                MassiveFileRepository.getInstance(worker), CacheFolderRepository.getInstance(worker),
                UnusedAppRepository.getInstance(), DuplicateFileReportRepository.getInstance(worker)).create(VideoViewModel.class);
        AtomicReference<List<UnusedApp>> shown = new AtomicReference<>();
        // Only a result that carries data is kept; any event without data leaves the reference
        // null, and the poll below keeps waiting.
        model.getUnusedAppLiveEvent().observeForever(result -> {
            if (result != null && result.data != null) shown.set(result.data);
        });
        model.enqueueUnusedAppJob();
        // Polls for up to 60 seconds. The job runs on the worker executor, and idling the main
        // looper lets its posted result reach the observer.
        for (long end = System.currentTimeMillis() + 60000; shown.get() == null && System.currentTimeMillis() < end; ) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        List<String> names = new ArrayList<>();
        for (UnusedApp unused : shown.get()) names.add(unused.getAppName());
        // retainAll drops every app except the three installed here and keeps the order of the
        // shown list, so the expected list is exactly Idle.
        names.retainAll(List.of("Idle", "Busy", "Fresh"));
        assertEquals(List.of("Idle"), names);
    }
}
