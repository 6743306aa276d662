/* Stand-in for sardine-android (WebDAV client, not served here): the members WebDavConnection calls, on OkHttp. */
package com.thegrizzlylabs.sardineandroid;

import java.net.URI;
import java.util.Date;

/** One response entry of a PROPFIND multistatus. */
public class DavResource {
    private final URI href;
    private final Date modified;
    private final Long contentLength;
    private final boolean directory;

    public DavResource(String href, Date modified, Long contentLength, boolean directory) {
        this.href = URI.create(href);
        this.modified = modified;
        this.contentLength = contentLength;
        this.directory = directory;
    }

    public URI getHref() {
        return href;
    }

    /** The last path segment, decoded. */
    public String getName() {
        String path = href.getPath();
        if (path.endsWith("/")) {
            path = path.substring(0, path.length() - 1);
        }
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public Date getModified() {
        return modified;
    }

    public Long getContentLength() {
        return contentLength;
    }

    public boolean isDirectory() {
        return directory;
    }
}
