/*
 * Supplies two facts for the sign-in web view: the user agent string to send, and the phone's own
 * mobile number for auto-fill.
 */
package com.pridalio.android.paycoid.util;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.webkit.WebView;

import com.pridalio.android.paycoid.auth.PaycoIdInstance;
import com.pridalio.android.paycoid.log.Logger;

public class AppInfoUtils {
    private static final String TAG = AppInfoUtils.class.getSimpleName();

    /**
     * The WebView's own user agent followed by "sdkName/sdkVersion", so the sign-in pages can
     * tell which SDK calls them.
     */
    public static String getUserAgentString(WebView webView, String sdkName, String sdkVersion) {
        return webView.getSettings().getUserAgentString() + " " + sdkName + "/" + sdkVersion;
    }

    /**
     * The device's own mobile number in domestic form ("01012345678"), or "" when it is not
     * readable (no permission, no SIM) or is not a mobile number.
     */
    @SuppressWarnings("MissingPermission")
    public static String getValidMobileNumber() {
        String number = null;
        try {
            Context context = PaycoIdInstance.getInstance().getAppContext();
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // getLine1Number needs phone-state permission. A SecurityException, or a null context
            // or service, lands in the catch and leaves number null.
            number = telephonyManager.getLine1Number();
        } catch (Exception e) {
            Logger.e(TAG, e.getMessage(), e);
        }
        if (StringUtils.isBlank(number)) {
            return "";
        }
        // Keeps only digits and "+", e.g. "+82 10-1234-5678" becomes "+821012345678".
        number = number.replaceAll("[^0-9+]", "");
        if (number.startsWith("+82")) {
            // Swaps the country code for the domestic 0: "+821012345678" becomes "01012345678".
            number = "0" + number.substring(3);
        }
        // Accepts "01" plus 8 or 9 digits, 10 or 11 digits in all; landlines, other country codes
        // and a "+" left anywhere give "".
        return number.matches("01[0-9]{8,9}") ? number : "";
    }
}
