/*
 * Contract through which network code reads an endpoint's address, with or without an id filled
 * in, and its caching flag.
 */
package com.milevo.toast.file.network;

/**
 * An endpoint constant of ApiConfig: its full URL, with or without the {id} filled, and whether
 * its responses may be cached.
 */
public interface ApiEndpoint {
    boolean getCacheUsable();

    String getURL();

    String getURL(String id);
}
