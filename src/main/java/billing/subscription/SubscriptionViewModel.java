/*
 * Combines billing SKU state and the trial timer into LiveData for a subscription screen.
 * purchasedLive follows the trial's active flag while a trial has started, and the SKU state
 * otherwise. A purchase seen on the SKU stream, which is observed forever, drops the trial source,
 * clears the trial and switches back to billing. Idle is the inverse of the repository's
 * processing flag, and eligibility requires idle plus a runnable trial.
 */
package billing.subscription;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.Transformations;

import billing.service.BillingRepository;
import billing.service.TrialManager;

import com.milevo.toast.file.billing.domain.entity.SkuDetails2;
import com.milevo.toast.file.billing.domain.entity.SkuState;
import com.milevo.toast.file.billing.domain.entity.SubscriptionGroup;

import io.reactivex.Maybe;

public class SubscriptionViewModel {

    private final MediatorLiveData<Boolean> purchasedLive;
    private final LiveData<Boolean> idleLive;
    private final BillingRepository repository;
    private final LiveData<Boolean> eligibleLive;
    private final TrialManager trialManager;

    public SubscriptionViewModel(BillingRepository repository) {
        purchasedLive = new MediatorLiveData<>();
        trialManager = TrialManager.getInstance();

        this.repository = repository;
        // eligibleLive maps idleLive, so eligibility is recomputed only when the processing flag
        // changes, not when the trial flags do.
        idleLive = Transformations.map(repository.getProcessingState(), state -> !state);
        eligibleLive = Transformations.map(idleLive, this::isEligible);

        observeStates();
    }

    private void observeBillingState() {
        // Seeds the current value so getPurchased has one before the source first emits.
        purchasedLive.setValue(repository.getSkuState().getValue() == SkuState.PURCHASED_AND_ACKNOWLEDGED);

        try {
            // addSource throws IllegalArgumentException when the same source is already added with
            // a different observer, and each method reference is a new observer. Swallowing the
            // exception keeps repeated calls, such as from onPurchaseAcknowledged, from failing.
            purchasedLive.addSource(repository.getSkuState(), this::onBillingStateChanged);
        } catch (IllegalArgumentException ignored) { }
    }

    private void observeTrialState() {
        // Null if the trial manager has not set an active value yet.
        purchasedLive.setValue(trialManager.getActive().getValue());

        try {
            purchasedLive.addSource(trialManager.getActive(), this::onTrialChanged);
        } catch (IllegalArgumentException ignored) { }
    }

    private void observeStates() {
        if (trialManager.hasTrialStarted()) {
            observeTrialState();
        } else {
            observeBillingState();
        }

        // observeForever has no lifecycle owner, so this observer stays registered for as long as
        // the repository's LiveData lives.
        repository.getSkuState()
                .observeForever(this::onPurchaseAcknowledged);
    }

    private void onBillingStateChanged(SkuState state) {
        purchasedLive.setValue(state.isPurchased());
    }

    private void onTrialChanged(Boolean active) {
        purchasedLive.setValue(active);

        // Once the trial ends, the source is removed so later trial changes no longer reach the
        // purchased flag.
        if (!active) {
            purchasedLive.removeSource(trialManager.getActive());
        }
    }

    private void onPurchaseAcknowledged(SkuState state) {
        boolean purchased = state != null && state.isPurchased();

        if (purchased) {
            // Recheck purchase state without trial
            purchasedLive.removeSource(trialManager.getActive());
            trialManager.clearTrial();
            observeBillingState();
        }
    }

    /**
     * Example: idle true with a running trial gives true; either one false gives false.
     */
    private Boolean isEligible(Boolean notBusy) {
        return notBusy && trialManager.isTrialRunning();
    }

    public LiveData<Boolean> getEligibility() {
        return Transformations.distinctUntilChanged(eligibleLive);
    }

    public LiveData<Boolean> getIdle() {
        return Transformations.distinctUntilChanged(idleLive);
    }

    public LiveData<Boolean> getPurchased() {
        return Transformations.distinctUntilChanged(purchasedLive);
    }

    public LiveData<SkuState> getSkuState() {
        return repository.getSkuState();
    }

    public Maybe<SkuDetails2> subscribe() {
        return repository.getPurchaseResult(SubscriptionGroup.FILE_MANAGER);
    }

    public LiveData<Boolean> getTrialState() {
        return trialManager.getExpiredEvent();
    }

    public void reset() {
        repository.restorePurchases();
        // Restores purchases, then cancels and re-arms the trial timer from the stored state.
        trialManager.resetTimer();
    }

    public void refreshTrial() {
        // Guard with billing store state and trial manager
        if (eligibleLive.getValue() == Boolean.FALSE) {
            return;
        }

        // After a successful start, purchasedLive follows the trial's active flag.
        if (trialManager.startTrial()) {
            observeTrialState();
        }
    }
}
