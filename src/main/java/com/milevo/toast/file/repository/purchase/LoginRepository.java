/*
 * Process-wide sign-up backend for billing. requestSignUp fetches an RSA session key, parses it
 * into EncryptionKeyInfo and exposes the key ID and public key as a BillingProfile. sendSignUp
 * sends the product's SKU, title and price, reads "body.sessionToken" and passes the token through
 * SessionTokenSaver. That step stores the token as the login ID, switches the login type to
 * preview and triggers an activity-login refresh. Network work runs on the Rx io scheduler.
 */
package com.milevo.toast.file.repository.purchase;

import billing.remote.SignUpRemote;

import com.milevo.toast.file.billing.domain.entity.BillingProfile;
import com.milevo.toast.file.billing.domain.entity.ProductInfo;
import com.milevo.toast.file.login.LoginConfig;
import com.milevo.toast.file.network.ApiRequests;
import com.milevo.toast.file.network.ApiRequests2;
import com.milevo.toast.file.network.encryption.EncryptionKeyInfo;
import com.milevo.toast.file.repository.ResponseUtils;

import io.reactivex.Single;

import org.json.JSONObject;

public class LoginRepository implements SignUpRemote {

    private static LoginRepository instance;

    public static LoginRepository getInstance() {
        if (instance == null) {
            synchronized (LoginRepository.class) {
                if (instance == null) {
                    instance = new LoginRepository();
                }
            }
        }

        return instance;
    }

    @Override
    public Single<BillingProfile> requestSignUp(boolean isSingleSession) {

        // defer makes the key request run on each subscription, on the io thread. Any failure,
        // including parsing, is delivered as a VolleyError built by toVolleyError.
        return Single.defer(() -> {
            try {
                final JSONObject json = ApiRequests2.requestRsaSessionKey(isSingleSession);
                final EncryptionKeyInfo keyInfo = ResponseUtils.parseBody(json, EncryptionKeyInfo.class);

                return Single.just(keyInfo);
            } catch (Exception e) {
                return Single.error(ResponseUtils.toVolleyError(e));
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .map(keyInfo -> new BillingProfile(keyInfo.getKeyId(), keyInfo.getPubKey()));
    }

    @Override
    public Single<String> sendSignUp(ProductInfo info) {
        // The signUp call sits inside defer's supplier, so it runs on subscription on the io
        // thread, and exceptions from it become errors of the Single.
        return Single.defer(() -> Single.just(ApiRequests2.signUp(info.getSku(), info.getTitle(), info.getPrice()))
                .map(o -> o.getJSONObject("body").getString("sessionToken")))
                .map(new SessionTokenSaver(this))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io());
    }

    public void refreshPreview() {
        // Fire-and-forget: both the result and any error are ignored.
        ApiRequests.getActivityLogin(response -> {}, error -> {});
    }

    private String activatePreviewLogin(String token) throws Exception {
        // The login ID is stored before the type becomes PREVIEW, so the refresh that follows sees
        // both.
        LoginConfig.setLoginId(token);
        LoginConfig.setCurrentType(LoginConfig.TYPE.PREVIEW);
        this.refreshPreview();

        return token;
    }

    public String saveSessionToken(String token) {
        try {
            return activatePreviewLogin(token);
        } catch (Throwable e) {
            // Lets checked exceptions from activatePreviewLogin escape an Rx Function that cannot
            // declare them. The throw is never reached because sneakyThrow always throws.
            throw sneakyThrow(e);
        }
    }

    // Rethrows any throwable, checked or not, without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
