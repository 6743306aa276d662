/*
 * Counts the started activities from the lifecycle callbacks and derives the app's foreground or
 * background state from that count. Only the start and stop callbacks change the count; the other
 * callbacks do nothing.
 */
package com.milevo.toast.file.application;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Tells whether any activity of the app is started (foreground) or none is (background).
 */
public class AppActivityLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {

    public enum AppStatus {
        BACKGROUND, FOREGROUND
    }

    /**
     * The number of activities between onActivityStarted and onActivityStopped. With two started
     * activities, stopping one leaves 1, which still gives FOREGROUND.
     */
    private int startedCount = 0;

    public AppStatus getAppStatus() {
        return startedCount > 0 ? AppStatus.FOREGROUND : AppStatus.BACKGROUND;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        startedCount++;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // The guard keeps the count from going below zero when a stop arrives without a matching
        // start, such as for an activity started before these callbacks were registered.
        if (startedCount > 0) {
            startedCount--;
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
