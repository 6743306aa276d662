/*
 * Checks remote transfers every 60 seconds, using Realm records of getRecordClass, and reports
 * devices that have gone offline or stopped responding. notifyStateChange starts or stops the
 * interval on the executor. Each tick lists the stored device keys, gets a flag per device from
 * the subclass, and classifies the device with checkTimeoutState. It then collects the affected
 * message ids through TimeoutResultCallable and applyResult and hands the result to
 * onTimeoutResult. Per device, the record's bytesRead holds when it was first seen offline (-1 for
 * none), totalBytes when it last responded, and ready whether a status request is outstanding.
 */
package com.milevo.toast.file.updownload.base;

import android.util.Pair;

import com.milevo.toast.file.common.rxjava.DisposableUtils;
import com.milevo.toast.file.common.util.IoUtils;
import com.milevo.toast.file.common.util.RealmUtils;
import com.milevo.toast.file.network.DriveDeviceState;
import com.milevo.toast.file.updownload.StatusConfig;
import com.milevo.toast.file.updownload.TransferValidator;
import com.milevo.toast.file.updownload.base.RemoteTimeoutStateResult.STATE_TIMEOUT;
import com.milevo.toast.file.updownload.model.MessageHolder;
import com.milevo.toast.file.updownload.model.TransferRecord;
import com.pridalio.android.toastappbase.log.BaseLog;

import io.reactivex.disposables.Disposable;
import io.reactivex.Observable;
import io.realm.RealmObject;
import io.realm.RealmResults;
import io.realm.Realm;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

public abstract class RemoteTimeoutChecker<T extends RealmObject, S extends RealmObject> extends ReadyResponseWaiter {
    /**
     * Non-null and not disposed only while the interval stream runs; onStatusChanged checks this
     * so that it does not start a second stream.
     */
    private Disposable responseTimerDisposable;

    RemoteTimeoutChecker() {
    }

    protected abstract Class<S> getRecordClass();

    protected abstract void onTimeoutResult(RemoteTimeoutStateResult remoteTimeoutStateResult);

    protected abstract RealmResults<T> queryRecords(Realm realm, String deviceId);

    protected abstract Observable<Pair<Boolean, String>> createPairObservable(String deviceId);

    /**
     * Only SHOULD_REQUEST_STATUS and TIMEOUT results are enriched; DISCONNECT passes through with
     * its empty id list. Ids from queryRecords are kept without duplicates, in first-seen order:
     * records with ids a, b, a give [a, b].
     */
    private RemoteTimeoutStateResult updateMessageIds(RemoteTimeoutStateResult remoteTimeoutStateResult) throws Exception {
        if (remoteTimeoutStateResult.state == STATE_TIMEOUT.SHOULD_REQUEST_STATUS || remoteTimeoutStateResult.state == STATE_TIMEOUT.TIMEOUT) {
            List<String> messageIds = new ArrayList<>();
            Realm realm = Realm.getDefaultInstance();
            try {
                RealmResults<T> records = queryRecords(realm, remoteTimeoutStateResult.deviceId);
                Iterator<T> it = records.iterator();
                while (it.hasNext()) {
                    String messageId = ((MessageHolder) it.next()).getMessageId();
                    if (!messageIds.contains(messageId)) {
                        messageIds.add(messageId);
                    }
                }
                remoteTimeoutStateResult.setMessageIds(messageIds);
                // Only TIMEOUT also writes back, setting every queried record to FAIL with
                // progress 902 in one transaction. The ids are stored on the result first, so they
                // remain if this write fails.
                if (remoteTimeoutStateResult.state == STATE_TIMEOUT.TIMEOUT) {
                    realm.beginTransaction();
                    Iterator<T> timedOutIterator = records.iterator();
                    while (timedOutIterator.hasNext()) {
                        MessageHolder messageHolder = (MessageHolder) timedOutIterator.next();
                        messageHolder.setStatus(StatusConfig.STATUS.FAIL.ordinal());
                        messageHolder.setProgress(902);
                    }
                    realm.commitTransaction();
                }
            } catch (Exception e) {
                BaseLog.w("getStateTimeoutResultObservable> e: " + e);
            } finally {
                // Reached on every exit path, including after a logged exception that left a
                // transaction open.
                RealmUtils.cancelTransactionQuietly(realm);
            }
        }
        return remoteTimeoutStateResult;
    }

    protected Observable<RemoteTimeoutStateResult> createTimeoutObservable(final boolean flag, final String deviceId) {
        return Observable.fromCallable(new Callable<RemoteTimeoutStateResult>() {
            @Override
            public RemoteTimeoutStateResult call() throws Exception {
                return RemoteTimeoutChecker.this.checkTimeoutState(deviceId, flag);
            }
        });
    }

    protected void cancelTimer() {
        DisposableUtils.dispose(this.responseTimerDisposable);
    }

    protected Observable<List<String>> createDeviceIdsObservable() {
        return Observable.fromCallable(new Callable<List<String>>() {
            @Override
            public List<String> call() throws Exception {
                return RemoteTimeoutChecker.this.getDeviceIds();
            }
        });
    }

    /**
     * Posted to the executor so that checking and replacing responseTimerDisposable happen in
     * order on that executor's thread.
     */
    public void notifyStateChange(final int state, final int pendingCount) {
        this.executor.execute(new Runnable() {
            @Override
            public void run() {
                RemoteTimeoutChecker.this.onStatusChanged(state, pendingCount);
            }
        });
    }

    private void onStatusChanged(int state, int pendingCount) {
        // State 0 stops the timer. Any other state starts it only when pendingCount is positive
        // and no timer is running, so repeated notifications do not restart the 60-second period.
        if (state == 0) {
            cancelTimer();
        } else if (pendingCount > 0 && DisposableUtils.isNullOrDisposed(this.responseTimerDisposable)) {
            startTimer();
        }
    }

    /**
     * Stamps the response time and clears the offline time and the outstanding-request flag. On a
     * managed record this must run inside a Realm write transaction, because Realm allows changes
     * only there.
     */
    protected void markResponseReceived(S record) {
        TransferRecord transferRecord = (TransferRecord) record;
        transferRecord.setTotalBytes(System.currentTimeMillis());
        transferRecord.setReady(false);
        transferRecord.setBytesRead(-1);
    }

    protected Observable<RemoteTimeoutStateResult> createRefreshObservable(RemoteTimeoutStateResult remoteTimeoutStateResult) {
        return Observable.fromCallable(new TimeoutResultCallable(this, remoteTimeoutStateResult));
    }

    private void startTimer() {
        // Each tick streams the device keys from getDeviceIds one at a time through
        // ListFlattenFunction. It maps each key to the subclass's (flag, deviceId) pair, skips
        // pairs whose id is null, classifies the device and skips NONE. switchMap unsubscribes any
        // inner stream that is still running when the next item arrives.
        this.responseTimerDisposable = Observable.interval(60000, TimeUnit.MILLISECONDS, this.scheduler)
                .switchMap(l -> createDeviceIdsObservable())
                .flatMapIterable((io.reactivex.functions.Function<List<String>, Iterable<String>>) ListFlattenFunction.INSTANCE)
                .switchMap(this::createPairObservable)
                .filter(pair -> pair.second != null)
                .switchMap(pair -> createTimeoutObservable((Boolean) pair.first, (String) pair.second))
                .filter(remoteTimeoutStateResult -> remoteTimeoutStateResult != null && remoteTimeoutStateResult.state != STATE_TIMEOUT.NONE)
                .switchMap(this::createRefreshObservable)
                .subscribeOn(this.scheduler).observeOn(this.scheduler).subscribeWith(new io.reactivex.observers.DisposableObserver<RemoteTimeoutStateResult>() {
            @Override
            public void onNext(RemoteTimeoutStateResult remoteTimeoutStateResult) {
                BaseLog.d("onNext> remoteTimeoutStateResult: " + remoteTimeoutStateResult.toString());
                RemoteTimeoutChecker.this.onTimeoutResult(remoteTimeoutStateResult);
            }

            @Override
            public void onError(Throwable th) {
                // An error ends the interval stream; it is only logged, and no further ticks run.
                BaseLog.w("onError> refreshRemoteResponseTimer> e: " + th);
            }

            @Override
            public void onComplete() {
            }
        });
    }

    public RemoteTimeoutChecker(Executor executor) {
        super.setExecutor(executor);
    }

    /**
     * A missing or invalid record gives NONE. Otherwise, an online device clears bytesRead. An
     * offline device first has the current time stored there, and a later check yields DISCONNECT
     * once TransferValidator.isTimedOut accepts that time.
     */
    private RemoteTimeoutStateResult checkTimeoutState(String deviceId, boolean flag) throws Exception {
        STATE_TIMEOUT state = STATE_TIMEOUT.NONE;
        boolean isDeviceOnline = DriveDeviceState.getInstance().isDeviceOnline(deviceId);
        Realm realm = Realm.getDefaultInstance();
        try {
            RealmObject recordObject = (RealmObject) realm.where(getRecordClass()).equalTo("deviceId", deviceId).findFirst();
            TransferRecord transferRecord = (TransferRecord) recordObject;
            if (!RealmUtils.isValidObject(recordObject)) {
                return new RemoteTimeoutStateResult(state, deviceId);
            }
            if (isDeviceOnline) {
                realm.beginTransaction();
                transferRecord.setBytesRead(-1);
                realm.commitTransaction();
            } else if (transferRecord.getBytesRead() == -1) {
                realm.beginTransaction();
                transferRecord.setBytesRead(System.currentTimeMillis());
                realm.commitTransaction();
            } else if (TransferValidator.isTimedOut(transferRecord.getBytesRead(), false)) {
                state = STATE_TIMEOUT.DISCONNECT;
            }
            // If the state is still NONE and a refresh is due from totalBytes, the first such
            // check sets ready and returns SHOULD_REQUEST_STATUS. If ready is still set because no
            // response came in between, the check returns TIMEOUT.
            if (state == STATE_TIMEOUT.NONE && TransferValidator.isRefreshDue(flag, transferRecord.getTotalBytes(), false)) {
                if (transferRecord.isReady()) {
                    state = STATE_TIMEOUT.TIMEOUT;
                } else {
                    state = STATE_TIMEOUT.SHOULD_REQUEST_STATUS;
                    realm.beginTransaction();
                    transferRecord.setReady(true);
                    realm.commitTransaction();
                }
            }
            return new RemoteTimeoutStateResult(state, deviceId);
        } catch (Exception e) {
            // A failure is logged and becomes a result with the state reached so far; a NONE
            // result is then dropped by the stream's filter.
            BaseLog.w("checkIsTimeOutResponseObservable> e: " + e);
        } finally {
            RealmUtils.cancelTransactionQuietly(realm);
        }
        return new RemoteTimeoutStateResult(state, deviceId);
    }

    private List<String> getDeviceIds() throws Exception {
        List<String> deviceIds = new ArrayList<>();
        Realm realm = Realm.getDefaultInstance();
        try {
            // Each record's getKey value is sent downstream as a device id; if a failure occurs,
            // the ids gathered so far are returned.
            Iterator it = realm.where(getRecordClass()).findAll().iterator();
            while (it.hasNext()) {
                deviceIds.add(((TransferRecord) ((RealmObject) it.next())).getKey());
            }
        } catch (Exception e) {
            BaseLog.w("getDeviceIdsObservable> e: " + e);
        } finally {
            IoUtils.closeQuietly(realm);
        }
        return deviceIds;
    }

    /**
     * Returns the list itself; ListFlattenFunction calls it when flattening the id list for
     * flatMapIterable.
     */
    static Iterable toIterable(List list) throws Exception {
        return list;
    }

    /**
     * Called from TimeoutResultCallable on the scheduler; it fills in the same result object and
     * returns it. Exceptions that escape updateMessageIds, such as one from opening the default
     * realm, are rethrown unchecked and end the stream through onError.
     */
    public RemoteTimeoutStateResult applyResult(RemoteTimeoutStateResult remoteTimeoutStateResult) {
        try {
            updateMessageIds(remoteTimeoutStateResult);
            return remoteTimeoutStateResult;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them.
    private static <E extends Throwable> RuntimeException rethrow(Throwable thrown) throws E {
        throw (E) thrown;
    }
}
