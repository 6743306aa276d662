/*
 * Process-wide purchase verifier that talks to the backend through ApiRequests2 on the Rx io
 * scheduler. Outside preview login, the flow has two steps. consumePurchase first fetches a
 * contract ID for a key and stores it in contractIds. registerContract later looks the ID up by
 * skuCode, removes it and completes the purchase with it. consumePurchase must therefore have
 * succeeded with the same key before registerContract runs. Under preview login, consumePurchase
 * completes at once and registerContract sends an in-app purchase request directly, without a
 * contract ID.
 */
package com.milevo.toast.file.repository.purchase;

import billing.remote.PurchaseVerifier;

import com.milevo.toast.file.login.LoginConfig;
import com.milevo.toast.file.network.ApiRequests2;

import io.reactivex.Single;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class ContractRepository implements PurchaseVerifier {

    private static ContractRepository instance;
    /**
     * Maps a product key to the contract ID fetched for it. A concurrent map is used because puts
     * and removes happen on io threads.
     */
    private final Map<String, String> contractIds;

    private ContractRepository() {
        contractIds = new ConcurrentHashMap<>();
    }

    private void removeContractId(String token) {
        contractIds.remove(token);
    }

    public static ContractRepository getInstance() {
        // Creates the single instance lazily, checking again under the class lock so two threads
        // cannot both construct it.
        if (instance == null) {
            synchronized (ContractRepository.class) {
                if (instance == null) {
                    instance = new ContractRepository();
                }
            }
        }

        return instance;
    }

    @Override
    public Single<Boolean> verifyPurchase(String productId, String receipt) {
        // Runs on an io thread and emits header.isSuccessful. A missing key or a failed request
        // turns into an error of the Single.
        return Single.fromCallable(() -> {
            JSONObject object = ApiRequests2.applyChangeInAppPurchase(productId, receipt);
            return object.getJSONObject("header").getBoolean("isSuccessful");
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io());
    }

    @Override
    public io.reactivex.Completable consumePurchase(String productId) {
        if (LoginConfig.isPreviewLogin()) {
            return io.reactivex.Completable.complete();
        } else {
            // Completes once the contract ID has been stored. The value fetchContractId returns is
            // discarded by Completable.
            return io.reactivex.Completable.fromCallable(() -> fetchContractId(productId)).subscribeOn(io.reactivex.schedulers.Schedulers.io());
        }
    }

    public io.reactivex.Completable registerContract(String skuCode,
            String purchaseToken,
            String purchaseOrderId,
            long purchaseTime,
            String productId,
            String productTitle,
            String productPrice) {
        if (LoginConfig.isPreviewLogin()) {
            // Preview login skips the contract-ID lookup entirely.
            return io.reactivex.Completable.fromCallable(() -> ApiRequests2.requestInAppPurchase(skuCode, purchaseToken,
                    purchaseOrderId, purchaseTime, productId, productTitle, productPrice))
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io());
        } else {
            return io.reactivex.Completable.fromCallable(() ->
                    registerPurchase(
                            skuCode,
                            purchaseToken,
                            purchaseOrderId,
                            purchaseTime,
                            productId,
                            productTitle,
                            productPrice))
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io());
        }
    }

    private Object registerPurchase(String skuCode,
            String purchaseToken,
            String purchaseOrderId,
            long purchaseTime,
            String productId,
            String productTitle,
            String productPrice)
            throws Exception {

        // skuCode must match the key given earlier to consumePurchase. If nothing was stored, the
        // IllegalArgumentException fails the Completable.
        final String contractId = contractIds.get(skuCode);

        if (contractId == null) {
            throw new IllegalArgumentException();
        }

        // The ID is removed before the request is sent. If the request fails, a new
        // consumePurchase is needed before another attempt.
        removeContractId(skuCode);

        return ApiRequests2.applyCompleteInAppPurchase(contractId,
                purchaseToken,
                purchaseOrderId,
                purchaseTime,
                productId,
                productTitle,
                productPrice);
    }

    private Object fetchContractId(String token) throws Exception {
        final JSONObject json = ApiRequests2.applyInAppPurchase(token);
        // An existing entry for the same key is overwritten. put returns the previous ID or null,
        // which the caller ignores.
        return contractIds.put(token, json.getJSONObject("body").getString("contractId"));
    }
}
