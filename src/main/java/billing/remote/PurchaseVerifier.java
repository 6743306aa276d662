/*
 * Remote calls that verify a purchase and consume a purchase token.
 */
package billing.remote;

import io.reactivex.Completable;
import io.reactivex.Single;

public interface PurchaseVerifier {

    Single<Boolean> verifyPurchase(String externalId, String externalName);

    Completable consumePurchase(String token);
}
