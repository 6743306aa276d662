/*
 * Holds the product info screen's data. At construction it starts loading for the given group
 * code. The FILE_MANAGER group gets a purchase lookup from the billing repository; every other
 * group gets a contract fetch plus a service-usage stream. Results are published as Resource
 * values (loading, success, error) on six LiveData streams that the activity observes. Discount,
 * change-history and product-usage loads run only when the activity requests them. RxJava
 * subscriptions are kept in one CompositeDisposable disposed in onCleared, and repository LiveData
 * is attached as sources of MediatorLiveData fields.
 */
package com.milevo.toast.file.view.setting.product.usageinfo;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.Pair;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import billing.service.BillingRepository;

import com.android.volley.VolleyError;
import com.milevo.toast.file.billing.domain.entity.SubscriptionGroup;
import com.milevo.toast.file.billing.domain.entity.SkuDetails2;
import com.milevo.toast.file.model.product.Apply;
import com.milevo.toast.file.model.product.Contract;
import com.milevo.toast.file.model.product.DiscountInfoResponse;
import com.milevo.toast.file.model.product.PaymentMethod;
import com.milevo.toast.file.model.product.ProductUsage;
import com.milevo.toast.file.model.service.Usage;
import com.milevo.toast.file.repository.ResponseUtils;
import com.milevo.toast.file.repository.Resource;
import com.milevo.toast.file.repository.contract.ContractRepository;
import com.milevo.toast.file.repository.contract.ProductRepository;
import com.milevo.toast.file.view.setting.mypage.ProductNoticeHelper;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

import java.util.List;

public class ProductInfoViewModel extends ViewModel {

    /**
     * Holds the Rx subscriptions so onCleared can dispose them together.
     */
    private final CompositeDisposable disposables;
    private final ProductRepository productRepository;
    private final ContractRepository usageRepository;
    private final BillingRepository serviceProvider;

    /**
     * MediatorLiveData lets repository LiveData be attached as sources; the contract and change
     * streams are instead set directly from Rx callbacks.
     */
    private final MediatorLiveData<Resource<Contract>> contractLiveData;
    private final MediatorLiveData<Resource<DiscountInfoResponse>> discountLiveData;
    private final MediatorLiveData<Resource<List<Usage>>> usageLiveData;
    private final MediatorLiveData<Resource<List<ProductUsage>>> productUsageLiveData;
    private final MediatorLiveData<Resource<Pair<Apply, PaymentMethod>>> changeLiveData;
    private final MutableLiveData<Resource<SkuDetails2>> subscriptionLiveData;

    /**
     * Fetches contracts on an IO thread and delivers the result on the main thread, where setValue
     * may be called. A null code is ignored.
     */
    private void loadContract(@Nullable String groupCode) {
        if (groupCode == null) {
            return;
        }
        disposables.add(
                usageRepository.fetchContractDetails(groupCode)
                        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnSubscribe(this::onContractLoading)
                        .subscribeWith(new io.reactivex.observers.DisposableSingleObserver<List<Contract>>() {
                            @Override
                            public void onSuccess(@NonNull List<Contract> contracts) {
                                // A null or empty list is replaced by a base contract built for
                                // the group; otherwise only the first contract is published.
                                if (contracts == null || contracts.isEmpty()) {
                                    Contract contract =  ProductNoticeHelper.createBaseContract(groupCode);
                                    contractLiveData.setValue(Resource.success(contract));
                                } else {
                                    contractLiveData.setValue(Resource.success(contracts.get(0)));
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                // Non-Volley failures are wrapped in a bare VolleyError, so every
                                // error Resource carries a VolleyError.
                                if (e instanceof VolleyError) {
                                    contractLiveData.setValue(Resource.error((VolleyError) e, null));
                                } else {
                                    contractLiveData.setValue(Resource.error(new VolleyError(), null));
                                }
                            }
                        })
        );
    }


    private void observeUsages() {
        // Routes the repository's usage stream through onUsageChanged instead of forwarding it
        // directly.
        usageLiveData.addSource(productRepository.fetchUsages(), this::onUsageChanged);
    }

    /**
     * Null resources are dropped. Data that is present is also stored in ProductNoticeHelper, and
     * then the resource is republished whatever its status.
     */
    private void onUsageChanged(@Nullable Resource<List<Usage>> response) {
        if (response == null) {
            return;
        }
        if (response.data != null) {
            ProductNoticeHelper.setUsages(response.data);
        }
        usageLiveData.setValue(response);
    }

    /**
     * These callbacks match RxJava's Consumer signature, hence the throws clauses; the Disposable
     * argument is ignored.
     */
    private void onChangeStarted(io.reactivex.disposables.Disposable disposable) throws Exception {
        changeLiveData.setValue(Resource.loading(null));
    }

    private void onChangeSucceeded(@NonNull Pair<Apply, PaymentMethod> change) throws Exception {
        changeLiveData.setValue(Resource.success(change));
    }

    private void onChangeFailed(@NonNull Throwable throwable) throws Exception {
        changeLiveData.setValue(Resource.error(ResponseUtils.toVolleyError(throwable), null));
    }

    private void onSubscriptionLoaded(@NonNull SkuDetails2 data) throws Exception {
        subscriptionLiveData.setValue(Resource.success(data));
    }
    private void onSubscriptionFailed(@NonNull Throwable throwable) throws Exception {
        subscriptionLiveData.setValue(Resource.error(ResponseUtils.toVolleyError(throwable), null));
    }

    private void onContractLoading(io.reactivex.disposables.Disposable disposable) throws Exception {
        contractLiveData.setValue(Resource.loading(null));
    }

    @NonNull
    public LiveData<Resource<Pair<Apply, PaymentMethod>>> getChangeLiveData() {
        return changeLiveData;
    }

    @NonNull
    public LiveData<Resource<Contract>> getContractLiveData() {
        return contractLiveData;
    }

    @NonNull
    public LiveData<Resource<DiscountInfoResponse>> getDiscountLiveData() {
        return discountLiveData;
    }

    @NonNull
    public LiveData<Resource<SkuDetails2>> getSubscriptionLiveData() {
        return subscriptionLiveData;
    }


    @NonNull
    public LiveData<Resource<List<ProductUsage>>> getProductUsageLiveData() {
        return productUsageLiveData;
    }

    @NonNull
    public LiveData<Resource<List<Usage>>> getUsageLiveData() {
        return usageLiveData;
    }

    @Override
    protected void onCleared() {
        // Stops any pending contract, change or purchase request when the activity is finished for
        // good.
        disposables.dispose();
    }

    public void loadDiscount(String usageId) {
        // The repository's discount values, including loading and error states, are forwarded
        // unchanged.
        discountLiveData.addSource(productRepository.fetchDiscountInfo(usageId), discountLiveData::setValue);
    }

    /**
     * Fetches the product-change record and the payment method in parallel, each replaced by an
     * empty object when its source completes without a value, and zips them into one pair.
     * Loading, success and error are published through the do-callbacks.
     */
    public void applyChange(String contractId, String productChangeId, String paymentMethodId) {
        disposables.add(
                productRepository.fetchApply(productChangeId)
                        .defaultIfEmpty(new Apply())
                        .zipWith(productRepository.fetchPaymentMethod(contractId, paymentMethodId).defaultIfEmpty(new PaymentMethod()), Pair::create)
                        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnSubscribe(this::onChangeStarted)
                        .doOnSuccess(this::onChangeSucceeded)
                        .doOnError(this::onChangeFailed)
                        .subscribe()
        );
    }

    public void loadProductUsages(String productGroupCode) {
        // Null codes and the FILE_MANAGER group get no product usage request, so
        // productUsageLiveData stays unset for them.
        if (productGroupCode != null && SubscriptionGroup.getFromName(productGroupCode) != SubscriptionGroup.FILE_MANAGER){
            productUsageLiveData.addSource(productRepository.fetchProductUsages(productGroupCode), productUsageLiveData::setValue);
        }
    }

    public void loadProduct(String groupCode){
        // FILE_MANAGER reads the purchase result, and toSingle turns an empty result into
        // SkuDetails2.EMPTY; the activity then checks that SKU's id. Loading is published before
        // subscribing.
        if (SubscriptionGroup.getFromName(groupCode) == SubscriptionGroup.FILE_MANAGER) {
            subscriptionLiveData.setValue(Resource.loading(null));
            disposables.add(serviceProvider
                    .getPurchaseResult(SubscriptionGroup.FILE_MANAGER)
                    .toSingle(SkuDetails2.EMPTY)
                    .subscribe(this::onSubscriptionLoaded
                            , this::onSubscriptionFailed)
            );
        } else {
            // Other groups fetch the contract and attach the service usage stream.
            loadContract(groupCode);
            observeUsages();
        }
    }
    /* ----------------------------------------------------------------------------
     * construction
     * ----------------------------------------------------------------------------
     */
    private ProductInfoViewModel(
            @Nullable String productGroupCode
           , ProductRepository productRepository
           , ContractRepository usageRepository
           , BillingRepository serviceProvider
    ) {
        // All LiveData fields are created before loadProduct runs, because it writes to them.
        this.disposables = new CompositeDisposable();

        this.productRepository = productRepository;
        this.usageRepository = usageRepository;
        this.serviceProvider = serviceProvider;

        contractLiveData = new MediatorLiveData<>();
        usageLiveData = new MediatorLiveData<>();
        productUsageLiveData = new MediatorLiveData<>();
        discountLiveData = new MediatorLiveData<>();
        changeLiveData = new MediatorLiveData<>();
        subscriptionLiveData = new MutableLiveData<>();

        loadProduct(productGroupCode);
    }

    /**
     * view model factory
     */
    public static class Factory extends ViewModelProvider.NewInstanceFactory {

        /**
         * Held until create passes it to the private constructor, which starts loading with it.
         */
        private final @Nullable
        String productGroupCode;
        private final ProductRepository productRepository;
        private final ContractRepository usageRepository;
        private final BillingRepository serviceProvider;

        /**
         * Captures the group code and the repositories; the activity passes the repositories'
         * shared instances.
         */
        public Factory(@Nullable String productGroupCode
                ,ProductRepository productRepository
                ,ContractRepository usageRepository
                ,BillingRepository serviceProvider
        ) {
            super();
            this.productGroupCode = productGroupCode;
            this.productRepository = productRepository;
            this.usageRepository = usageRepository;
            this.serviceProvider = serviceProvider;
        }

        /**
         * Ignores modelClass and always builds a ProductInfoViewModel, matching the
         * ProductInfoViewModel.class that the activity requests.
         */
        @NonNull
        @Override
        public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
            //noinspection unchecked
            return (T) new ProductInfoViewModel(productGroupCode
                    , productRepository
                    , usageRepository
                    , serviceProvider);
        }
    }
}
