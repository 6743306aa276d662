/*
 * Tests whether a WebView can be built by constructing one. Only an AndroidRuntimeException whose
 * message names a missing WebView package gives false. A null message or any other message gives
 * true, and other exception types propagate.
 */
package com.milevo.toast.file.common.util;

import android.content.Context;
import android.util.AndroidRuntimeException;
import android.webkit.WebView;

import com.pridalio.android.toastappbase.log.BaseLog;

public class WebViewChecker {

    public static boolean isWebViewAvailable(Context context) {
        try {
            // The created WebView is thrown away; only whether construction throws matters.
            WebView webView = new WebView(context);

            return true;
        } catch (AndroidRuntimeException e) {
            final String exceptionMessage = e.getMessage();

            if (exceptionMessage == null) {
                return true;
            }

            if (exceptionMessage.contains("MissingWebViewPackageException") ||
                    exceptionMessage.contains("No WebView installed")) {
                BaseLog.w("MissingWebViewPackageException > ", e);
                return false;
            }

            return true;
        }
    }
}
