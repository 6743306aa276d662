/*
 * Static pass-throughs that forward their arguments unchanged to ActivityNavigator and return its
 * answer, keeping no state of their own.
 */
package com.milevo.toast.file.view.base.dialog;

import android.content.Intent;

import androidx.fragment.app.FragmentManager;

import com.milevo.toast.file.view.base.BaseAppCompatActivity;

/**
 * The names BaseAppCompatActivity uses for the routing in {@link ActivityNavigator}.
 */
public class ActivityResultHandler {

    public static void handleResult(FragmentManager fm, BaseAppCompatActivity activity,
                                    int requestCode, int resultCode, Intent data) {
        // Which fragment or activity handles the result is decided entirely inside
        // ActivityNavigator.
        ActivityNavigator.onActivityResultRouted(fm, activity, requestCode, resultCode, data);
    }

    /** True when the activity was redirected (or finished) and must stop setting itself up. */
    public static boolean isValidLaunch(BaseAppCompatActivity activity, Intent intent) {
        return ActivityNavigator.redirectIfLoginNeeded(activity, intent);
    }

    /**
     * Returns exactly what isNoRedirectActivity says for this activity; no further check is made
     * here.
     */
    public static boolean shouldReturnToMain(BaseAppCompatActivity activity) {
        return ActivityNavigator.isNoRedirectActivity(activity);
    }
}
