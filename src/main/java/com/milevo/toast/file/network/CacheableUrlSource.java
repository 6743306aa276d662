/*
 * Declares a cache-usable flag and a URL getter, optionally taking params.
 */
package com.milevo.toast.file.network;

interface CacheableUrlSource {

    boolean getCacheUsable();

    String getURL();

    String getURL(String params);
}
