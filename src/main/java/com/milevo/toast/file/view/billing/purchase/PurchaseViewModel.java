/*
 * Starts purchases through a PurchaseUseCase and publishes their outcome as LiveData for the UI.
 * purchase records pendingProductId and then calls startSubscription when a Contract is given, or
 * startPurchase when it is not. Results arrive on the main thread. A result is published only when
 * its getPackageName equals the pending id, and only InAppBillingError failures are published as
 * errors. Every callback clears the pending id, and retryPurchase reuses that id while it is still
 * set. The constructor is private, so instances come from PurchaseViewModelFactory.
 */
package com.milevo.toast.file.view.billing.purchase;

import android.app.Activity;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.ObjectsCompat;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import billing.subscription.PurchaseUseCase;

import com.milevo.toast.file.R;
import com.milevo.toast.file.application.AppApplication;
import com.milevo.toast.file.billing.domain.entity.InAppBillingError;
import com.milevo.toast.file.billing.domain.entity.PurchaseDetail;
import com.milevo.toast.file.common.view.ToastHelper;
import com.milevo.toast.file.model.product.Contract;
import com.pridalio.android.toastappbase.log.BaseLog;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

public class PurchaseViewModel extends ViewModel {

  private final PurchaseUseCase repository;
  private final MutableLiveData<PurchaseDetail> purchaseResult = new MutableLiveData<>();
  private final MutableLiveData<InAppBillingError> purchaseError = new MutableLiveData<>();
  private final CompositeDisposable disposables = new CompositeDisposable();

  /**
   * Id of the purchase in flight: set by purchase, cleared by every success and error callback,
   * and read by retryPurchase.
   */
  private String pendingProductId;

  private PurchaseViewModel(PurchaseUseCase repository) {
    this.repository = repository;
  }

  /**
   * A result whose getPackageName differs from the pending id is dropped; for example, with "a"
   * pending, a result for "b" publishes nothing. The pending id is cleared either way.
   */
  private void onPurchaseCompleted(PurchaseDetail it) throws Exception {
    if (ObjectsCompat.equals(it.getPackageName(), pendingProductId)) {
      purchaseResult.setValue(it);
    }
    pendingProductId = null;
  }

  /**
   * Throwables that are not an InAppBillingError are not published; the pending id is still
   * cleared.
   */
  private void onPurchaseError(Throwable e) throws Exception {
    if (e instanceof InAppBillingError) {
      purchaseError.setValue((InAppBillingError) e);
    }
    pendingProductId = null;
  }

  /**
   * Applies the same matching rule as onPurchaseCompleted, for results of startPurchase.
   */
  private void onPurchaseRestored(PurchaseDetail it) throws Exception {
    if (ObjectsCompat.equals(it.getPackageName(), pendingProductId)) {
      purchaseResult.setValue(it);
    }
    pendingProductId = null;
  }

  /**
   * Unlike onPurchaseError, a failure that is not an InAppBillingError is logged and shown to the
   * user as a general server error toast.
   */
  private void onRestoreError(Throwable e) throws Exception {
    BaseLog.d("requestNewPurchase> e: " + e);
    if (e instanceof InAppBillingError) {
      purchaseError.setValue((InAppBillingError) e);
    } else {
      ToastHelper.showToast(AppApplication.appContext.getString(R.string.error_general_server));
    }
    pendingProductId = null;
  }

  /**
   * The contract's own contract id and product id are passed alongside the new productId.
   */
  private void purchaseWithContract(Activity activity, String productId, String contractId, String originProductId) {
    disposables.add(repository.startSubscription(activity, productId, contractId, originProductId)
      .observeOn(AndroidSchedulers.mainThread())
      .subscribe(this::onPurchaseCompleted, this::onPurchaseError)
    );
  }

  private void purchaseWithoutContract(Activity activity, String productId) {
    disposables.add(repository.startPurchase(activity, productId)
      .observeOn(AndroidSchedulers.mainThread())
      .subscribe(this::onPurchaseRestored, this::onRestoreError)
    );
  }

  public LiveData<InAppBillingError> getPurchaseError() {
    return purchaseError;
  }

  public LiveData<PurchaseDetail> getPurchaseResult() {
    return purchaseResult;
  }

  /**
   * The pending id must be set before the request starts so that the callbacks can match the
   * result against it.
   */
  public void purchase(Activity activity, String productId, @Nullable Contract contract) {
    pendingProductId = productId;
    if (contract == null) {
      purchaseWithoutContract(activity, productId);
    } else {
      purchaseWithContract(activity, productId, contract.getContractId(), contract.getProductId());
    }
  }

  /**
   * Does nothing when no id is pending. Since every callback clears the id, a retry only
   * re-requests while an earlier request has not yet reported, and it always takes the path
   * without a contract.
   */
  public void retryPurchase(Activity activity) {
    if (TextUtils.isEmpty(pendingProductId)) {
      return;
    }
    purchaseWithoutContract(activity, pendingProductId);
  }

  @Override
  protected void onCleared() {
    super.onCleared();
    // Disposing the pending requests stops callbacks from writing LiveData after the view model is
    // cleared.
    disposables.clear();
  }

  public static class PurchaseViewModelFactory extends ViewModelProvider.NewInstanceFactory {

    private final PurchaseUseCase repository;

    public PurchaseViewModelFactory(PurchaseUseCase repository) {
      this.repository = repository;
    }

    @NonNull
    @Override
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
      // modelClass is ignored; every request gets a PurchaseViewModel on the same PurchaseUseCase.
      return (T) new PurchaseViewModel(repository);
    }
  }
}
