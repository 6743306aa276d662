/*
 * Exposes coupon, contract-list and over-limit-usage lookups as ResourceLiveData. Each method
 * builds an anonymous LiveDataHolder typed by its model class. Its onInitialize builds one Volley
 * request through ApiRequests, passing the same liveData for both callback arguments, and hands
 * the request to addRequest. The caller receives only the holder's liveData.
 */
package com.milevo.toast.file.repository.contract;

import com.android.volley.Request;
import com.milevo.toast.file.model.product.ContractResponse;
import com.milevo.toast.file.model.product.CouponResponse;
import com.milevo.toast.file.model.product.OverLimit;
import com.milevo.toast.file.network.ApiRequests;
import com.milevo.toast.file.repository.LiveDataHolder;
import com.milevo.toast.file.repository.RequestTracker;
import com.milevo.toast.file.repository.ResourceLiveData;

/**
 * Fetches coupon, contract and over-limit data.
 */
public class ProductExtrasRepository extends RequestTracker {
    private static ProductExtrasRepository instance;

    private ProductExtrasRepository() {
    }

    public static ProductExtrasRepository getInstance() {
        if (instance == null) {
            // Created on first call and reused by every later call.
            instance = new ProductExtrasRepository();
        }
        return instance;
    }

    public ResourceLiveData<CouponResponse> fetchCoupon(final String productId) {
        return new LiveDataHolder<CouponResponse>(CouponResponse.class) {
            @Override
            protected void onInitialize(ResourceLiveData<CouponResponse> liveData) {
                // The product ID comes from the enclosing fetchCoupon call and is captured by the
                // anonymous holder.
                Request request = ApiRequests.getCoupons(productId, liveData, liveData);
                addRequest(request);
            }
        }.getLiveData();
    }

    public ResourceLiveData<ContractResponse> fetchContract(final String productId) {
        return new LiveDataHolder<ContractResponse>(ContractResponse.class) {
            @Override
            protected void onInitialize(ResourceLiveData<ContractResponse> liveData) {
                // This is the Volley counterpart of ContractRepository's getContractListSync path,
                // and it delivers a ContractResponse rather than a parsed contract list.
                Request request = ApiRequests.getContractList(productId, liveData, liveData);
                addRequest(request);
            }
        }.getLiveData();
    }

    public ResourceLiveData<OverLimit>fetchOverLimit(){
        return new LiveDataHolder<OverLimit>(OverLimit.class){
            @Override
            protected void onInitialize(ResourceLiveData<OverLimit> liveData) {
                // Over-limit usage takes no product ID, so every call builds the same request.
                Request request = ApiRequests.getOverLimitUsage(liveData, liveData);
                addRequest(request);
            }
        }.getLiveData();
    }
}
