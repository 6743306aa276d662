/*
 * Turns two SMS broadcasts into listener calls. A Retriever success and a system SMS both go
 * through findAuthCode to onReceive, and a Retriever TIMEOUT goes to onTimeout. Subclasses such as
 * PaycoIdSmsReceiver set and clear the listener field; while it is null every broadcast is
 * ignored.
 */
package com.pridalio.android.paycoid.sms;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Telephony;
import android.telephony.SmsMessage;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.pridalio.android.paycoid.util.PaycoIdUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Takes the six-digit auth code out of an incoming SMS, either from the SMS Retriever broadcast
 * (for an SMS that carries the app hash) or from the system SMS broadcast, and hands it to the
 * listener; a message without a code gives "".
 */
public class SmsReceiver extends BroadcastReceiver {
    /**
     * Matches maximal runs of digits, so "1234567" is tested as one seven-digit candidate and is
     * never split into a six-digit part.
     */
    private static final Pattern NUMBER = Pattern.compile("\\d+");

    public interface SmsAuthCodeListener {
        void onReceive(@NonNull String authCode);

        void onTimeout();
    }

    @Nullable
    protected SmsAuthCodeListener listener;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (listener == null || intent == null) {
            return;
        }
        if (SmsRetriever.SMS_RETRIEVED_ACTION.equals(intent.getAction())) {
            Bundle extras = intent.getExtras();
            // Missing extras or a missing status ends handling quietly; the listener hears
            // nothing.
            Status status = extras == null ? null : (Status) extras.get(SmsRetriever.EXTRA_STATUS);
            if (status == null) {
                return;
            }
            if (status.getStatusCode() == CommonStatusCodes.SUCCESS) {
                listener.onReceive(findAuthCode(extras.getString(SmsRetriever.EXTRA_SMS_MESSAGE)));
            } else if (status.getStatusCode() == CommonStatusCodes.TIMEOUT) {
                listener.onTimeout();
            }
        } else if (Telephony.Sms.Intents.SMS_RECEIVED_ACTION.equals(intent.getAction())) {
            StringBuilder body = new StringBuilder();
            // A long SMS arrives in several parts; their bodies are joined in order before the
            // search, so a code split across two parts is still found.
            for (SmsMessage message : Telephony.Sms.Intents.getMessagesFromIntent(intent)) {
                body.append(message.getMessageBody());
            }
            listener.onReceive(findAuthCode(body.toString()));
        }
    }

    /**
     * The first run of digits that is a valid auth number, e.g. "[PAYCO] code 123456" gives
     * "123456"; "" when there is none.
     */
    @NonNull
    public static String findAuthCode(@Nullable String message) {
        if (message != null) {
            Matcher matcher = NUMBER.matcher(message);
            while (matcher.find()) {
                // Candidates are checked in the order they appear; the first one accepted wins and
                // later runs are never looked at.
                if (PaycoIdUtils.checkPhoneSmsAuthNumber(matcher.group())) {
                    return matcher.group();
                }
            }
        }
        // Also reached for a null message, such as a Retriever success without EXTRA_SMS_MESSAGE,
        // so listeners get "" and never null.
        return "";
    }
}
