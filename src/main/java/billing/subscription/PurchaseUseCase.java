/*
 * Chains the checks that run before the billing purchase flow opens. A subscription first requires
 * the repository's ownership check to pass and takes the group's current purchase result. It then
 * confirms that result's SKU code matches the given code and asks the remote verifier before
 * launching. A one-time purchase requires the ownership check, then consumes the remote token for
 * the SKU code, and only then launches the flow.
 */
package billing.subscription;

import android.app.Activity;
import android.text.TextUtils;

import billing.service.BillingRepository;
import billing.remote.PurchaseVerifier;
import app.billing.util.BillingUtils;

import com.milevo.toast.file.billing.domain.entity.InAppBillingError;
import com.milevo.toast.file.billing.domain.entity.PurchaseDetail;
import com.milevo.toast.file.billing.domain.entity.SkuDetails2;
import com.milevo.toast.file.billing.domain.entity.SubscriptionGroup;

import io.reactivex.Single;
import io.reactivex.SingleSource;

public class PurchaseUseCase {

    private final BillingRepository repository;
    private final PurchaseVerifier verifier;

    public PurchaseUseCase(BillingRepository repository, PurchaseVerifier verifier) {
        this.repository = repository;
        this.verifier = verifier;
    }

    private SingleSource<Boolean> verifyPurchaseOwner(Activity activity,
            String skuName,
            String purchaseToken,
            String storeName,
            SkuDetails2 details) throws Exception {
        String skuCode = BillingUtils.getSkuCodeByName(activity, details.getSkuId());
        // The comparison ignores case. An empty or unmatched code fails with
        // InAppBillingError(-1).
        final boolean verified = !TextUtils.isEmpty(skuCode) && skuCode.equalsIgnoreCase(skuName);

        // The verifier receives the purchase token and the store code of the SKU name.
        return verified
                ? verifier.verifyPurchase(purchaseToken, storeName)
                : Single.error(new InAppBillingError(-1));
    }

    private SingleSource launchIfAllowed(Activity activity, String skuName, Boolean verified) throws Exception {
        // A false answer from the verifier becomes the same -1 error, so both kinds of refusal
        // look alike downstream.
        return verified
                ? repository.launchPurchaseFlow(activity, skuName)
                : Single.error(new InAppBillingError(-1));
    }

    private SingleSource launchPurchase(Activity activity, String skuName) throws Exception {
        return repository.launchPurchaseFlow(activity, skuName);
    }

    public Single<PurchaseDetail> startSubscription(
            Activity activity,
            String skuName,
            String purchaseToken,
            String skuCode) {
        SubscriptionGroup group = BillingUtils.getSubscriptionGroup(activity, skuName);
        String storeName = BillingUtils.getSkuCodeByName(activity, skuName);
        String name = BillingUtils.getSkuNameByCode(activity, skuCode);

        // verifyPurchase receives the name looked up from skuCode as its token. A missing purchase
        // result becomes SkuDetails2.EMPTY, so the chain continues into the owner check instead of
        // completing empty.
        return repository.verifyPurchase(skuName, name)
                         .andThen(repository.getPurchaseResult(group))
                         .toSingle(SkuDetails2.EMPTY)
                         .flatMap(result -> verifyPurchaseOwner(
                                 activity,
                                 skuCode,
                                 purchaseToken,
                                 storeName,
                                 result))
                         .flatMap(result -> launchIfAllowed(activity, skuName, result));
    }

    public Single<PurchaseDetail> startPurchase(Activity activity, String skuName) {
        String name = BillingUtils.getSkuCodeByName(activity, skuName);

        return repository.verifyPurchase(skuName, null)
                         .concatWith(verifier.consumePurchase(name))
                        .andThen(Single.defer(() -> launchPurchase(activity, skuName)));
    }
}
