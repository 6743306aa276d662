/*
 * Reports whether there is no activity or it is already finishing, so UI work should stop.
 */
package com.pridalio.android.paycoid.util;

import android.app.Activity;

public class ActivityUtils {

    public static boolean activityNullOrFinishing(Activity activity) {
        return activity == null || activity.isFinishing();
    }
}
