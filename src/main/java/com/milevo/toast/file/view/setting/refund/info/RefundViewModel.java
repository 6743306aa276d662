/*
 * Holds the refund detail result as a MediatorLiveData that forwards whichever repository LiveData
 * was requested last. Callers observe getRefundResult once, and each loadRefund swaps the source
 * behind it. Clearing the view model calls the repository's cancelAll.
 */
package com.milevo.toast.file.view.setting.refund.info;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.milevo.toast.file.model.product.Refundment;
import com.milevo.toast.file.repository.Resource;
import com.milevo.toast.file.repository.contract.ProductRepository;

/**
 * 환불 정보 화면에 표시되는 화면들에서 공통으로 사용되는 ViewModel 클래스
 */
public class RefundViewModel extends ViewModel {
    //region Fields
    private MediatorLiveData<Resource<Refundment>> refundResult = new MediatorLiveData<>();

    /**
     * The source currently feeding refundResult, kept so it can be detached when a new load
     * starts.
     */
    private LiveData<Resource<Refundment>> refundSource;

    private ProductRepository repository;
    //endregion

    //region Operations
    public LiveData<Resource<Refundment>> getRefundResult() {
        return refundResult;
    }

    /**
     * Every call replaces the previous source with a new one. The current source's later values
     * are copied into refundResult as they arrive.
     */
    public void loadRefund(String contractId, String refundId) {
        LiveData<Resource<Refundment>> ls = repository.fetchRefundment(contractId, refundId);
        if (refundSource != null) {
            // Detaching the old source first stops a slower earlier request from overwriting the
            // newer result.
            refundResult.removeSource(refundSource);
        }
        refundSource = ls;
        refundResult.addSource(ls, refundResult::setValue);
    }
    //endregion

    //region Clean Up
    @Override
    protected void onCleared() {
        if (repository != null) {
            repository.cancelAll();
        }
    }
    //endregion

    //region Constructors
    private RefundViewModel(ProductRepository repository) {
        this.repository = repository;
    }

    public static class RefundViewModelFactory implements ViewModelProvider.Factory {
        private ProductRepository repository;

        @SuppressWarnings("SameParameterValue")
        RefundViewModelFactory(ProductRepository repository) {
            this.repository = repository;
        }

        @SuppressWarnings("unchecked")
        @NonNull
        @Override
        public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
            // Accepts RefundViewModel or a supertype such as ViewModel; any other class throws
            // IllegalArgumentException naming that class.
            if (!modelClass.isAssignableFrom(RefundViewModel.class)) {
                throw new IllegalArgumentException("Invalid ViewModel class. [" + modelClass.getName() + "]");
            }

            return (T) new RefundViewModel(repository);
        }
    }
    //endregion
}
