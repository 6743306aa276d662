/*
 * Singleton facade over the purchase helper and the local SKU record store. Construction starts a
 * subscription that copies each batch of store SKU details emitted by the helper into the local
 * DAO on the io scheduler. Later lookups can then fall back to the stored record when the helper
 * has no cached details. Purchase lookups find the group's purchase, load its SKU record and map
 * both into a purchase result. Ownership checks, launch, restore and the state streams pass
 * straight through to the helper.
 */
package billing.service;

import android.app.Activity;
import android.app.Application;

import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;

import app.billing.purchase.PurchaseHelper;
import app.billing.util.PurchaseResultMapper;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.milevo.toast.file.billing.data.datasource.local.BillingLocalDataSource;
import com.milevo.toast.file.billing.data.datasource.local.d.PurchaseRecord;
import com.milevo.toast.file.billing.domain.entity.InAppBillingError;
import com.milevo.toast.file.billing.domain.entity.PurchaseDetail;
import com.milevo.toast.file.billing.domain.entity.SkuDetails2;
import com.milevo.toast.file.billing.domain.entity.SkuState;
import com.milevo.toast.file.billing.domain.entity.SubscriptionGroup;

import io.reactivex.Completable;
import io.reactivex.CompletableSource;
import io.reactivex.Maybe;
import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class BillingRepository {

    private final PurchaseHelper purchaseHelper;
    private final BillingLocalDataSource localDataSource;

    private static BillingRepository sharedInstance;

    /**
     * Later calls return the first instance whatever Application they pass. The second null check
     * inside the lock stops two threads from both constructing it.
     */
    public static BillingRepository getInstance(Application context) {
        if (sharedInstance == null) {
            synchronized (BillingRepository.class) {
                if (sharedInstance == null) {
                    sharedInstance = new BillingRepository(context);
                }
            }
        }

        return sharedInstance;
    }

    private BillingRepository(Application application) {
        localDataSource = BillingLocalDataSource.getInstance(application);
        purchaseHelper = PurchaseHelper.getInstance(application);

        // Runs after both fields are assigned, because the sync reads both purchaseHelper and the
        // DAO.
        startPurchaseSync();
    }

    // Uses the cached store details when present, otherwise the locally stored record
    private Single<PurchaseRecord> getSkuDetails(String sku) {
        SkuDetails details = purchaseHelper.getSkuDetails(sku);

        if (details != null) {
            return Single.just(
                    new PurchaseRecord(
                            details.getSku(),
                            details.getPrice(),
                            details.getTitle(),
                            details.getDescription(),
                            details.getOriginalJson()));
        }

        // An empty DAO result completes the Maybe, which toSingle turns into a blank
        // PurchaseRecord rather than an error.
        return localDataSource.augmentedSkuDao()
                              .findBySku(sku)
                              .subscribeOn(Schedulers.io())
                              .toSingle(new PurchaseRecord());
    }

    private void startPurchaseSync() {
        // Each list of store details the helper emits becomes one batch of inserts into the local
        // DAO.
        purchaseHelper.getSkuDetailsStream()
                      .flatMapCompletable(this::syncSkuDetails)
                      .subscribe();
    }

    private CompletableSource syncSkuDetails(List<SkuDetails> details) throws Exception {
        // With delayErrors set to true, every insert in the batch runs even if one fails, and the
        // failures are reported together once all finish.
        return Observable.fromIterable(details)
                .flatMapCompletable(this::saveSkuDetails, true)
                .subscribeOn(Schedulers.io());
    }

    private CompletableSource saveSkuDetails(SkuDetails details) throws Exception {
        return localDataSource.augmentedSkuDao()
                       .insert(new PurchaseRecord(
                               details.getSku(),
                               details.getPrice(),
                               details.getTitle(),
                               details.getDescription(),
                               details.getOriginalJson()));
    }

    /**
     * Fails with InAppBillingError(10) when the helper does not report the SKU as owned for this
     * token; otherwise completes at once. A null token is passed through unchanged.
     */
    public Completable verifyPurchase(String sku, @Nullable String token) {
        if (!purchaseHelper.isSkuOwned(sku, token)) {
            return Completable.error(new InAppBillingError(10));
        }

        return Completable.complete();
    }

    public LiveData<SkuState> getSkuState() {
        return purchaseHelper.getSkuState();
    }

    /**
     * Only the first SKU of the group's purchase is looked up. If the mapper returns null, the
     * result is empty rather than an error.
     */
    public Maybe<SkuDetails2> getPurchaseResult(SubscriptionGroup group) {
        Purchase purchase = purchaseHelper.findPurchaseForGroup(group);

        if (purchase == null) {
            return Maybe.empty();
        }

        return getSkuDetails(purchase.getSkus().get(0))
                .flatMapMaybe(details -> {
                    SkuDetails2 result = PurchaseResultMapper.toSkuPurchaseInfo(purchase, details);

                    return result != null
                            ? Maybe.just(result)
                            : Maybe.empty();
                });
    }

    public LiveData<Boolean> getProcessingState() {
        // Exposes the helper's free-trial state, which the view model inverts into its idle flag.
        return purchaseHelper.getFreeTrialState();
    }

    public Single<PurchaseDetail> launchPurchaseFlow(Activity activity, String sku) {
        return purchaseHelper.launchPurchaseFlow(activity, sku);
    }

    public void restorePurchases() {
        purchaseHelper.restorePurchases();
    }
}
