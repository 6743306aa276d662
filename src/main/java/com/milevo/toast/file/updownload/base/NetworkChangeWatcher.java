/*
 * Runs a single-shot 60-second timer on a scheduler built from the executor passed to setExecutor,
 * and calls the subclass's onNetworkTimeout when it fires. scheduleCheck posts the restart to that
 * executor. Each restart disposes the previous timer, so repeated calls push the deadline back,
 * and cancelTimeoutCheck stops a pending timer.
 */
package com.milevo.toast.file.updownload.base;

import com.milevo.toast.file.application.BaseManager;
import com.milevo.toast.file.common.rxjava.DisposableUtils;
import com.milevo.toast.file.common.util.DeviceLog;

import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.Scheduler;
import io.reactivex.Single;

import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

public abstract class NetworkChangeWatcher extends BaseManager {
    protected Executor executor;
    private Scheduler scheduler;
    private Disposable timeoutDisposable;

    protected abstract void onNetworkTimeout();

    /**
     * setExecutor must have run first, because executor and scheduler stay null until then.
     */
    protected void scheduleCheck() {
        this.executor.execute(new Runnable() {
            @Override
            public void run() {
                NetworkChangeWatcher.this.startTimeoutCheck();
            }
        });
    }

    protected void cancelTimeoutCheck() {
        DisposableUtils.dispose(this.timeoutDisposable);
    }

    protected void setExecutor(Executor executor) {
        this.executor = executor;
        this.scheduler = Schedulers.from(executor);
    }

    private void startTimeoutCheck() {
        DisposableUtils.dispose(this.timeoutDisposable);
        this.timeoutDisposable = Single.timer(60000, TimeUnit.MILLISECONDS, this.scheduler).subscribeOn(this.scheduler).observeOn(this.scheduler).subscribeWith(new DisposableSingleObserver<Long>() {
            @Override
            public void onSuccess(Long l) {
                NetworkChangeWatcher.this.onNetworkTimeout();
            }

            @Override
            public void onError(Throwable th) {
                // A timer error is only logged, and onNetworkTimeout is not called for it.
                DeviceLog.logWarning("checkRemoteNetworkChangedTimeout> error: " + th);
            }
        });
    }
}
