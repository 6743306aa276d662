/*
 * Loads a product group's products and a product's contract details together as soon as it is
 * constructed. The combined result is exposed as a Resource that moves from loading to success or
 * error. The two repository streams are zipped, the contract list is reduced to one current
 * contract, and the result is delivered on the main thread. Picking a contract also raises a
 * one-shot flag saying whether its payment platform is Google. The factory supplies the
 * constructor arguments, and pending loads are disposed when the view model is cleared.
 */
package com.milevo.toast.file.view.setting.product.catalog;

import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.milevo.toast.file.common.architecture.SingleLiveEvent;
import com.milevo.toast.file.model.product.Contract;
import com.milevo.toast.file.model.product.Product;
import com.milevo.toast.file.repository.ResponseUtils;
import com.milevo.toast.file.repository.Resource;
import com.milevo.toast.file.repository.contract.ContractRepository;
import com.milevo.toast.file.repository.contract.ProductRepository;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

import java.util.List;

public class ProductCatalogViewModel extends ViewModel {
    private final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * One-shot event, set only when pickContract accepts a contract.
     */
    private final SingleLiveEvent<Boolean> googlePlatform = new SingleLiveEvent<>();
    private final MutableLiveData<Resource<Pair<List<Product>, Contract>>> contractResult
        = new MutableLiveData<>();
    private final ProductRepository productRepository;
    private final ContractRepository contractRepository;

    @Nullable
    private Contract pickContract(List<Contract> contracts) {
        // Only the first contract is considered. An empty list, or a first contract whose product
        // id is "C-WS000" in any case, yields null without raising the flag. This runs before
        // observeOn, on whatever thread the repositories emit, so the flag uses postValue, which
        // works off the main thread.
        if (contracts.isEmpty()) return null;

        final Contract contract = contracts.get(0);
        // A contract for product "C-WS000" is not reported as the current contract.
        if ("C-WS000".equalsIgnoreCase(contract.getProductId())) return null;

        googlePlatform.postValue(contract.getContractPaymentPlatformType().equalsIgnoreCase("GOOGLE"));
        return contract;
    }

    private Pair<List<Product>, Contract> combineProducts(
        @NonNull List<Product> products,
        @NonNull List<Contract> contracts
    ) throws Exception {
        return Pair.create(products, pickContract(contracts));
    }

    private void postContractResult(final Pair<List<Product>, Contract> result) throws Exception {
        contractResult.setValue(Resource.success(result));
    }

    private void postError(final Throwable throwable) throws Exception {
        contractResult.setValue(Resource.error(ResponseUtils.toVolleyError(throwable), null));
    }

    private void loadContracts(
        final String groupId,
        final String productId
    ) {
        // Observers see the loading state first, with no data. zipWith emits once both sources
        // have produced a value, and an error from either ends in postError. The handlers can use
        // setValue because they run after observeOn, on the main thread.
        contractResult.setValue(Resource.loading(null));
        disposables.add(
            productRepository.fetchProducts(groupId)
            .zipWith(
                contractRepository.fetchContractDetails(productId), this::combineProducts)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(this::postContractResult, this::postError));
    }

    public LiveData<Boolean> getGooglePlatform() {
        return googlePlatform;
    }

    public LiveData<Resource<Pair<List<Product>, Contract>>> getContractResult() {
        return contractResult;
    }

    /**
     * Returns null before any result, while loading and after an error (data is null then), and
     * also on success when pickContract returned null.
     */
    @Nullable
    public Contract getCurrentContract() {
        final Resource<Pair<List<Product>, Contract>> result = contractResult.getValue();
        if (result == null) return null;
        if (result.data != null) return result.data.second;

        return null;
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        disposables.clear();
    }

    private ProductCatalogViewModel(
        final String groupId,
        final String productId,
        final ProductRepository productRepository,
        final ContractRepository contractRepository
    ) {
        this.productRepository = productRepository;
        this.contractRepository = contractRepository;
        loadContracts(groupId, productId);
    }

    /**
     * Needed because the constructor is private and takes arguments; create ignores modelClass and
     * always builds a ProductCatalogViewModel.
     */
    public static class ProductCatalogViewModelFactory extends ViewModelProvider.NewInstanceFactory {
        private final String groupId;
        private final String productId;
        private final ProductRepository productRepository;
        private final ContractRepository contractRepository;

        public ProductCatalogViewModelFactory(
            final String groupId,
            final String productId,
            final ProductRepository productRepository,
            final ContractRepository contractRepository
        ) {
            this.groupId = groupId;
            this.productId = productId;
            this.productRepository = productRepository;
            this.contractRepository = contractRepository;
        }

        @NonNull
        @Override
        public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
            return (T) new ProductCatalogViewModel(groupId, productId, productRepository, contractRepository);
        }
    }
}
