/*
 * Loads a product's contracts as RxJava Singles, either as a plain list or with one extra detail
 * request per contract. Both methods make blocking ApiRequests calls on the io scheduler and parse
 * the JSON body with JsonUtil.
 */
package com.milevo.toast.file.repository.contract;

import com.milevo.toast.file.model.product.Contract;
import com.milevo.toast.file.network.ApiRequests;
import com.milevo.toast.file.network.JsonUtil;
import com.milevo.toast.file.repository.RequestTracker;

import io.reactivex.Observable;
import io.reactivex.Single;

import org.json.JSONObject;

import java.util.List;
import java.util.concurrent.Callable;

public class ContractRepository extends RequestTracker {
    private static ContractRepository instance;

    private ContractRepository() {
    }

    public static ContractRepository getInstance() {
        // Lazily creates the shared instance, and the second null check inside the class lock
        // stops two racing first callers from each building one.
        if (instance == null) {
            synchronized (ContractRepository.class) {
                if (instance == null) {
                    instance = new ContractRepository();
                }
            }
        }
        return instance;
    }

    public Single<List<Contract>> fetchContracts(final String productId) {
        return Single.fromCallable(new Callable<List<Contract>>() {
            @Override
            public List<Contract> call() throws Exception {
                JSONObject root = ApiRequests.getContractListSync(productId);
                // Expects the response shape body.list, and a missing key throws inside the
                // callable, which the Single delivers as onError.
                return JsonUtil.fromJsonArray(root.getJSONObject("body").getJSONArray("list"), Contract.class);
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io());
    }

    public Single<List<Contract>> fetchContractDetails(final String productId) {
        // Each listed contract triggers its own blocking detail request by contract ID; concatMap
        // runs these one at a time in list order, and toList gathers them, so an empty list gives
        // an empty result.
        return fetchContracts(productId)
                .flattenAsObservable(ContractListIdentity.INSTANCE)
                .concatMap(contract -> Observable.just((Contract) JsonUtil.fromJsonObject(ApiRequests.getContractSync(((Contract) contract).getContractId()).getJSONObject("body"), Contract.class)))
                .toList()
                .subscribeOn(io.reactivex.schedulers.Schedulers.io());
    }

    /**
     * Returns the given list unchanged.
     */
    static List passThrough(List contracts) throws Exception {
        return contracts;
    }
}
