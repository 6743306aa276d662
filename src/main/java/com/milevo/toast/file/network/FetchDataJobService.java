/*
 * Runs background fetches of usage, the contract list and storage products, as chosen by the
 * caller, and posts a FetchDataEvent once every started request has answered. Callers use
 * enqueueFetch, which packs the chosen kinds into an int array of ordinals on the intent.
 * onHandleWork reads that array back, starts one request per recognised ordinal, and spins until
 * the shared pendingTasks counter falls back to zero. Each fetch increments the counter before
 * sending, and each success, parse-failure or error callback decrements it once through
 * finishTask. On success the parsed list is handed to ProductNoticeHelper.
 */
package com.milevo.toast.file.network;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;

import com.android.volley.VolleyError;
import com.milevo.toast.file.model.product.Contract;
import com.milevo.toast.file.model.product.Product;
import com.milevo.toast.file.model.service.Usage;
import com.milevo.toast.file.network.event.FetchDataEvent;
import com.milevo.toast.file.view.setting.mypage.ProductNoticeHelper;
import com.pridalio.android.toastappbase.log.BaseLog;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class FetchDataJobService extends JobIntentService {
    private static final String ARG_KINDS = "ARG_KINDS";
    /**
     * Number of requests started but not yet answered. It is created lazily in onHandleWork and
     * shared by every fetch method and callback.
     */
    private AtomicInteger pendingTasks;

    // Product, Usage, Contract 를 받아와야 하는 경우, 아래 KIND 를 파라미터로 전달해준다.
    public enum KIND {
        MY_USAGE, CONTRACTS, STORAGE_PRODUCTS,
    }

    public static void enqueueFetch(Context context, KIND... kinds) {
        if (context == null)
            return;

        // Kinds travel as ordinals, so reordering KIND entries changes what already-queued intents
        // mean; for example, CONTRACTS, STORAGE_PRODUCTS becomes {1, 2}.
        int[] ints = new int[kinds.length];

        for (int i = 0; i < ints.length; ++i)
            ints[i] = kinds[i].ordinal();

        Intent intent = new Intent(context, FetchDataJobService.class);
        intent.putExtra(ARG_KINDS, ints);

        try {
            // An exception from enqueueing is only logged, so in that case the caller never
            // receives a FetchDataEvent.
            JobIntentService.enqueueWork(context, FetchDataJobService.class, 1002, intent);
        } catch (Exception e) {
            BaseLog.e("FetchDataJobService exception: " + e);
        }
    }

    private void finishTask() {
        pendingTasks.decrementAndGet();
    }

    // Region BEGIN - Get Contracts

    private void fetchContracts() {
        // The count goes up before the request is sent, so it cannot reach zero before this
        // request's callback has run.
        pendingTasks.incrementAndGet();

        ApiRequests.getContractList(null,
                response -> onContractsResponse(response),
                error -> onContractsError(error));
    }

    private void onContractsResponse(JSONObject jObject) {
        // Both the parsed and the JSON-failure branches call finishTask so the wait in
        // onHandleWork can end; on failure the contracts held by ProductNoticeHelper are not
        // touched.
        try {
            // Contracts are read from body.list, while usage and products read body itself as the
            // array.
            List<Contract> contracts = JsonUtil.fromJsonArray(jObject.getJSONObject("body").getJSONArray("list"), Contract.class);
            ProductNoticeHelper.setContracts(contracts);
            finishTask();
        } catch (JSONException e) {
            BaseLog.d("JSON Parsing error... - " + e.getMessage(), e);
            finishTask();
        }
    }

    /**
     * A network error is not logged; it only releases this request's count.
     */
    private void onContractsError(VolleyError error) {
        finishTask();
    }

    // Region END - Get Contracts

    // Region BEGIN - Get Usages

    private void fetchUsage() {
        pendingTasks.incrementAndGet();
        ApiRequests.getMyUsage(
                response -> onUsageResponse(response),
                error -> onUsageError(error)
        );
    }

    private void onUsageResponse(JSONObject jObject) {
        try {
            List<Usage> myUsage = JsonUtil.fromJsonArray(jObject.getJSONArray("body"), Usage.class);
            ProductNoticeHelper.setUsages(myUsage);
            finishTask();
        } catch (JSONException e) {
            BaseLog.d("JSON Parsing Error... - " + e.getMessage());
            finishTask();
        }
    }

    private void onUsageError(VolleyError error) {
        finishTask();
    }

    // Region END - Get Usages

    // Region BEGIN - Get Products

    private void fetchStorageProducts() {
        pendingTasks.incrementAndGet();

        ApiRequests.getProducts("C-WS", response -> onProductsResponse(response), error -> onProductsError(error));
    }

    private void onProductsResponse(JSONObject jObject) {
        try {
            List<Product> products = JsonUtil.fromJsonArray(jObject.getJSONArray("body"), Product.class);
            ProductNoticeHelper.setProducts(products);
            finishTask();
        } catch (JSONException e) {
            BaseLog.d("JSON Parsing error... - " + e.getMessage(), e);
            finishTask();
        }
    }

    private void onProductsError(VolleyError error) {
        finishTask();
    }

    // Region END - Get Products

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        int[] ints = intent.getIntArrayExtra(ARG_KINDS);

        if (pendingTasks == null)
            pendingTasks = new AtomicInteger();

        // An ordinal matching no KIND is skipped and starts no request.
        for (int orderOfEnum: ints) {
            if (orderOfEnum == KIND.MY_USAGE.ordinal()) {
                // My Usages
                fetchUsage();
            } else if (orderOfEnum == KIND.CONTRACTS.ordinal()) {
                // Contracts
                fetchContracts();
            } else if (orderOfEnum == KIND.STORAGE_PRODUCTS.ordinal()) {
                // Products
                fetchStorageProducts();
            }
        }

        // Loops without sleeping until every started request has called finishTask; the event
        // below is posted only after that.
        while (pendingTasks.get() > 0) {
            // Wait until all tasks have been finished
        }

        // Posted whatever the outcome of each request, so subscribers must read the results from
        // ProductNoticeHelper rather than from the event.
        EventBus.getDefault().post(new FetchDataEvent());
    }
}
