/*
 * Returns the default locale's country code; empty when the locale has none.
 */
package com.pridalio.android.common;

import java.util.Locale;

public final class LocaleUtils {

    private LocaleUtils() {
    }

    public static String getCountryCode() {
        return Locale.getDefault().getCountry();
    }
}
