/*
 * Loads the account page's data and publishes it as LiveData of Resource values. The user state is
 * a MediatorLiveData that forwards only the most recent repository LiveData, which loadCurrentUser
 * and loadUserInfo switch. Contracts come from an Rx pipeline that zips the billing purchase
 * result with the contract details and pushes its result on the main thread into productsLiveData.
 * The constructor starts both loads, so creating the view model through the factory already begins
 * fetching. The Rx subscriptions are collected and disposed in onCleared.
 */
package com.milevo.toast.file.view.setting.mypage;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import billing.service.BillingRepository;

import com.android.volley.VolleyError;
import com.milevo.toast.file.billing.domain.entity.SkuDetails2;
import com.milevo.toast.file.billing.domain.entity.SubscriptionGroup;
import com.milevo.toast.file.model.initialinfo.User;
import com.milevo.toast.file.repository.Resource;
import com.milevo.toast.file.repository.ResponseUtils;
import com.milevo.toast.file.repository.service.LogoutManager;
import com.milevo.toast.file.repository.contract.ContractRepository;
import com.milevo.toast.file.repository.contract.UserRepository;
import com.milevo.toast.file.view.setting.mypage.model.SubscriptionItem;
import com.milevo.toast.file.view.setting.mypage.model.SubscriptionItemMapper;

import io.reactivex.disposables.Disposable;
import io.reactivex.Single;

import java.util.ArrayList;
import java.util.List;

public class MyPageViewModel extends ViewModel {
    /**
     * Holds each loadSubscriptions subscription until onCleared, and every reload adds another
     * one.
     */
    private final io.reactivex.disposables.CompositeDisposable disposables = new io.reactivex.disposables.CompositeDisposable();

    private final ContractRepository contractRepository;
    private final UserRepository userRepository;
    private final LogoutManager userInfoRepository;
    private final BillingRepository billingRepository;

    private final MutableLiveData<Resource<List<SubscriptionItem>>> productsLiveData;
    private final MediatorLiveData<Resource<User>> userLiveData;
    /**
     * Remembers the current user source so the next switch can detach it.
     */
    private LiveData<?> userSource;

    public MyPageViewModel(UserRepository userRepository,
                           ContractRepository contractRepository,
                           LogoutManager userInfoRepository,
                           BillingRepository billingRepository) {
        this.userRepository = userRepository;
        this.contractRepository = contractRepository;
        this.userInfoRepository = userInfoRepository;
        this.billingRepository = billingRepository;

        productsLiveData = new MutableLiveData<>();
        userLiveData = new MediatorLiveData<>();

        // Both loads start as soon as the view model is built.
        init();
    }

    private Single<List<SubscriptionItem>> loadProducts() {
        // Maps the contract details from the repository into the list of SubscriptionItem rows.
        return contractRepository.fetchContractDetails(null)
                .map(SubscriptionItemMapper::buildSubscriptionList);
    }

    private void init() {
        loadCurrentUser();
        loadSubscriptions();
    }

    @SuppressWarnings("unused")
    private void onContractsLoading(Disposable disposable) throws Exception {
        productsLiveData.setValue(Resource.loading(null));
    }

    @SuppressWarnings("unused")
    private void onProductsLoaded(List<SubscriptionItem> items) throws Exception {
        productsLiveData.setValue(Resource.success(items));
    }

    /**
     * Non-Volley throwables are converted by ResponseUtils, because the activity's handleError
     * takes a VolleyError.
     */
    @SuppressWarnings("unused")
    private void onLoadError(Throwable throwable) throws Exception {
        if (throwable instanceof VolleyError) {
            productsLiveData.setValue(Resource.error((VolleyError)throwable, null));
        } else {
            productsLiveData.setValue(Resource.error(ResponseUtils.toVolleyError(throwable), null));
        }
    }

    public void logout(Context context) {
        userInfoRepository.logout(context);
    }

    /**
     * Each call replaces the previous source of userLiveData, so only the latest request
     * updates the user state.
     */
    public void loadUserInfo(String email) {
        switchUserSource(userRepository.fetchUser(email));
    }

    public void loadCurrentUser() {
        switchUserSource(userRepository.fetchCurrentUser());
    }

    /**
     * The previous source is removed before the new one is added, so an older request can no
     * longer overwrite the state. For example, after two quick e-mail edits only the second fetch
     * reaches the activity.
     */
    private <S extends Resource<User>> void switchUserSource(LiveData<S> source) {
        if (userSource != null) {
            userLiveData.removeSource(userSource);
        }
        userSource = source;
        userLiveData.addSource(source, userLiveData::setValue);
    }

    public LiveData<Resource<List<SubscriptionItem>>> getProductsState() {
        return productsLiveData;
    }

    public LiveData<Resource<User>> getUserState() {
        return userLiveData;
    }

    public void loadSubscriptions() {
        // An empty purchase result becomes SkuDetails2.EMPTY, so the zip still emits together with
        // the contracts.
        final Single<SkuDetails2> itemSingle = billingRepository
                .getPurchaseResult(SubscriptionGroup.FILE_MANAGER)
                .toSingle(SkuDetails2.EMPTY);

        // The file manager subscription, when present, is listed before the contracts
        disposables.add(itemSingle
                .zipWith(loadProducts(), (subscription, products) -> {
                    // If the mapper returns null, the contracts pass through unchanged. Otherwise
                    // a new list puts the subscription first, so contracts [A, B] with
                    // subscription S become [S, A, B].
                    SubscriptionItem item = SubscriptionItemMapper.fromSubscription(subscription, SubscriptionGroup.FILE_MANAGER);

                    if (item == null) {
                        return products;
                    }

                    List<SubscriptionItem> items = new ArrayList<>();

                    items.add(item);
                    items.addAll(products);

                    return items;
                })
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .doOnSubscribe(this::onContractsLoading)
                .subscribe(this::onProductsLoaded, this::onLoadError));
    }

    @Override
    protected void onCleared() {
        disposables.dispose();
    }

    /**
     * Needed because the view model's constructor takes arguments. create ignores modelClass and
     * always builds a MyPageViewModel from the four stored dependencies.
     */
    public static class MyPageViewModelFactory extends ViewModelProvider.NewInstanceFactory {
        private final UserRepository userRepository;
        private final ContractRepository contractRepository;
        private final LogoutManager accountRepository;
        private final BillingRepository subscriptionClient;

        public MyPageViewModelFactory(UserRepository userRepository,
                                      ContractRepository contractRepository,
                                      LogoutManager accountRepository,
                                      BillingRepository subscriptionClient) {
            this.userRepository = userRepository;
            this.contractRepository = contractRepository;
            this.accountRepository = accountRepository;
            this.subscriptionClient = subscriptionClient;
        }

        @NonNull
        @SuppressWarnings("unchecked")
        @Override
        public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
            return (T) new MyPageViewModel(userRepository, contractRepository, accountRepository, subscriptionClient);
        }
    }
}
