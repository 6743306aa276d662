/*
 * Serves product-related data in two styles. Volley-backed LiveData holders cover discount info,
 * usage pages, refunds and usages, and each holder's onInitialize builds one request and passes it
 * to addRequest. RxJava sources cover payment method, product change info and product search.
 * These call blocking ApiRequests or ApiRequests2 methods and unwrap the JSON body with JsonUtil.
 * No network call starts until subscription.
 */
package com.milevo.toast.file.repository.contract;

import com.android.volley.Request;
import com.milevo.toast.file.model.product.Apply;
import com.milevo.toast.file.model.product.DiscountInfoResponse;
import com.milevo.toast.file.model.product.PaymentMethod;
import com.milevo.toast.file.model.product.Product;
import com.milevo.toast.file.model.product.ProductUsage;
import com.milevo.toast.file.model.product.Refundment;
import com.milevo.toast.file.model.service.Usage;
import com.milevo.toast.file.network.ApiRequests;
import com.milevo.toast.file.network.JsonUtil;
import com.milevo.toast.file.network.ApiRequests2;
import com.milevo.toast.file.repository.LiveDataHolder;
import com.milevo.toast.file.repository.ListLiveData;
import com.milevo.toast.file.repository.ListLiveDataHolder;
import com.milevo.toast.file.repository.RequestTracker;
import com.milevo.toast.file.repository.ResourceLiveData;

import io.reactivex.Maybe;
import io.reactivex.Single;

import org.json.JSONObject;

import java.util.List;
import java.util.concurrent.Callable;

/**
 * Fetches product, payment, usage and refund data.
 */
public class ProductRepository extends RequestTracker {
    private static ProductRepository instance;

    private ProductRepository() {
    }

    public static ProductRepository getInstance() {
        // Double-checked creation under the class lock stops racing first callers from building
        // two instances.
        if (instance == null) {
            synchronized (ProductRepository.class) {
                if (instance == null) {
                    instance = new ProductRepository();
                }
            }
        }
        return instance;
    }

    public ResourceLiveData<DiscountInfoResponse> fetchDiscountInfo(final String productId) {
        return new LiveDataHolder<DiscountInfoResponse>(DiscountInfoResponse.class) {
            @Override
            protected void onInitialize(ResourceLiveData<DiscountInfoResponse> liveData) {
                 // Discount info is looked up by product ID, and the same liveData fills both
                 // callback arguments of the request.
                 Request request = ApiRequests.getUsageDiscountInfo(productId, liveData, liveData);
                 addRequest(request);
            }
        }.getLiveData();
    }

    public Maybe<PaymentMethod> fetchPaymentMethod(final String productId, final String paymentGroupsKey) {
        // If either argument is null, this returns Maybe.empty() and builds no request.
        if (productId == null || paymentGroupsKey == null) {
            return Maybe.empty();

        } else {
            // No subscribeOn is applied here, unlike fetchProducts, so the blocking call runs on
            // whichever thread subscribes and the caller picks the scheduler. A null result makes
            // the Maybe complete empty, and any thrown exception arrives as onError.
            return Maybe.fromCallable(new Callable<PaymentMethod>() {
                @Override
                public PaymentMethod call() throws Exception {
                    JSONObject body = ApiRequests
                            .getPaymentChangeInfoSync(productId, paymentGroupsKey)
                            .getJSONObject("body");
                    return JsonUtil.fromJsonObject(body, PaymentMethod.class);
                }
            });
        }
    }

    public Maybe<Apply> fetchApply(final String productId) {
        // A null product ID returns Maybe.empty() and builds no request.
        if (productId == null) {
            return Maybe.empty();
        }

        // This uses the same deferred, unscheduled pattern as fetchPaymentMethod, but with the
        // product change-info endpoint, and it maps body to Apply.
        return Maybe.fromCallable(new Callable<Apply>() {
            @Override
            public Apply call() throws Exception {
                JSONObject body = ApiRequests
                        .getProductChangeInfoSync(productId)
                        .getJSONObject("body");
                return JsonUtil.fromJsonObject(body, Apply.class);
            }
        });
    }

    public ListLiveData<List<ProductUsage>, ProductUsage> fetchProductUsages(String productId) {
        // Uses a fixed page size of 100. Call fetchProductUsagePage directly for any other size.
        return fetchProductUsagePage(productId, 100);
    }

    public ListLiveData<List<ProductUsage>, ProductUsage> fetchProductUsagePage(final String productId, final int size) {
        return new ListLiveDataHolder<List<ProductUsage>, ProductUsage>(ProductUsage.class) {
            @Override
            protected void onInitialize(ListLiveData<List<ProductUsage>, ProductUsage> liveData) {
                // size is forwarded unchanged to the usage request, and no range check is done
                // here.
                Request request = ApiRequests.getProductUsage(productId, size, liveData, liveData);
                addRequest(request);
            }
        }.getListLiveData();
    }

    public Single<List<Product>> fetchProducts(final String query) {
        // Unlike the Maybe methods, this Single already subscribes on the io scheduler, so the
        // blocking search never runs on the subscribing thread.
        return Single.fromCallable(new Callable<List<Product>>() {
            @Override
            public List<Product> call() throws Exception {
                // Here body is itself the array, whereas contract lists sit under body.list, and
                // the request goes through ApiRequests2 instead of ApiRequests.
                JSONObject root = ApiRequests2.requestProducts(query);
                return JsonUtil.fromJsonArray(root.getJSONArray("body"), Product.class);
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io());
    }

    public ResourceLiveData<Refundment> fetchRefundment(final String productId, final String contractNumber) {
        return new LiveDataHolder<Refundment>(Refundment.class) {
            @Override
            protected void onInitialize(ResourceLiveData<Refundment> liveData) {
                // The refund request needs both the product ID and the contract number, and
                // neither is null-checked here.
                Request request = ApiRequests.getRefundment(productId, contractNumber, liveData, liveData);
                addRequest(request);
            }
        }.getLiveData();
    }

    public ListLiveData<List<Usage>, Usage> fetchUsages() {
        return new ListLiveDataHolder<List<Usage>, Usage>(Usage.class) {
            @Override
            protected void onInitialize(ListLiveData<List<Usage>, Usage> liveData) {
                // The request takes no arguments, so every call to fetchUsages builds an identical
                // request.
                Request request = ApiRequests.getMyUsage(liveData, liveData);
                addRequest(request);
            }
        }.getListLiveData();
    }
}
