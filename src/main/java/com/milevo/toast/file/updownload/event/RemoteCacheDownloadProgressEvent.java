/*
 * Progress ratio for a remote cache download, keyed by directory and file name rather than by an
 * object id.
 */
package com.milevo.toast.file.updownload.event;

public class RemoteCacheDownloadProgressEvent {

    public final String directory;
    public final String fileName;
    public final float ratio;

    public RemoteCacheDownloadProgressEvent(String directory, String fileName, float ratio) {
        this.directory = directory;
        this.fileName = fileName;
        this.ratio = ratio;
    }

}
