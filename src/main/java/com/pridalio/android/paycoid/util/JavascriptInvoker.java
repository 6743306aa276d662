/*
 * Turns a function name and string arguments into one script line and hands it to the WebView.
 */
package com.pridalio.android.paycoid.util;

import android.webkit.WebView;

import org.json.JSONObject;

/**
 * Calls a page's JavaScript function by name, passing each argument as a quoted string (null as
 * null), on the UI thread.
 */
public class JavascriptInvoker {

    public static void invoke(final WebView webView, String function, String... args) {
        if (webView == null) {
            return;
        }
        // The function name goes in as written, unescaped; e.g. invoke(w, "fill", "010", null)
        // builds fill("010",null).
        StringBuilder script = new StringBuilder(function).append('(');
        for (int i = 0; i < args.length; i++) {
            if (i > 0) {
                script.append(',');
            }
            // JSONObject.quote wraps the value in double quotes and escapes quotes, backslashes
            // and control characters.
            script.append(args[i] == null ? "null" : JSONObject.quote(args[i]));
        }
        final String javascript = script.append(')').toString();
        UiThreadHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The script's result is discarded (null callback).
                webView.evaluateJavascript(javascript, null);
            }
        });
    }
}
