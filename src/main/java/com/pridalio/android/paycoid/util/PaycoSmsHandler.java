/*
 * Bridges a WebView page and SMS reading. The page navigates to special URLs: the host picks the
 * action, and a query parameter names a JavaScript callback. callJsByPaycoAuth stores that
 * callback name, then either sends the device phone number back at once or starts the SMS receiver
 * and sends the auth code when one arrives. registerSmsReceiver and unregisterSmsReceiver only
 * pass a Context through to that receiver.
 */
package com.pridalio.android.paycoid.util;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pridalio.android.paycoid.auth.PaycoIdConstants;
import com.pridalio.android.paycoid.log.Logger;
import com.pridalio.android.paycoid.sms.PaycoIdSmsReceiver;
import com.pridalio.android.paycoid.sms.SmsReceiver;

import java.util.Locale;

public class PaycoSmsHandler {
    private static final String TAG = PaycoSmsHandler.class.getSimpleName();

    @NonNull
    private PaycoIdSmsReceiver mSmsReceiver;

    @Nullable
    private String mSmsHash;
    /**
     * Callback names come from the query of the last matching URL. They stay null until such a URL
     * is handled, and the invoke methods log and do nothing while they are null.
     */
    private String mSmsAuthNumberJsCallback;
    private String mPhoneNumberJsCallback;

    public PaycoSmsHandler(@NonNull Activity activity, @Nullable String smsHash) {
        this.mSmsHash = smsHash;

        // A null or empty hash turns off hash support in the receiver, but the hash is still
        // passed to the page as given.
        boolean isSupportSmsHash = !TextUtils.isEmpty(smsHash);

        this.mSmsReceiver = new PaycoIdSmsReceiver(activity, isSupportSmsHash);

        Logger.d(TAG, "activity : " + activity.getLocalClassName() + ", IsSupportedSmsHash : " + isSupportSmsHash + ", SmsReceiver : " + this.mSmsReceiver);
    }

    private void callJsBySmsAuthNumber(WebView webView, String smsAuthNumber) {
        if (mSmsAuthNumberJsCallback == null) {
            Logger.e(TAG, "Not found javascript callback for filling sms auth number");
            return;
        }

        JavascriptInvoker.invoke(webView, mSmsAuthNumberJsCallback, "0", smsAuthNumber);
    }

    public void callJsByFillMobileNumber(WebView webView) {
        if (mPhoneNumberJsCallback == null) {
            Logger.e(TAG, "Not found javascript callback for filling phone number");
            return;
        }

        // A number such as 0101234 is sent as +82101234 with status "0". With no number, the
        // callback gets "-1" and an empty string. The hash is appended in both cases.
        String phoneNumber = AppInfoUtils.getValidMobileNumber();

        if (StringUtils.isNotBlank(phoneNumber)) {
            phoneNumber = PhoneNumberUtils.withCountryCallingCode(Locale.KOREA, phoneNumber);

            JavascriptInvoker.invoke(webView, mPhoneNumberJsCallback, "0", phoneNumber, mSmsHash);

        } else {
            JavascriptInvoker.invoke(webView, mPhoneNumberJsCallback, "-1", "", mSmsHash);

        }

    }

    public void callJsByPaycoAuth(String url, final WebView webView) {
        Uri moveInfoUri = Uri.parse(url);

        if (PaycoIdConstants.AUTH_SMS_INFO_BY_PHONE_NUMBER_HOST.equals(moveInfoUri.getHost())) {
            mPhoneNumberJsCallback = moveInfoUri.getQueryParameter(PaycoIdConstants.AUTH_SMS_INFO_CALLBACK_KEY);
            this.callJsByFillMobileNumber(webView);

        } else if (PaycoIdConstants.AUTH_SMS_INFO_BY_SMS_AUTH_NUMBER_HOST.equals(moveInfoUri.getHost())) {
            mSmsAuthNumberJsCallback = moveInfoUri.getQueryParameter(PaycoIdConstants.AUTH_SMS_INFO_CALLBACK_KEY);

            this.mSmsReceiver.start(new SmsReceiver.SmsAuthCodeListener() {
                @Override
                public void onReceive(@NonNull String authCode) {
                    // An empty code is ignored, and a timeout is only logged, so the page gets no
                    // callback in either case.
                    if (!TextUtils.isEmpty(authCode)) {
                        callJsBySmsAuthNumber(webView, authCode);
                    }
                }

                @Override
                public void onTimeout() {
                    Logger.e(TAG, "Timeout when retrieving SMS auth code");
                }
            });
        }

    }

    public void registerSmsReceiver(@NonNull Context context) {
        this.mSmsReceiver.registerBroadcastReceiver(context);

    }

    public void unregisterSmsReceiver(@NonNull Context context) {
        this.mSmsReceiver.unregisterBroadcastReceiver(context);

    }

}
