package com.milevo.toast.file.updownload.base;

import com.milevo.toast.file.application.BaseManager;
import com.milevo.toast.file.common.rxjava.DisposableUtils;
import com.milevo.toast.file.common.util.DeviceLog;

import io.reactivex.c0.c_2;
import io.reactivex.disposables.b_2;
import io.reactivex.e0.a;
import io.reactivex.t;
import io.reactivex.u;

import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

public abstract class NetworkChangeWatcher extends BaseManager {
    protected Executor executor;
    private t scheduler;
    private b_2 timeoutDisposable;

    protected abstract void onNetworkTimeout();

    protected void scheduleCheck() {
        // Posted to the executor so that replacing timeoutDisposable stays in order with other
        // work on that executor.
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
        // No constructor here sets the executor, so setExecutor must be called before
        // scheduleCheck.
        this.scheduler = a.b(executor);
    }

    private void startTimeoutCheck() {
        // Disposing first keeps at most one pending check in timeoutDisposable.
        DisposableUtils.dispose(this.timeoutDisposable);
        this.timeoutDisposable = u.H(60000, TimeUnit.MILLISECONDS, this.scheduler).E(this.scheduler).y(this.scheduler).F(new c_2<Long>() {
            @Override
            public void onSuccess(Long l) {
                NetworkChangeWatcher.this.onNetworkTimeout();
            }

            @Override
            public void onError(Throwable th) {
                DeviceLog.logWarning("checkRemoteNetworkChangedTimeout> error: " + th);
            }
        });
    }
}
