/*
 * Joins a base URL, a version string and a fixed path, adding a slash between base and version
 * only when the base lacks one.
 */
package com.pridalio.android.logger.api;

import androidx.annotation.NonNull;

import com.pridalio.android.ServiceZone;
import com.pridalio.android.logger.ApiVersion;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Addresses of the log collector: {@code <base>/<version>/log} for logs and
 * {@code <base>/<version>/appkeys/<appKey>/settings} for the console settings.
 */
public final class UrlBuilder {

    private UrlBuilder() {
    }

    @NonNull
    public static URL buildUrl(@NonNull ApiVersion version, @NonNull ServiceZone zone) throws MalformedURLException {
        return buildUrl(zone.getBaseUrl(), version);
    }

    @NonNull
    public static URL buildUrl(@NonNull String baseUrl, @NonNull ApiVersion version) throws MalformedURLException {
        // A base with or without a trailing slash gives the same URL, with the version and then
        // "/log" after it.
        return new URL(withSlash(baseUrl) + version.getVersion() + "/log");
    }

    @NonNull
    static URL buildSettingsUrl(@NonNull ApiVersion version, @NonNull ServiceZone zone, @NonNull String appKey) throws MalformedURLException {
        // The app key is inserted as given, with no escaping.
        return new URL(withSlash(zone.getBaseUrl()) + version.getVersion() + "/appkeys/" + appKey + "/settings");
    }

    private static String withSlash(String url) {
        // Checks only the last character, so a base ending in "//" keeps both slashes.
        return url.endsWith("/") ? url : url + "/";
    }
}
