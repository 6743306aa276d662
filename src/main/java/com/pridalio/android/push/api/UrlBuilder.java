/*
 * Builds push API URLs from a service zone's base URL. It produces the appkey's tokens collection
 * for registration, and a single token entry tagged with its push type for lookups.
 */
package com.pridalio.android.push.api;

import android.net.Uri;

import androidx.annotation.NonNull;

import com.pridalio.android.ServiceZone;

class UrlBuilder {
    /**
     * The push API lives under the zone's base address.
     */
    private static Uri.Builder baseBuilder(@NonNull ServiceZone config) {
        return Uri.parse(config.getBaseUrl()).buildUpon();
    }

    /**
     * Example: appKey "K" gives {base}/push/v2.3/appkeys/K/tokens; an empty appKey throws before
     * any URL is built.
     */
    @NonNull
    static String buildAppKeyUrl(@NonNull String appKey, @NonNull ServiceZone config) {
        if (appKey.isEmpty()) {
            throw new IllegalArgumentException("appKey MUST be not empty");
        }

        Uri.Builder builder = appKeyPath(appKey, config);
        return builder.build().toString();
    }

    /**
     * Example: appKey "K", token "T" and push type "FCM" give
     * {base}/push/v2.3/appkeys/K/tokens/T?pushType=FCM.
     */
    @NonNull
    static String buildTokenUrl(@NonNull String appKey, @NonNull String token, @NonNull String pushType, @NonNull ServiceZone config) {
        if (appKey.isEmpty() || token.isEmpty() || pushType.isEmpty()) {
            throw new IllegalArgumentException("appKey, token, pushType MUST be not empty");
        }

        Uri.Builder builder = appKeyPath(appKey, config).appendPath(token);
        builder.appendQueryParameter("pushType", pushType);

        return builder.build().toString();
    }

    /**
     * Uri.Builder.appendPath encodes each segment, so reserved characters in an appKey stay inside
     * their own segment.
     */
    private static Uri.Builder appKeyPath(@NonNull String appKey, @NonNull ServiceZone serviceZone) {
        return baseBuilder(serviceZone)
                .appendPath("push")
                .appendPath("v2.3")
                .appendPath("appkeys")
                .appendPath(appKey)
                .appendPath("tokens");
    }
}
