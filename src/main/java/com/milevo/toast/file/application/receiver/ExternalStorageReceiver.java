/*
 * Handles media mount and unmount broadcasts. It filters out the primary external storage and some
 * USB actions, rebuilds the storage map, and tells RemoteResponseManager that storage is available
 * or gone. The order of these steps differs between mount and unmount. Every broadcast with a path
 * and an action that is not ignored is then posted to EventBus as a StorageEvent.
 */
package com.milevo.toast.file.application.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.Nullable;
import androidx.core.util.ObjectsCompat;

import com.milevo.toast.file.application.event.StorageEvent;
import com.milevo.toast.file.application.preferences.GeneralPreferences;
import com.milevo.toast.file.common.file.ExternalStorageType;
import com.milevo.toast.file.common.file.ExternalStorageHelper;
import com.milevo.toast.file.common.util.VersionUtils;
import com.milevo.toast.file.remote.dispatch.RemoteResponseManager;
import com.pridalio.android.toastappbase.log.BaseLog;

import org.greenrobot.eventbus.EventBus;

@SuppressWarnings("deprecation")
public class ExternalStorageReceiver extends BroadcastReceiver {
    /**
     * Bound to the main looper, so the delayed storage notification runs on the main thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    @Nullable
    private String normalizeAction(@Nullable String path, @Nullable String action) {
        // When the USB-connected flag is set and the path is under /mnt/media_rw, a
        // scanner-started action counts as a mount, so that path goes through the mount handling.
        if (GeneralPreferences.isConnectUsb() && (path != null) && path.contains("/mnt/media_rw")) {
            action = (Intent.ACTION_MEDIA_SCANNER_STARTED.equalsIgnoreCase(action))
                    ? Intent.ACTION_MEDIA_MOUNTED : action;
        }

        return action;
    }

    private boolean shouldIgnoreBroadcast(String path, String action) {
        try {
            // The primary external storage path is always ignored, for every action.
            if (ObjectsCompat.equals(path, Environment.getExternalStorageDirectory().getAbsolutePath())) {
                BaseLog.d("external storage path [ " + path + " ] is acted - " + action + ". So ignoring this broadcast.");
                return true;
            } else {
                ExternalStorageType storageType = ExternalStorageHelper.getStorageType(path);

                // For USB storage, unmount actions are dropped here, so USB removal reaches
                // listeners only through other actions.
                if (storageType == ExternalStorageType.USB) {
                    if (Intent.ACTION_MEDIA_UNMOUNTED.equals(action)) {
                        return true;
                    } else if (Intent.ACTION_MEDIA_EJECT.equals(action)) {
                        return true;
                    }
                }

                return false;
            }
        } catch (Exception e) {
            BaseLog.d("ExternalStorageReceiver > getExternalStorageDirectory() error : ", e);
            // If the storage lookup throws, the broadcast is dropped rather than handled half-way.
            return true;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Uri data = intent.getData();
        String path = (data != null) ? data.getPath() : null;
        String action = normalizeAction(path, intent.getAction());

        if ((path != null) && (action != null)) {
            if (action.equals(Intent.ACTION_MEDIA_MOUNTED) || action.equals(Intent.ACTION_MEDIA_UNMOUNTED)) {
                if (shouldIgnoreBroadcast(path, action)) {
                    return;
                }

                // true for MOUNTED, false for UNMOUNTED.
                final boolean available = action.equals(Intent.ACTION_MEDIA_MOUNTED);

                if (available) {
                    // On mount the map is rebuilt first, so listeners notified later can already
                    // look up the new path.
                    ExternalStorageHelper.initStorageMap(context, GeneralPreferences.isConnectUsb());
                }

                // Effectively-final copy of the path for the lambda.
                final String finalPath = path;

                handler.postDelayed(() -> {
                    RemoteResponseManager.getInstance().notifyStorageChange(available, finalPath);

                    // On unmount, listeners are notified while the map still holds the removed
                    // path, and the map is rebuilt afterwards.
                    if (!available) {
                        ExternalStorageHelper.initStorageMap(context, GeneralPreferences.isConnectUsb());
                    }
                }, (VersionUtils.isMarshmallowOrLater()) ? 0 : 1000);
            }
            // Actions other than mount and unmount skip the map work and are only posted here; an
            // action StorageEvent does not map makes its constructor throw.
            EventBus.getDefault().post(new StorageEvent(action, path));
        }
    }
}
