/*
 * Remote sign-up calls that fetch a billing profile and then send the encrypted product info built
 * from it.
 */
package billing.remote;

import com.milevo.toast.file.billing.domain.entity.BillingProfile;
import com.milevo.toast.file.billing.domain.entity.ProductInfo;

import io.reactivex.Single;

public interface SignUpRemote {

    Single<BillingProfile> requestSignUp(boolean requestKey);

    Single<String> sendSignUp(ProductInfo product);
}
