/*
 * Loads one product for the info dialog and publishes it as a Resource through LiveData.
 * loadProduct first emits LOADING, then asks the repository for the products of the category
 * derived from the id, picks the entry whose id matches ignoring case, and emits SUCCESS or ERROR
 * on the main thread. Subscriptions are collected in a CompositeDisposable that is cleared
 * together with the view model, so no result is delivered after that.
 */
package com.milevo.toast.file.view.setting.product.info;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.milevo.toast.file.model.product.Product;
import com.milevo.toast.file.repository.ResponseUtils;
import com.milevo.toast.file.repository.Resource;
import com.milevo.toast.file.repository.contract.ProductRepository;

import java.util.List;

/**
 * 상품 정보 화면 ViewModel
 */
class ProductInfoViewModel extends ViewModel {
    //region Constructors
    static class ProductInfoViewModelFactory extends ViewModelProvider.NewInstanceFactory {
        private final ProductRepository repository;

        @SuppressWarnings("SameParameterValue")
        public ProductInfoViewModelFactory(ProductRepository repository) {
            super();
            this.repository = repository;
        }

        @NonNull
        @Override
        @SuppressWarnings("unchecked")
        public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
            // Ignores modelClass and always builds a ProductInfoViewModel with the repository it
            // was given.
            return (T) new ProductInfoViewModel(repository);
        }
    }

    @SuppressWarnings("SameParameterValue")
    public ProductInfoViewModel(ProductRepository repository) {
        this.repository = repository;
    }
    //endregion

    //region Fields
    private final MutableLiveData<Resource<Product>> productResult = new MutableLiveData<>();

    private final ProductRepository repository;
    private final io.reactivex.disposables.CompositeDisposable disposables = new io.reactivex.disposables.CompositeDisposable();
    //endregion

    //region Operations: LiveData Getters
    public LiveData<Resource<Product>> getProductResult() {
        return productResult;
    }
    //endregion

    //region Operations: Events Callbacks
    void loadProduct(String productId) {
        // setValue must run on the main thread, so loadProduct must be called from it; LOADING is
        // emitted before the request starts.
        productResult.setValue(Resource.loading(null));

        // The lookup in map runs before observeOn, so it happens on whatever thread the repository
        // emits on; only the result callbacks are moved to the main thread.
        disposables.add(repository.fetchProducts(mapCategory(productId))
                .map(products -> findProductInList(productId, products))
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(
                        product -> onProductLoaded(product),
                        throwable -> onProductError(throwable))
        );
    }

    private Product findProductInList(String productId, List products) throws Exception {
        return findProduct(products, productId);
    }

    private Product findProduct(List<Product> candidates, final String productId) {
        if (candidates == null) {
            return null;
        }

        for (Product product : candidates) {
            // Matching ignores case, and if several entries share an id the first one wins.
            if (product.getProductId().equalsIgnoreCase(productId)) {
                return product;
            }
        }

        return null;
    }

    private void onProductLoaded(Product products) throws Exception {
        productResult.setValue(Resource.success(products));
    }

    private void onProductError(Throwable error) throws Exception {
        // The failure is passed through ResponseUtils.toVolleyError before it is stored in the
        // ERROR resource.
        productResult.setValue(Resource.error(ResponseUtils.toVolleyError(error), null));
    }
    //endregion

    //region Clean Up
    @Override
    protected void onCleared() {
        // Disposes pending subscriptions so a late result cannot set a value on a cleared view
        // model.
        disposables.clear();
    }
    //endregion

    //region Private Helper Methods
    private String mapCategory(String productId) {
        if (TextUtils.isEmpty(productId)) {
            return null;
        }

        // Checks run in order and the first hit wins: an id containing both CW and WS, such as
        // AB-CW-WS, maps to C-WS. Ids with none of the three markers, and empty or null ids, map
        // to null.
        if (productId.contains("WS")) {
            return "C-WS";
        } else if (productId.contains("CW")) {
            return "C-CW";
        } else if (productId.contains("CD")) {
            return "C-CD";
        }

        return null;
    }
    //endregion
}
