package com.pridalio.android.telephony;

import android.content.Context;
import android.telephony.TelephonyManager;

import androidx.annotation.NonNull;

/**
 * Utility class for providing miscellaneous information related to the mobile device telephony system.
 *
 */
public final class TelephonyInfo {

    /**
     * getSystemService returns null when the service is unavailable, so every public method below
     * checks for null before using the manager.
     */
    private static TelephonyManager getTelephonyManager(@NonNull Context context) {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    /**
     * Returns the operator name.
     *
     * @param context the context used to get the system service named {@link Context#TELEPHONY_SERVICE}
     * @return operator name
     */
    public static String getOperatorName(@NonNull Context context) {
        TelephonyManager telephonyManager = getTelephonyManager(context);
        // Null means the telephony service could not be obtained. This is separate from an empty
        // name, which the manager itself may return.
        return telephonyManager == null ? null : telephonyManager.getNetworkOperatorName();
    }

    /**
     * Returns the MCC+MNC (mobile country code + mobile network code) of the current registered operator.
     *
     * @param context the context used to get the system service named {@link Context#TELEPHONY_SERVICE}
     * @return operator code
     */
    public static String getOperatorCode(@NonNull Context context) {
        TelephonyManager telephonyManager = getTelephonyManager(context);
        // The code is the MCC followed by the MNC. For example, MCC 310 and MNC 260 give "310260".
        // Null means the telephony service could not be obtained.
        return telephonyManager == null ? null : telephonyManager.getNetworkOperator();
    }

    /**
     * Returns the ISO country code equivalent for the SIM provider's country code.
     *
     * @param context the context used to get the system service named {@link Context#TELEPHONY_SERVICE}
     * @return ISO country code
     */
    public static String getSimCountryIso(@NonNull Context context) {
        TelephonyManager telephonyManager = getTelephonyManager(context);
        // Null means the telephony service could not be obtained.
        return telephonyManager == null ? null : telephonyManager.getSimCountryIso();
    }
}
