/*
 * Exposes billing state from a SubscriptionViewModel to the UI as LiveData, and loads one product
 * into a LiveData of its own. The constructor takes five repository streams as they are:
 * getPurchased, getEligibility, getIdle, getTrialState and getSkuState. The only state this class
 * adds is productLiveData, which loadProduct fills from repository.subscribe() on the main thread.
 * connect and disconnect only forward to the repository. Pending subscriptions are collected so
 * that onCleared can dispose them.
 */
package com.milevo.toast.file.view.billing.purchase;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import billing.subscription.SubscriptionViewModel;

import com.milevo.toast.file.billing.domain.entity.SkuState;
import com.milevo.toast.file.billing.domain.entity.SkuDetails2;
import com.pridalio.android.toastappbase.log.BaseLog;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

public class BillingStateViewModel extends ViewModel {

  private final SubscriptionViewModel repository;

  /**
   * Holds the stream returned by repository.getPurchased(); isConnected reads its current value.
   */
  private final LiveData<Boolean> connectedState;
  private final LiveData<Boolean> readyState;
  private final LiveData<Boolean> loadingState;
  private final LiveData<Boolean> enabledState;
  private final LiveData<SkuState> skuStateLiveData;

  /**
   * The only LiveData this class writes to; null means no product, whether the load failed or
   * returned an item without a SKU id.
   */
  private final MutableLiveData<SkuDetails2> productLiveData;

  private final CompositeDisposable disposables = new CompositeDisposable();

  public BillingStateViewModel(SubscriptionViewModel repository) {
    this.repository = repository;
    this.connectedState = repository.getPurchased();
    this.readyState = repository.getEligibility();
    this.loadingState = repository.getIdle();
    this.enabledState = repository.getTrialState();
    this.skuStateLiveData = repository.getSkuState();

    this.productLiveData = new MutableLiveData<>();
  }

  public LiveData<Boolean> getReadyState() {
    return readyState;
  }

  public LiveData<Boolean> getLoadingState() {
    return loadingState;
  }

  public LiveData<Boolean> getConnectedState() {
    return connectedState;
  }

  public LiveData<SkuState> getSkuState() {
    return skuStateLiveData;
  }

  public LiveData<SkuDetails2> getProduct() {
    return productLiveData;
  }

  public LiveData<Boolean> getEnabledState() {
    return enabledState;
  }

  /**
   * Gives true only when the current value is Boolean.TRUE, so a stream with no value yet (null)
   * gives false.
   */
  public boolean isConnected() {
    return connectedState.getValue() == Boolean.TRUE;
  }

  /**
   * An item without a SKU id is published as null, so observers handle it the same way as a failed
   * load.
   */
  private void onProductLoaded(SkuDetails2 it) throws Exception {
    if (it.getSkuId() == null) {
      productLiveData.setValue(null);
    } else {
      productLiveData.setValue(it);
    }
  }

  /**
   * A failure is logged and published as null, so observers never wait on a failed load.
   */
  private void onProductLoadError(Throwable e) throws Exception {
    BaseLog.d(e);
    productLiveData.setValue(null);
  }

  /**
   * If subscribe() completes without an item, toSingle emits SkuDetails2.EMPTY, which goes through
   * the same null SKU check in onProductLoaded.
   */
  public void loadProduct() {
    disposables.add(
      repository.subscribe()
      .toSingle(SkuDetails2.EMPTY)
      .observeOn(AndroidSchedulers.mainThread())
      .subscribe(this::onProductLoaded, this::onProductLoadError)
    );
  }

  /**
   * connect and disconnect hold no state here; they forward to the repository's reset and
   * refreshTrial.
   */
  public void connect() {
    repository.reset();
  }

  public void disconnect() {
    repository.refreshTrial();
  }

  @Override
  protected void onCleared() {
    // Disposes any load still running, so no callback sets a value after the view model is gone.
    disposables.clear();
  }

  public static class BillingStateViewModelFactory extends ViewModelProvider.NewInstanceFactory {
    private final SubscriptionViewModel repository;

    public BillingStateViewModelFactory(SubscriptionViewModel repository) {
      this.repository = repository;
    }

    @NonNull
    @Override
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
      // modelClass is ignored; every request gets a BillingStateViewModel built on the same
      // repository.
      return (T) new BillingStateViewModel(repository);
    }
  }
}
