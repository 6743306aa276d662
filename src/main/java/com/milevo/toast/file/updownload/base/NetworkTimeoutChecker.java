/*
 * Adds to RemoteTimeoutChecker an in-memory timeout check, used when getRecordClass returns null,
 * and a separate 60-second single-shot timer that calls onNetworkTimeout. The in-memory state is
 * held in three fields: when the device was first seen offline, when a response last arrived, and
 * whether a status request is outstanding. markNetworkResponse resets all three, and
 * checkNetworkTimeoutState advances them on each periodic check. scheduleNetworkCheck and
 * cancelNetworkCheck start and stop the timer on the executor and scheduler set up in
 * ReadyResponseWaiter.
 */
package com.milevo.toast.file.updownload.base;

import android.content.Context;

import com.milevo.toast.file.application.AppApplication;
import com.milevo.toast.file.application.Module;
import com.milevo.toast.file.common.rxjava.DisposableUtils;
import com.milevo.toast.file.network.DriveDeviceState;
import com.milevo.toast.file.updownload.TransferValidator;
import com.milevo.toast.file.updownload.base.RemoteTimeoutStateResult.STATE_TIMEOUT;
import com.pridalio.android.toastappbase.log.BaseLog;

import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.disposables.Disposable;
import io.reactivex.Observable;
import io.reactivex.Single;
import io.realm.RealmObject;

import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

public abstract class NetworkTimeoutChecker<T extends RealmObject, S extends RealmObject> extends RemoteTimeoutChecker<T, S> implements Module {
    protected final Context context = AppApplication.appContext;
    /**
     * -1 means the device has not been seen offline since it was last found online or last
     * responded.
     */
    private long lastDisconnectTime = -1;
    private long lastResponseTime = -1;
    protected final Object lock = new Object();
    /**
     * Set once SHOULD_REQUEST_STATUS has been reported and cleared only by markNetworkResponse;
     * while it is set, the next due refresh becomes TIMEOUT.
     */
    private boolean messageRequested;
    private Disposable networkCheckDisposable;

    protected abstract void onNetworkTimeout();

    protected void scheduleNetworkCheck() {
        // Posted to the executor so that replacing networkCheckDisposable stays in order with other
        // work on that executor.
        this.executor.execute(new Runnable() {
            @Override
            public void run() {
                NetworkTimeoutChecker.this.startNetworkCheck();
            }
        });
    }

    protected void cancelNetworkCheck() {
        DisposableUtils.dispose(this.networkCheckDisposable);
    }

    @Override
    protected void setExecutor(Executor executor) {
        super.setExecutor(executor);
    }

    @Override
    protected Observable<RemoteTimeoutStateResult> createTimeoutObservable(final boolean flag, final String deviceId) {
        // Without a record class the state is tracked in memory.
        if (getRecordClass() == null) {
            return Observable.fromCallable(new Callable<RemoteTimeoutStateResult>() {
                @Override
                public RemoteTimeoutStateResult call() throws Exception {
                    return NetworkTimeoutChecker.this.checkNetworkTimeoutState(deviceId, flag);
                }
            });
        }
        return super.createTimeoutObservable(flag, deviceId);
    }

    protected void markNetworkResponse() {
        this.lastResponseTime = System.currentTimeMillis();
        this.messageRequested = false;
        this.lastDisconnectTime = -1;
    }

    /**
     * A device that is offline on two checks, with TransferValidator.isTimedOut true on the
     * second, yields DISCONNECT: the first check only records the time. A device found online
     * clears that time, and only a NONE state goes on to the refresh test.
     */
    private RemoteTimeoutStateResult checkNetworkTimeoutState(String deviceId, boolean flag) throws Exception {
        STATE_TIMEOUT state = STATE_TIMEOUT.NONE;
        if (DriveDeviceState.getInstance().isDeviceOnline(deviceId)) {
            this.lastDisconnectTime = -1;
        } else {
            long disconnectTime = this.lastDisconnectTime;
            if (disconnectTime == -1) {
                this.lastDisconnectTime = System.currentTimeMillis();
            } else if (TransferValidator.isTimedOut(disconnectTime, false)) {
                state = STATE_TIMEOUT.DISCONNECT;
            }
        }
        // The first due refresh asks for a status and sets messageRequested. If
        // markNetworkResponse has not run by the next due refresh, the result is TIMEOUT.
        if (state == STATE_TIMEOUT.NONE && TransferValidator.isRefreshDue(flag, this.lastResponseTime, false)) {
            if (this.messageRequested) {
                state = STATE_TIMEOUT.TIMEOUT;
            } else {
                state = STATE_TIMEOUT.SHOULD_REQUEST_STATUS;
                this.messageRequested = true;
            }
        }
        return new RemoteTimeoutStateResult(state, deviceId);
    }

    private void startNetworkCheck() {
        DisposableUtils.dispose(this.networkCheckDisposable);
        // Disposing first keeps at most one timer pending, so calling scheduleNetworkCheck again
        // restarts the full 60 seconds.
        this.networkCheckDisposable = Single.timer(60000, TimeUnit.MILLISECONDS, this.scheduler).subscribeOn(this.scheduler).observeOn(this.scheduler).subscribeWith(new DisposableSingleObserver<Long>() {
            @Override
            public void onSuccess(Long l) {
                NetworkTimeoutChecker.this.onNetworkTimeout();
            }

            @Override
            public void onError(Throwable th) {
                BaseLog.w("checkRemoteNetworkChangedTimeout> error: " + th);
            }
        });
    }
}
