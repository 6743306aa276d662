/*
 * Formats a local phone number into international form for Korean locales.
 */
package com.pridalio.android.paycoid.util;

import java.util.Locale;

public class PhoneNumberUtils {

    private PhoneNumberUtils() {

    }

    static String dropFirstZero(String number) {
        if (number.startsWith("0")) {
            number = number.substring(1);
        }

        return number;
    }

    private static String combineWithCountryCallingCode(int countryCode, String phoneNumber) {
        return String.format("+%d%s", countryCode, phoneNumber);
    }

    /**
     * For Locale.KOREA or Locale.KOREAN, one leading zero is dropped and +82 is prefixed, so
     * 0101234 becomes +82101234; any other locale returns the number unchanged.
     */
    public static String withCountryCallingCode(Locale simCountry, String phoneNumber) {
        if (simCountry.equals(Locale.KOREA) || simCountry.equals(Locale.KOREAN)) {
            phoneNumber = dropFirstZero(phoneNumber);

            phoneNumber = combineWithCountryCallingCode(82, phoneNumber);
        }

        return phoneNumber;
    }
}
