/*
 * Handles the system-dialog close broadcast. A home or recent-apps reason marks the user as having
 * left, and any other action or reason is ignored.
 */
package com.milevo.toast.file.application.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.milevo.toast.file.application.preferences.GeneralPreferences;

/**
 * The home or recent-apps key closes the system dialogs: that is recorded as the user leaving, as
 * ScreenReceiver does for screen off.
 */
public class SystemStatusReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intent.getAction())) {
            return;
        }
        // A missing extra gives null, which matches neither literal, so the flag is left
        // unchanged.
        String reason = intent.getStringExtra("reason");
        if ("homekey".equals(reason) || "recentapps".equals(reason)) {
            GeneralPreferences.setUserLeave(Boolean.TRUE);
        }
    }
}
