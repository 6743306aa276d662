/*
 * Loads the user's contracts, then each contract's coupons and the usage over-limit state, and
 * exposes two LiveData streams for notices. One stream pairs a contract with whether it has
 * coupons. The other pairs an over-limit code (STORAGE, DRIVE or DEVICE) with the limit that
 * triggered it. loadContracts starts the chain: once contracts arrive, each product group is
 * recorded and its coupon request added, and only then is over-limit requested, so codes matching
 * a recorded group are suppressed.
 */
package com.milevo.toast.file.view.main;

import androidx.annotation.NonNull;
import androidx.core.util.Pair;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.milevo.toast.file.model.product.Contract;
import com.milevo.toast.file.model.product.ContractResponse;
import com.milevo.toast.file.model.product.CouponResponse;
import com.milevo.toast.file.model.product.OverLimit;
import com.milevo.toast.file.model.product.UsageInstanceLimit;
import com.milevo.toast.file.model.service.Usage;
import com.milevo.toast.file.repository.Resource;
import com.milevo.toast.file.repository.Status;
import com.milevo.toast.file.repository.contract.ProductExtrasRepository;
import com.milevo.toast.file.view.setting.mypage.ProductNoticeHelper;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ContractViewModel extends ViewModel {

  private final MediatorLiveData<Pair<String, UsageInstanceLimit>> overLimitLiveData = new MediatorLiveData<>();
  private final MediatorLiveData<Pair<Contract, Boolean>> contractCouponLiveData = new MediatorLiveData<>();

  /**
   * Product group codes of loaded contracts; an over-limit code found here is not emitted. Filled
   * in handleContracts before loadOverLimit runs, and never cleared.
   */
  private final Set<String> handledProductGroups = new HashSet<>();

  private final ProductExtrasRepository repository;

  public ContractViewModel(ProductExtrasRepository repository) {
    this.repository = repository;
  }

  private void postOverLimit(OverLimit overLimit) {

    // A null limit list, a missing one or an empty one emits nothing.
    if (overLimit != null
        && overLimit.getUsageInstanceLimits() != null
        && !overLimit.getUsageInstanceLimits().isEmpty()) {

      // 저장 공간 관련 항목은 한 번만 STORAGE로 처리한다.
      boolean checkStorage = true;
      // Only limits that are over and have a deletion date count. Storage-like supply types map to
      // STORAGE only the first time; a later one falls through to the drive and device checks and
      // ends with a null code. For example, over-limit entries for STORAGE,
      // SHARE_TYPE_USER_INV_COUNT and DEVICE_ACCESSIBLE_COUNT give STORAGE, then null, then
      // DEVICE.
      for (UsageInstanceLimit limit : overLimit.getUsageInstanceLimits()) {

        boolean isOverLimit = limit.isOverLimit() && limit.getDateTimeToBeDeleted() != null;
        if (!isOverLimit) {
          continue;
        }

        String supplyType = limit.getSupplyTypeCode();
        String code = null;
        if (checkStorage && (
            Usage.SupplyType.STORAGE.equalTo(supplyType)
                || Usage.SupplyType.SHARE_TYPE_USER_INV_COUNT.equalTo(supplyType)
                || Usage.SupplyType.SHARE_TYPE_USER_CREATE_COUNT.equalTo(supplyType)
        )) {
          checkStorage = false;
          code = "STORAGE";
        }
        else if (Usage.SupplyType.META_DRIVE_CONNECTION_COUNT.equalTo(supplyType)) {
          code = "DRIVE";
        }
        else if (Usage.SupplyType.DEVICE_ACCESSIBLE_COUNT.equalTo(supplyType)) {
          code = "DEVICE";
        }

        if(ProductNoticeHelper.shouldShowOverLimitNotice(code)
            && !handledProductGroups.contains(code)) {
          // Each match is a separate setValue, so an active observer sees every code in turn,
          // while one that becomes active later gets only the last.
          overLimitLiveData.setValue(Pair.create(code, limit));
        }

      }
    }
  }

  private void handleCouponResult(String code, Contract contract, Resource<CouponResponse> result) {
    if (result != null) {
      // Only SUCCESS counts; a null response or a zero total means no coupon. The coupon flag is
      // recorded with ProductNoticeHelper even when the notice is not shown.
      if (result.status == Status.SUCCESS) {
        CouponResponse resp = result.data;
        boolean hasCoupon = (resp != null && resp.getTotalCount() > 0);

        if(ProductNoticeHelper.shouldShowExpiringNotice(code)) {
          contractCouponLiveData.setValue(Pair.create(contract, hasCoupon));
        }

        ProductNoticeHelper.setCouponGroup(code, hasCoupon);
      }
    }
  }

  private void handleContractResult(Resource<ContractResponse> result) {
    if (result != null) {
      // LOADING updates are ignored. Once the request ends, successfully or not, the over-limit
      // request is made, so a failed contract load still checks limits, with no groups to
      // suppress.
      if (result.status != Status.LOADING) {
        if (result.status == Status.SUCCESS) {
          handleContracts(result.data);
        }
        loadOverLimit();
      }
    }
  }

  private void handleOverLimitResult(Resource<OverLimit> result) {
    if (result != null) {
      if (result.status == Status.SUCCESS) {
        postOverLimit(result.data);
      }
    }
  }

  private void loadCoupons(Contract contract) {
    String code = contract.getProductGroupCode();

    // Each contract adds its own coupon source to the same mediator, keyed by the contract's
    // product group code.
    contractCouponLiveData.addSource(
        repository.fetchCoupon(code), v -> handleCouponResult(code, contract, v)
    );
  }

  private void loadOverLimit() {
    overLimitLiveData.addSource(
        repository.fetchOverLimit(), v -> handleOverLimitResult(v)
    );
  }

  private void handleContracts(ContractResponse pckg) {
    if (pckg != null && pckg.getTotalCount() != 0) {
      List<Contract> contracts = pckg.getContracts();
      for (Contract contract : contracts) {
        loadCoupons(contract);
        String productCode = contract.getProductGroupCode();
        handledProductGroups.add(productCode);
      }
    }
  }

  public LiveData<Pair<Contract, Boolean>> getContractCouponLiveData() {
    return contractCouponLiveData;
  }

  public LiveData<Pair<String, UsageInstanceLimit>> getOverLimitLiveData() {
    return overLimitLiveData;
  }

  public void loadContracts() {
    // The contract result is only handled here and is never set as a value on the coupon mediator.
    contractCouponLiveData.addSource(
        repository.fetchContract(null), v -> handleContractResult(v)
    );
  }

  @Override
  protected void onCleared() {
    // Cancels the repository's pending requests when the model is discarded.
    if(repository != null) {
      repository.cancelAll();
    }
  }


  static class ContractViewModelFactory implements ViewModelProvider.Factory {
    private ProductExtrasRepository repository;

    public ContractViewModelFactory(ProductExtrasRepository repository) {
      this.repository = repository;
    }

    @Override
    @NonNull
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
      // Rejects any requested class that ContractViewModel cannot be assigned to; the cast that
      // follows is unchecked.
      if (!modelClass.isAssignableFrom(ContractViewModel.class)) {
        throw new IllegalArgumentException("Invalid ViewModel class. [" + modelClass.getName() + "]");
      }
      return (T) new ContractViewModel(repository);
    }
  }

}
