/*
 * Lets createRefreshObservable run RemoteTimeoutChecker.applyResult for one result inside
 * Observable.fromCallable; call returns that same result object after its message ids are filled
 * in.
 */
package com.milevo.toast.file.updownload.base;

import java.util.concurrent.Callable;

public final class TimeoutResultCallable implements Callable {
    public final RemoteTimeoutChecker checker;
    public final RemoteTimeoutStateResult result;

    public TimeoutResultCallable(RemoteTimeoutChecker remoteTimeoutChecker, RemoteTimeoutStateResult remoteTimeoutStateResult) {
        this.checker = remoteTimeoutChecker;
        this.result = remoteTimeoutStateResult;
    }

    @Override
    public final Object call() {
        RemoteTimeoutChecker checker = this.checker;
        RemoteTimeoutStateResult result = this.result;
        checker.applyResult(result);
        return result;
    }
}
