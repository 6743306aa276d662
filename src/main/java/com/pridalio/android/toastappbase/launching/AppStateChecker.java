/*
 * Enum singleton that tracks whether the app's UI was hidden since an activity was last created or
 * destroyed. BaseLaunching.init registers it for both activity lifecycle and component callbacks,
 * and BaseLaunching.wasInBackground reads the flag.
 */
package com.pridalio.android.toastappbase.launching;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.res.Configuration;
import android.os.Bundle;

public enum AppStateChecker implements Application.ActivityLifecycleCallbacks, ComponentCallbacks2 {

    instance;

    /**
     * Set only by onTrimMemory and cleared by activity creation or destruction; no other shown
     * callback changes it.
     */
    private boolean wasInBackground = false;

    private void checkUpdate() {
        if (!wasInBackground) {
            return;
        }
    }

    public boolean wasInBackground() {
        return wasInBackground;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // Creating any activity resets the flag, so after onTrimMemory a newly created activity
        // reads false.
        wasInBackground = false;

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        wasInBackground = false;

    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        checkUpdate();
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

    }

    @Override
    public void onLowMemory() {

    }

    @Override
    public void onTrimMemory(int level) {
        // Other trim levels leave the flag as it is; only the UI-hidden level marks the app as
        // having gone to the background.
        if (level == TRIM_MEMORY_UI_HIDDEN) {
            wasInBackground = true;
        }
    }

}
