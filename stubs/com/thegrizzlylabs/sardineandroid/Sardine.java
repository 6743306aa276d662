/* Stand-in for sardine-android (WebDAV client, not served here): the members WebDavConnection calls, on OkHttp. */
package com.thegrizzlylabs.sardineandroid;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public interface Sardine {
    List<DavResource> list(String url) throws IOException;

    List<DavResource> list(String url, int depth) throws IOException;

    InputStream get(String url) throws IOException;

    void delete(String url) throws IOException;

    void createDirectory(String url) throws IOException;

    void move(String sourceUrl, String destinationUrl) throws IOException;

    boolean exists(String url) throws IOException;
}
