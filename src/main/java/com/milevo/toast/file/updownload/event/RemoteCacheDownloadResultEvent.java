/*
 * Result of a remote cache download: the ResultInfo for it, plus the to value, directory and file
 * name that identify the request.
 */
package com.milevo.toast.file.updownload.event;

import com.milevo.toast.file.remote.model.ResultInfo;

public class RemoteCacheDownloadResultEvent {
    public final ResultInfo resultInfo;
    public final String to;
    public final String directory;
    public final String fileName;

    public RemoteCacheDownloadResultEvent(ResultInfo resultInfo, String to, String directory, String fileName) {
        this.resultInfo = resultInfo;
        this.to = to;
        this.directory = directory;
        this.fileName = fileName;
    }
}
