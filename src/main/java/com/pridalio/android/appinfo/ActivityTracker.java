/*
 * Registers one lifecycle callback set with the Application and counts activities created but not
 * destroyed. Every lifecycle event except saving instance state goes to each ActivityListener in
 * registration order, on the thread delivering the callback. The count is guarded by the class
 * lock, and only events after init are seen.
 */
package com.pridalio.android.appinfo;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.annotation.NonNull;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Counts the app's live activities (created and not yet destroyed) and forwards lifecycle events
 * to listeners. It counts from the moment init registers it with the application.
 */
public final class ActivityTracker {

    /**
     * Copy-on-write: each callback loop iterates a snapshot, so a listener may add or remove
     * listeners during a callback without disturbing the loop; adding copies the list, reading
     * does not.
     */
    private static final List<ActivityListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Changed only under the class lock, the same lock getActivityCount holds, so reads see the
     * latest value.
     */
    private static int activityCount;
    /**
     * Guards init so callbacks are registered once; a second init, even with another Application,
     * returns at once.
     */
    private static boolean registered;

    private ActivityTracker() {
    }

    public static synchronized void init(@NonNull Application application) {
        if (registered) {
            return;
        }
        registered = true;
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(@NonNull Activity activity, Bundle savedInstanceState) {
                synchronized (ActivityTracker.class) {
                    // The lock covers only the counter; listeners run after it is released, so a
                    // slow listener does not hold up threads reading the count.
                    activityCount++;
                }
                for (ActivityListener l : listeners) {
                    l.onActivityCreated(activity);
                }
            }

            @Override
            public void onActivityStarted(@NonNull Activity activity) {
                for (ActivityListener l : listeners) {
                    l.onActivityStarted(activity);
                }
            }

            @Override
            public void onActivityResumed(@NonNull Activity activity) {
                for (ActivityListener l : listeners) {
                    l.onActivityResumed(activity);
                }
            }

            @Override
            public void onActivityPaused(@NonNull Activity activity) {
                for (ActivityListener l : listeners) {
                    l.onActivityPaused(activity);
                }
            }

            @Override
            public void onActivityStopped(@NonNull Activity activity) {
                for (ActivityListener l : listeners) {
                    l.onActivityStopped(activity);
                }
            }

            // Saving state is not forwarded; ActivityListener has no method for it.
            @Override
            public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(@NonNull Activity activity) {
                synchronized (ActivityTracker.class) {
                    activityCount--;
                }
                for (ActivityListener l : listeners) {
                    l.onActivityDestroyed(activity);
                }
            }
        });
    }

    public static synchronized int getActivityCount() {
        return activityCount;
    }

    /**
     * A listener added twice is called twice per event; remove takes out one occurrence at a time.
     */
    public static void addListener(@NonNull ActivityListener listener) {
        listeners.add(listener);
    }

    public static void removeListener(@NonNull ActivityListener listener) {
        listeners.remove(listener);
    }

    public interface ActivityListener {
        void onActivityCreated(Activity activity);

        void onActivityStarted(Activity activity);

        void onActivityResumed(Activity activity);

        void onActivityPaused(Activity activity);

        void onActivityStopped(Activity activity);

        void onActivityDestroyed(Activity activity);
    }
}
