/*
 * Builds the terms-agreement page URL from UrlManager's base and adds the token, the locale and a
 * return address.
 */
package com.pridalio.android.paycoid.env;

import android.net.Uri;

import com.pridalio.android.paycoid.auth.PaycoIdConfig;

public class UrlMakeHelper {

    /**
     * Page where the user agrees to the terms the token exchange reported as missing (430); it
     * ends by loading the agreement redirect URI.
     */
    public static String getTermsUrl(String termsToken, String locale) {
        // appendQueryParameter encodes each value, so the agreement redirect URI can be passed
        // whole as nextURL.
        return Uri.parse(UrlManager.getTermsUrl()).buildUpon()
                .appendQueryParameter("termsToken", termsToken)
                .appendQueryParameter("locale", locale)
                .appendQueryParameter("nextURL", PaycoIdConfig.getAuthAgreementRedirectUri())
                .build().toString();
    }
}
