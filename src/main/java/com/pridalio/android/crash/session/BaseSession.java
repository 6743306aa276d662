/*
 * Gives each session a random UUID string exactly once. begin either creates the id at once when
 * ActivityTracker already counts an activity, or defers creation until the first activity is
 * created. Subclasses receive the id through onSessionIdCreated, and getSessionId returns null
 * until then.
 */
package com.pridalio.android.crash.session;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pridalio.android.appinfo.ActivityTracker;

import java.util.UUID;

public abstract class BaseSession implements SessionState {

    private String sessionId;
    private boolean started = false;

    private void generateSessionId() {
        // The started flag makes generation run once, so repeated begin calls or a late listener
        // callback never replace the id or call onSessionIdCreated a second time.
        if (started) {
            return;
        }

        sessionId = UUID.randomUUID().toString();
        onSessionIdCreated(sessionId);
        started = true;
    }

    @Override
    @Nullable
    public String getSessionId() {
        return sessionId;
    }

    public void begin() {
        if (ActivityTracker.getActivityCount() > 0) {
            generateSessionId();
        } else {
            ActivityTracker.addListener(new ActivityTracker.ActivityListener() {
                @Override
                public void onActivityCreated(Activity activity) {
                    // remove listener
                    ActivityTracker.removeListener(this);
                    // Removing the listener before generating means only the first created
                    // activity triggers generation.
                    generateSessionId();
                }

                @Override
                public void onActivityStarted(Activity activity) { }

                @Override
                public void onActivityResumed(Activity activity) { }

                @Override
                public void onActivityPaused(Activity activity) { }

                @Override
                public void onActivityStopped(Activity activity) { }

                @Override
                public void onActivityDestroyed(Activity activity) { }
            });
        }
    }

    @Override
    public boolean isStarted() {
        return started;
    }

    protected abstract void onSessionIdCreated(@NonNull String sessionId);
}
