/*
 * Wraps one timeout result in a Callable that passes it to the manager's resolveStateTimeout when
 * run and then returns that same result object, so an executor can run the resolution and hand the
 * result back.
 */
package com.milevo.toast.file.updownload.task;

import com.milevo.toast.file.updownload.base.RemoteTimeoutStateResult;

import java.util.concurrent.Callable;

public final class TimeoutStateCallable implements Callable {
    public final RemoteCacheDownloadManager manager;
    public final RemoteTimeoutStateResult result;

    public TimeoutStateCallable(RemoteCacheDownloadManager manager, RemoteTimeoutStateResult result) {
        this.manager = manager;
        this.result = result;
    }

    @Override
    public final Object call() {
        RemoteCacheDownloadManager manager = this.manager;
        RemoteTimeoutStateResult result = this.result;
        manager.resolveStateTimeout(result);
        return result;
    }
}
