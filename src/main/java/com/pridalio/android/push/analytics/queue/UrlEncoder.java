/*
 * Percent-encodes a URL string with Uri.encode and leaves the listed reserved characters and '%'
 * as they are.
 */
package com.pridalio.android.push.analytics.queue;

import android.net.Uri;

import androidx.annotation.NonNull;

public final class UrlEncoder {

    /**
     * Keeping '%' means existing escapes stay as they are; for example, "a b%20c" becomes
     * "a%20b%20c".
     */
    private static final String ALLOWED = ":/?#[]@!$&'()*+,;=%";

    private UrlEncoder() {
    }

    /** Percent-encodes the characters a URL may not hold, keeping its separators and escapes. */
    @NonNull
    public static String encode(@NonNull String url) {
        return Uri.encode(url, ALLOWED);
    }
}
