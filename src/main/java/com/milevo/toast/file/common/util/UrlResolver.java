/*
 * Resolves a URL by following HTTP redirects one hop at a time, up to ten, and returns the last
 * address that does not redirect. Each hop opens a fresh connection with automatic redirects
 * turned off, so this loop reads every Location header itself. Every connection is disconnected
 * before the next hop or the return.
 */
package com.milevo.toast.file.common.util;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Follows the HTTP redirects of a URL (a short link, for example) to the address it ends at.
 */
public final class UrlResolver {
    private static final int MAX_REDIRECTS = 10;

    private UrlResolver() {
    }

    public static String resolve(String url) throws IOException {
        String current = url;
        for (int i = 0; i < MAX_REDIRECTS; i++) {
            HttpURLConnection connection = (HttpURLConnection) new URL(current).openConnection();
            connection.setInstanceFollowRedirects(false);
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            try {
                int code = connection.getResponseCode();
                String location = connection.getHeaderField("Location");
                // Any non-3xx code, error codes such as 404 included, ends the walk at the current
                // URL; so does a 3xx response without a Location header.
                if (code < 300 || code >= 400 || location == null) {
                    return current;
                }
                // Resolving against the current URL handles relative Location values, so "/next"
                // keeps the current scheme and host.
                current = new URL(new URL(current), location).toString();
            } finally {
                connection.disconnect();
            }
        }
        // Reached after ten redirects in a row, redirect loops included.
        throw new IOException("Too many redirects: " + url);
    }
}
