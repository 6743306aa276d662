/*
 * Builds a request signature from client and request fields.
 */
package com.pridalio.android.paycoid.util;

import androidx.annotation.NonNull;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

public class SignatureUtils {

    public SignatureUtils() {
    }

    @NonNull
    public static String getSignature(@NonNull String nonce,
                                      @NonNull String clientKey,
                                      @NonNull String cpId,
                                      @NonNull String timestamp,
                                      @NonNull String clientId)
            throws InvalidKeyException, NoSuchAlgorithmException {
        // The fields are joined with newlines in the order clientId, cpId, nonce, timestamp, which
        // differs from the parameter order; changing the order or separator changes the signature.
        // The joined text is passed, with clientKey as the key, to HmacUtils.getHmacSha256.
        StringBuilder signatureCheckString = new StringBuilder();

        signatureCheckString.append(clientId).append("\n")
                .append(cpId).append("\n")
                .append(nonce).append("\n")
                .append(timestamp);

        return HmacUtils.getHmacSha256(clientKey, signatureCheckString.toString());
    }
}
