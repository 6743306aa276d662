/*
 * Only GET and POST exist; any other request method needs a new constant.
 */
package com.pridalio.android.toastappbase.httpclient;

/** Request methods of HttpsRequest; the name is the HTTP method. */
public enum HttpMethod {
    GET,
    POST
}
