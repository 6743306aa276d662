/*
 * Checks a Play Billing purchase by verifying its original JSON against its Base64 signature with
 * SHA1withRSA and an embedded RSA public key. Missing input, key-loading failure, bad Base64 and
 * any crypto exception all collapse into false, so only the log tells these cases apart. The key
 * is decoded again on every verification.
 */
package app.billing.util;

import android.text.TextUtils;
import android.util.Base64;

import com.android.billingclient.api.Purchase;
import com.pridalio.android.toastappbase.log.BaseLog;

import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

public class PurchaseVerifier {

    /**
     * Builds the key from an X.509 encoding. It returns null on failure, and verifySignature
     * treats that as a failed check.
     */
    private static PublicKey loadPublicKey() {
        try {
            byte[] decoded = Base64.decode("MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAh6JIchxLnYGs9lrFK9ZmvYFzp1J88VShcGBqGHkz915+oodQaASi+OmNDCHoE0/tVELh1HjBgQCvSJ3vmC+wTwA9IwA1K4b2I1WUHXBalgc0GCNegAmLVx5j16IVhN/UTPwVNsDZLc1NLLxfqiBWdQbYsaKfoLFO+xsKcER7MzeVOeJ238awmRAtQKNbfP7AhkuTBrYWgAzgfUKe+ZNUsoyBv89N7BtBIxiEgAwni2Lj4ONvJl2aZ04wAnjQw4CN6ecK8h/mVSW6GJArgNGGSmSb1Qwa0BkxOjeVTg34lEBhoOlyUwIM23NYVy/kbE9d87uIh8yf4ilHmKCx9fNpNwIDAQAB", Base64.DEFAULT);
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            return keyFactory.generatePublic(new X509EncodedKeySpec(decoded));
        }
        catch (NoSuchAlgorithmException e) {
            BaseLog.d("RSA is not available");
        }
        catch (InvalidKeySpecException e) {
            BaseLog.d("Invalid key specification : ", e);
        }

        return null;
    }

    public static boolean verifyPurchase(Purchase purchase) {
        // The purchase must be non-null, since its fields are read directly.
        return verifyPurchaseData(purchase.getOriginalJson(), purchase.getSignature());
    }

    private static boolean verifySignature(PublicKey key, String signedData, String signature) {
        if (key == null) {
            return false;
        }

        byte[] signatureBytes;

        try {
            // Android's Base64.decode throws IllegalArgumentException on bad padding. That case
            // maps to false.
            signatureBytes = Base64.decode(signature, Base64.DEFAULT);
        }
        catch (IllegalArgumentException e) {
            BaseLog.d("Base64 decoding failed.");
            return false;
        }

        try {
            Signature signatureAlgorithm = Signature.getInstance("SHA1withRSA");

            signatureAlgorithm.initVerify(key);
            // The signature covers exact bytes, so the JSON must reach here unmodified. Here it is
            // encoded with the platform default charset.
            signatureAlgorithm.update(signedData.getBytes());

            if (!signatureAlgorithm.verify(signatureBytes)) {
                BaseLog.d("Signature verification failed.");
                return false;
            }

            return true;
        }
        catch (NoSuchAlgorithmException e) {
            BaseLog.d("RSA is not available");
        }
        catch (InvalidKeyException e) {
            BaseLog.d("Invalid key specification");
        }
        catch (SignatureException e) {
            BaseLog.d("Signature exception.");
        }

        // Reached only after one of the logged exceptions.
        return false;
    }

    private static boolean verifyPurchaseData(String data, String signature) {
        // Empty input is rejected before any key work is done.
        if (TextUtils.isEmpty(data) || TextUtils.isEmpty(signature)) {
            BaseLog.d("Purchase verification failed: missing data.");
            return false;
        }

        return verifySignature(loadPublicKey(), data, signature);
    }
}
