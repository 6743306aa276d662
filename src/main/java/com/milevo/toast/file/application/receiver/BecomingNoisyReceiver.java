/*
 * Pauses media playback when audio is about to become noisy. It is a receiver that registers
 * itself at runtime on the context it was given, rather than one declared statically. It controls
 * the media session through a controller built from the session token. The registered flag makes
 * repeated register and unregister calls do nothing, and it only changes when the platform call
 * succeeds.
 */
package com.milevo.toast.file.application.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.RemoteException;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;

import androidx.core.util.ObjectsCompat;

import com.pridalio.android.toastappbase.log.BaseLog;

public class BecomingNoisyReceiver extends BroadcastReceiver {
    private final Context context;
    private final MediaControllerCompat mediaController;
    private final IntentFilter noisyFilter = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
    private boolean registered = false;

    /**
     * Building the MediaControllerCompat can throw RemoteException, which is passed on to the
     * caller.
     */
    public BecomingNoisyReceiver(Context context, final MediaSessionCompat.Token token) throws RemoteException {
        this.context = context;
        mediaController = new MediaControllerCompat(context, token);
    }

    public void register() {
        if (registered) {
            return;
        }
        try {
            // On failure the flag stays false, so a later register call will try again.
            context.registerReceiver(this, noisyFilter);
            registered = true;
        } catch (Exception e) {
            BaseLog.d("Register NoisyReceiver Error - ", e);
        }
    }

    public void unregister() {
        if (!registered) {
            return;
        }
        try {
            // Because the flag is cleared only on success, a failed unregister can be retried.
            context.unregisterReceiver(this);
            registered = false;
        } catch (Exception e) {
            BaseLog.d("Unregister NoisyReceiver Error - ", e);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The action is checked even though the filter has only this one action, so a broadcast
        // sent to this receiver in any other way is ignored.
        if (ObjectsCompat.equals(intent.getAction(), AudioManager.ACTION_AUDIO_BECOMING_NOISY)) {
            if (mediaController.getTransportControls() != null) {
                mediaController.getTransportControls().pause();
            }
        }
    }
}
