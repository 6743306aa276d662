/*
 * One-shot HMAC helper; each call creates its own Mac, so calls share no state.
 */
package com.pridalio.android.paycoid.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class HmacUtils {
    private static final String HMAC_SHA256 = "HmacSHA256";

    /**
     * HMAC-SHA256 of data keyed by key (both UTF-8), Base64 without line breaks.
     */
    public static String getHmacSha256(String key, String data) throws NoSuchAlgorithmException, InvalidKeyException {
        Mac mac = Mac.getInstance(HMAC_SHA256);
        // An empty key makes SecretKeySpec throw IllegalArgumentException.
        mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), HMAC_SHA256));
        // The 32-byte MAC always encodes to 44 characters ending in one "=".
        return Base64.encodeToString(mac.doFinal(data.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
    }
}
