/*
 * Process-wide bridge from the billing client's purchase stream to backend contract registration.
 * start subscribes to the stream, and each new purchase is handled using its first SKU. Under
 * preview login, a purchase whose SKU matches the configured file manager name is first signed up
 * with its purchase token and then registered. Otherwise it is registered through
 * ContractRepository and followed, on the main thread, by a contracts fetch job. The stream
 * subscription and every per-purchase chain share one CompositeDisposable, and a stream error
 * clears it and resubscribes.
 */
package com.milevo.toast.file.repository.purchase;

import android.app.Application;
import android.content.Context;

import androidx.core.util.ObjectsCompat;

import app.billing.purchase.PurchaseHelper;
import billing.subscription.SignUpUseCase;
import app.billing.util.BillingUtils;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.milevo.toast.file.login.LoginConfig;
import com.milevo.toast.file.network.FetchDataJobService;
import com.pridalio.android.toastappbase.log.BaseLog;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

public class PurchaseManager {

    private static PurchaseManager instance;

    private final PurchaseHelper billingClient;
    private final Context context;
    /**
     * clear disposes every chain held here, including registrations still in flight.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();
    private final SignUpUseCase purchaseRepository;
    private final ContractRepository contractRepository;

    private PurchaseManager(Application context) {
        this.context = context;
        this.purchaseRepository = new SignUpUseCase(context, LoginRepository.getInstance());
        this.contractRepository = ContractRepository.getInstance();
        this.billingClient = PurchaseHelper.getInstance(context);
    }

    /**
     * Only the first call's Application is kept. Later arguments are ignored once the instance
     * exists.
     */
    public static PurchaseManager getInstance(Application context) {
        if (instance == null) {
            synchronized (PurchaseManager.class) {
                if (instance == null) {
                    instance = new PurchaseManager(context);
                }
            }
        }

        return instance;
    }

    /**
     * Each call adds another subscription. Calling it twice would handle every purchase twice.
     */
    public void start() {
        disposables.add(subscribeToPurchases());
    }

    private Disposable subscribeToPurchases() {
        // distinct drops any purchase equal to one this subscription has already emitted. A
        // resubscription starts with an empty record.
        return billingClient.getPurchaseStream().distinct()
                .subscribe(PurchaseManager.this::handlePurchase, PurchaseManager.this::onPurchaseError);
    }

    private void onPurchaseError(Throwable e) {
        BaseLog.d(e);

        // The failed subscription is already terminated. Clearing also drops pending per-purchase
        // chains before a fresh subscription is added.
        disposables.clear();
        disposables.add(subscribeToPurchases());
    }

    private void handlePurchase(Purchase purchase) throws Exception {
        // Only the first SKU is used. An exception thrown anywhere in this method reaches
        // onPurchaseError, which resubscribes.
        final String skuCode = BillingUtils.getSkuCodeByName(context, purchase.getSkus().get(0));

        final SkuDetails skuDetails = billingClient.getSkuDetails(purchase.getSkus().get(0));

        final String productId = purchase.getSkus().get(0);
        // Both values are null when the billing client has no details for the SKU.
        final String productTitle = skuDetails == null ? null : skuDetails.getPrice();
        final String productPrice = skuDetails == null ? null : skuDetails.getPriceCurrencyCode();

        if (LoginConfig.isPreviewLogin()) {
            // Under preview login, purchases for any other SKU are ignored.
            if (isSameAccount(context, purchase.getSkus().get(0))) {
                // Sign-up must succeed before contract registration starts. Errors from either
                // step are only logged.
                disposables.add(purchaseRepository
                        .signUp(purchase.getPurchaseToken())
                        .flatMapCompletable(s -> registerPurchaseRx(skuCode,
                                purchase,
                                productId,
                                productTitle,
                                productPrice,
                                s))
                        .subscribe(() -> {}, BaseLog::d));
            }
        } else {
            // This path relies on consumePurchase having stored a contract ID under skuCode. The
            // fetch job is queued only after registration completes.
            disposables.add(requestContractRegistration(
                    skuCode,
                    purchase.getPurchaseToken(),
                    purchase.getOrderId(),
                    purchase.getPurchaseTime(),
                    productId,
                    productTitle,
                    productPrice)
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(() -> fetchContracts(), BaseLog::d)
            );
        }
    }

    private boolean isSameAccount(Context context, String accountInAppPurchase) {
        // ObjectsCompat.equals treats two nulls as equal and never throws on null.
        return ObjectsCompat.equals(BillingUtils.getFileManagerName(context), accountInAppPurchase);
    }

    private io.reactivex.CompletableSource registerPurchaseRx(String skuCode,
            Purchase purchase,
            String productId,
            String productTitle,
            String productPrice,
            String token) throws Exception {
        return requestContractRegistration(skuCode,
                purchase.getPurchaseToken(),
                purchase.getOrderId(),
                purchase.getPurchaseTime(),
                productId,
                productTitle,
                productPrice);
    }

    private void fetchContracts() throws Exception {
        // Queues a background job that refreshes the contracts data.
        FetchDataJobService.enqueueFetch(context, FetchDataJobService.KIND.CONTRACTS);
    }

    private io.reactivex.Completable requestContractRegistration(String skuCode,
            String purchaseToken,
            String purchaseOrderId,
            long purchaseTime,
            String productId,
            String productTitle,
            String productPrice) {
        // Runs on the io scheduler inside ContractRepository, so callers choose where to observe
        // the result.
        return contractRepository.registerContract(
                skuCode,
                purchaseToken,
                purchaseOrderId,
                purchaseTime,
                productId,
                productTitle,
                productPrice);
    }

}
