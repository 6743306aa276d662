/*
 * Turns an HTML string into styled text and returns empty input unchanged. It uses legacy mode on
 * API 24 and up and the one-argument parser below that.
 */
package com.pridalio.android.push.message;

import android.os.Build;
import android.text.Html;
import android.text.TextUtils;

import androidx.annotation.NonNull;

public class HtmlUtils {

    @NonNull
    public static CharSequence toSpanned(@NonNull String value) {
        if (TextUtils.isEmpty(value)) {
            return value;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(value, Html.FROM_HTML_MODE_LEGACY);
        }
        return Html.fromHtml(value);
    }
}
