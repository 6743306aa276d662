/*
 * Base for the timeout checkers: it owns the executor, a scheduler that wraps it, and a
 * single-shot 60-second timer that calls onTimeout. scheduleOnExecutor posts the restart to the
 * executor. Each restart disposes the pending timer first, so only the latest schedule fires, and
 * cancelTimeout stops it.
 */
package com.milevo.toast.file.updownload.base;

import com.milevo.toast.file.common.rxjava.DisposableUtils;
import com.milevo.toast.file.common.util.DeviceLog;

import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.Scheduler;
import io.reactivex.Single;

import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

public abstract class ReadyResponseWaiter {
    protected Executor executor;
    /**
     * Read directly by RemoteTimeoutChecker and NetworkTimeoutChecker, which run their own timers
     * and interval stream on it.
     */
    Scheduler scheduler;
    private Disposable timeoutDisposable;

    /**
     * Leaves executor and scheduler null; setExecutor must run before any scheduling.
     */
    ReadyResponseWaiter() {
    }

    protected abstract void onTimeout();

    protected void cancelTimeout() {
        DisposableUtils.dispose(this.timeoutDisposable);
    }

    void setExecutor(Executor executor) {
        this.executor = executor;
        this.scheduler = Schedulers.from(executor);
    }

    protected void scheduleOnExecutor() {
        this.executor.execute(new Runnable() {
            @Override
            public final void run() {
                ReadyResponseWaiter.this.scheduleTimeout();
            }
        });
    }

    private void scheduleTimeout() {
        cancelTimeout();
        this.timeoutDisposable = Single.timer(60000, TimeUnit.MILLISECONDS, this.scheduler).subscribeOn(this.scheduler).observeOn(this.scheduler).subscribeWith(new DisposableSingleObserver<Long>() {
            @Override
            public void onSuccess(Long l) {
                ReadyResponseWaiter.this.onTimeout();
            }

            @Override
            public void onError(Throwable th) {
                DeviceLog.logWarning("waitReadyRemoteResponse> error: " + th);
            }
        });
    }

    public ReadyResponseWaiter(Executor executor) {
        setExecutor(executor);
    }
}
