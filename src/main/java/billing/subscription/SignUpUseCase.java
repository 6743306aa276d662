/*
 * Registers the app by asking the remote for a billing profile, encrypting a JSON request with it
 * and sending the result. The request JSON holds the package name and the device country and
 * language codes. It is AES-encrypted under a fresh key from randomKeyString, and that key is
 * RSA-encrypted with the profile's public key. The profile's key id travels with both. The first
 * attempt requests the profile with true, and any error in it restarts the whole exchange with
 * false.
 */
package billing.subscription;

import android.content.Context;

import billing.remote.SignUpRemote;
import app.billing.util.DeviceInfoProvider;
import app.billing.util.SignUpCrypto;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.milevo.toast.file.billing.domain.entity.BillingProfile;
import com.milevo.toast.file.billing.domain.entity.ProductInfo;
import com.pridalio.android.toastappbase.log.BaseLog;

import io.reactivex.Single;
import io.reactivex.SingleSource;

public class SignUpUseCase {

    private final SignUpRemote signUpSource;
    private final DeviceInfoProvider signer;

    public SignUpUseCase(Context context, SignUpRemote signUpSource) {
        signer = new DeviceInfoProvider(context);
        this.signUpSource = signUpSource;
    }

    private ProductInfo encryptSignUpData(
            String packageName,
            BillingProfile signUpData) throws Exception {
        try {
            String randomKey = SignUpCrypto.randomKeyString();
            String encryptedSignData = SignUpCrypto.encryptAes(
                    randomKey,
                    new Gson().toJson(
                            new SignUpRequest(
                                    packageName,
                                    signer.getCountryCode(),
                                    signer.getLanguageCode())));

            String encryptedKey = SignUpCrypto.encryptRsa(signUpData.getPublicKey(), randomKey);

            return new ProductInfo(
                    signUpData.getKeyId(),
                    encryptedKey,
                    encryptedSignData);
        } catch (Exception e) {
            // Logs, then rethrows, so the caller's map turns the failure into a stream error and
            // signUp's fallback can run.
            BaseLog.d("encryptSignUpData ", e);
            throw e;
        }
    }

    private ProductInfo buildSignUpRequest(String packageName, BillingProfile signUpData) throws Exception {
        return encryptSignUpData(packageName, signUpData);
    }

    private ProductInfo buildFallbackRequest(String packageName, BillingProfile signUpData) throws Exception {
        return encryptSignUpData(packageName, signUpData);
    }

    /**
     * The error argument is not read. A failure in this second attempt ends the stream with no
     * further retry.
     */
    private SingleSource fallbackSignUp(String packageName, Throwable error) throws Exception {
        return signUpSource.requestSignUp(false)
                           .map(result -> buildSignUpRequest(packageName, result))
                           .flatMap(signUpSource::sendSignUp);
    }

    public Single<String> signUp(String packageName) {
        // onErrorResumeNext covers errors from the profile request, the encryption and the send
        // alike.
        return signUpSource.requestSignUp(true)
                           .map(result -> buildFallbackRequest(packageName, result))
                           .flatMap(signUpSource::sendSignUp)
                           .onErrorResumeNext(error -> fallbackSignUp(packageName, error));
    }

    /**
     * Gson serializes this into the plaintext that encryptSignUpData encrypts; the SerializedName
     * values set the JSON keys.
     */
    private static class SignUpRequest {

        @SerializedName("autoSignType")
        private final String autoSignType;

        @SerializedName("isSignIn")
        private final boolean signIn;

        @SerializedName("signPlatformType")
        private final String signPlatformType;

        @SerializedName("signValue")
        private final String signValue;

        @SerializedName("countryCode")
        private final String countryCode;

        @SerializedName("languageCode")
        private final String languageCode;

        public SignUpRequest(String packageName, String countryCode, String languageCode) {
            // These three values are fixed for every request; only signValue and the locale codes
            // vary.
            autoSignType = "FILE_MANAGER";
            signIn = true;
            signPlatformType = "AOS";

            signValue = packageName;
            this.countryCode = countryCode;
            this.languageCode = languageCode;
        }
    }
}
