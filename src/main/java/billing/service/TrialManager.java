/*
 * Singleton that runs a one-day trial whose start time and availability flag live in
 * TrialPreferences. Construction calls checkExpiry, which re-arms an RxJava timer for the
 * remaining time when the stored trial is still open. The timer or clearTrial ends the trial by
 * marking it inactive and resetting the stored start to -1. startTrial writes the start time, arms
 * the timer and fires the one-shot event, while the active state is published through LiveData.
 */
package billing.service;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.milevo.toast.file.billing.data.datasource.local.TrialPreferences;
import com.milevo.toast.file.common.architecture.SingleLiveEvent;
import com.pridalio.android.toastappbase.log.BaseLog;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

import java.util.concurrent.TimeUnit;

public class TrialManager {

    private static TrialManager sharedInstance;

    private final TrialPreferences localDataSource;
    /**
     * Pending expiry timer. Null or disposed means none is armed, which checkExpiry requires
     * before it schedules one.
     */
    private Disposable expiryTask;
    private final MutableLiveData<Boolean> activeLiveData;
    private final SingleLiveEvent<Boolean> expiredEvent;

    private TrialManager(TrialPreferences source) {
        localDataSource = source;
        activeLiveData = new MutableLiveData<>();
        expiredEvent = new SingleLiveEvent<>();

        checkExpiry();
    }

    private void cancelExpiryTimer() {
        if (expiryTask != null && !expiryTask.isDisposed()) {
            expiryTask.dispose();
        }

        // Set to null after cancelling so that checkExpiry sees no timer armed.
        expiryTask = null;
    }

    public static TrialManager getInstance() {
        if (sharedInstance == null) {
            synchronized (TrialManager.class) {
                if (sharedInstance == null) {
                    sharedInstance = new TrialManager(new TrialPreferences());
                }
            }
        }

        return sharedInstance;
    }

    private void onExpired(Long tick) throws Exception {
        clearTrial();
    }

    // The trial lasts one day from its start time
    private void scheduleExpiry(long startedAt) {
        // Example: a start at 1000 ms gives finishAt 86,401,000; at now = 86,000,000 the timer
        // waits 401,000 ms.
        long finishAt = startedAt + 86400000L;
        long now = System.currentTimeMillis();

        final boolean trialAvailable = now < finishAt;

        if (trialAvailable) {
            // LiveData.setValue must run on the main thread, unlike the postValue in clearTrial.
            activeLiveData.setValue(true);

            long delay = finishAt - now;

            // Timer errors are only logged. When the timer fires, onExpired clears the trial,
            // which may happen off the main thread.
            expiryTask = Observable.timer(delay, TimeUnit.MILLISECONDS)
                          .subscribe(
                                  this::onExpired,
                                  BaseLog::d);
        } else {
            clearTrial();
        }
    }

    private void checkExpiry() {
        long startedAt = localDataSource.getTrialStartedTimestamp();
        // -1 is the stored marker for no start. A timer is armed only when the availability flag
        // is set and a start exists.
        boolean trialRunning = localDataSource.isTrialAvailable()
                && startedAt != -1;

        if (trialRunning) {
            // Skips rescheduling while a live timer exists, so repeated checks never stack timers.
            boolean expiryReady = expiryTask == null || expiryTask.isDisposed();

            if( expiryReady) {
                scheduleExpiry(startedAt);
            }
        }
    }

    public void clearTrial() {
        cancelExpiryTimer();

        // postValue lets this run off the main thread, as it does when called from the timer.
        activeLiveData.postValue(false);
        localDataSource.setTrialAvailable(false);
        localDataSource.setTrialStartedTimestamp(-1L);
    }

    public LiveData<Boolean> getActive() {
        return activeLiveData;
    }

    public LiveData<Boolean> getExpiredEvent() {
        return expiredEvent;
    }

    public boolean isTrialRunning() {
        return localDataSource.isCryptoAvailable()
                && localDataSource.isTrialAvailable();
    }

    /**
     * Any stored start of 0 or more counts as started; clearTrial resets it to -1.
     */
    public boolean hasTrialStarted() {
        return localDataSource.getTrialStartedTimestamp() > -1;
    }

    public void resetTimer() {
        cancelExpiryTimer();
        checkExpiry();
    }

    /**
     * Returns false and changes nothing unless the stored flags allow a trial and none has
     * started. Clearing also turns the availability flag off, so a cleared trial cannot start
     * again.
     */
    public boolean startTrial() {
        boolean trialDisabled = !isTrialRunning()
                || hasTrialStarted();

        if (trialDisabled) {
            return false;
        }

        long now = System.currentTimeMillis();

        // Save data and start timer
        localDataSource.setTrialStartedTimestamp(now);

        scheduleExpiry(now);
        // Fires the one-shot event with true once the timer is armed.
        expiredEvent.setValue(true);

        return true;
    }
}
