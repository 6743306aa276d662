/*
 * Picks one of two SMS sources when constructed and ties this receiver to it. Callers set the
 * listener with start, which also starts the SMS Retriever in hash mode. They register and
 * unregister with the same Context. SmsReceiver.onReceive drops every broadcast while listener is
 * null, so messages before start or after unregister are ignored.
 */
package com.pridalio.android.paycoid.sms;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.IntentFilter;
import android.provider.Telephony;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.google.android.gms.auth.api.phone.SmsRetriever;

/**
 * The SMS receiver of the sign-in web view. With SMS hash support it listens to the SMS Retriever
 * API (started by start()); without it, to the system SMS broadcast (needs RECEIVE_SMS).
 */
public class PaycoIdSmsReceiver extends SmsReceiver {
    /**
     * Broadcasts of SMS_RETRIEVED_ACTION are accepted only from a sender holding this permission.
     */
    private static final String SMS_RETRIEVER_SEND_PERMISSION = "com.google.android.gms.auth.api.phone.permission.SEND";

    private final Activity activity;
    private final boolean isSupportSmsHash;
    /**
     * Guards unregisterReceiver, which throws IllegalArgumentException for a receiver that is not
     * registered.
     */
    private boolean registered = false;

    public PaycoIdSmsReceiver(@NonNull Activity activity, boolean isSupportSmsHash) {
        this.activity = activity;
        this.isSupportSmsHash = isSupportSmsHash;
    }

    public void start(@NonNull SmsAuthCodeListener listener) {
        this.listener = listener;
        if (isSupportSmsHash) {
            // Without hash support nothing is started here; the system SMS broadcast needs no
            // start call.
            SmsRetriever.getClient(activity).startSmsRetriever();
        }
    }

    public void registerBroadcastReceiver(@NonNull Context context) {
        if (isSupportSmsHash) {
            ContextCompat.registerReceiver(context, this, new IntentFilter(SmsRetriever.SMS_RETRIEVED_ACTION),
                    SMS_RETRIEVER_SEND_PERMISSION, null, ContextCompat.RECEIVER_EXPORTED);
        } else {
            ContextCompat.registerReceiver(context, this, new IntentFilter(Telephony.Sms.Intents.SMS_RECEIVED_ACTION),
                    Manifest.permission.BROADCAST_SMS, null, ContextCompat.RECEIVER_EXPORTED);
        }
        registered = true;
    }

    public void unregisterBroadcastReceiver(@NonNull Context context) {
        // Cleared before unregistering, so a broadcast already on its way is dropped by
        // onReceive's null check.
        listener = null;
        if (registered) {
            context.unregisterReceiver(this);
            registered = false;
        }
    }
}
