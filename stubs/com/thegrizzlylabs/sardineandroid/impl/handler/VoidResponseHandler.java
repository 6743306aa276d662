/* Stand-in for sardine-android (WebDAV client, not served here): the members WebDavConnection calls, on OkHttp. */
package com.thegrizzlylabs.sardineandroid.impl.handler;

import com.thegrizzlylabs.sardineandroid.impl.SardineException;

import java.io.IOException;

import okhttp3.Response;

/** Accepts a 2xx response (and closes it); anything else becomes a SardineException. */
public class VoidResponseHandler {
    public Void handleResponse(Response response) throws IOException {
        try {
            if (!response.isSuccessful()) {
                throw new SardineException("Error contacting " + response.request().url(), response.code(), response.message());
            }
            return null;
        } finally {
            response.close();
        }
    }
}
