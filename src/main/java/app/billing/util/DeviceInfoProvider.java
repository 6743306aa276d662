/*
 * Reports the device's country and language. For the country it prefers the SIM's ISO code, then
 * the network's, and falls back to the configured locale's country when there is no telephony
 * service or both codes are empty. The language always comes from the locale.
 */
package app.billing.util;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.util.Locale;

public class DeviceInfoProvider {
    private final Context context;

    public DeviceInfoProvider(Context context) {
        this.context = context;
    }

    private Locale getLocale() {
        // Reads the primary locale of the current resources configuration, so the result follows
        // configuration changes on the Context.
        return context.getResources().getConfiguration().locale;
    }

    public String getCountryCode() {
        TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);

        if (telephonyManager != null) {
            String simCountryISO = telephonyManager.getSimCountryIso();

            if (simCountryISO != null && !simCountryISO.isEmpty()) {
                return simCountryISO;
            }

            String networkCountryISO = telephonyManager.getNetworkCountryIso();

            if (networkCountryISO != null && !networkCountryISO.isEmpty()) {
                return networkCountryISO;
            }
        }

        // Locale.getCountry() may return an empty string when the locale has no region.
        return getLocale().getCountry();
    }

    public String getLanguageCode() {
        return getLocale().getLanguage();
    }
}
