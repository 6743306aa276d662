/*
 * Tells whether a URL uses the payco scheme.
 */
package com.pridalio.android.paycoid.util;

import android.net.Uri;

import androidx.annotation.Nullable;

public class UriUtils {

    private static final String PAYCO_SCHEME = "payco";

    private UriUtils() {
    }

    public static boolean isPaycoScheme(@Nullable String url) {

        if (StringUtils.isBlank(url)) {
            return false;
        }

        return PAYCO_SCHEME.equals(Uri.parse(url).getScheme());
    }

}
