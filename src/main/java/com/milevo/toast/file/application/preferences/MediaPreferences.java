/*
 * Stores the player's repeat mode as an int and the shuffle flag as a boolean under fixed keys in
 * one lazily built singleton. An unset repeat mode reads 0 and an unset shuffle flag reads false.
 */
package com.milevo.toast.file.application.preferences;

import android.content.Context;

import com.milevo.toast.file.application.AppApplication;

/**
 * Playback settings in an unencrypted store, "com.milevo.toast.file.pref.media".
 */
public class MediaPreferences extends BasePreferences {
    private static BasePreferences instance;

    private MediaPreferences(Context context, String name) {
        super(context, name, false);
    }

    /**
     * Only the first call's context is used. Later calls return the stored instance.
     */
    public static BasePreferences getInstance(Context context) {
        if (instance == null) {
            instance = new MediaPreferences(context, "com.milevo.toast.file.pref.media");
        }
        return instance;
    }

    /**
     * Any int is stored as given, with no range check.
     */
    public static void setRepeatMode(int repeatMode) {
        getInstance(AppApplication.appContext).putInt("PREF_REPEAT_MODE", repeatMode);
    }

    public static int getRepeatMode() {
        return getInstance(AppApplication.appContext).getInt("PREF_REPEAT_MODE", 0);
    }

    public static void setShuffleMode(boolean isShuffleOn) {
        getInstance(AppApplication.appContext).putBoolean("PREF_SHUFFLE_MODE", isShuffleOn);
    }

    public static boolean isShuffleMode() {
        return getInstance(AppApplication.appContext).getBoolean("PREF_SHUFFLE_MODE", false);
    }
}
