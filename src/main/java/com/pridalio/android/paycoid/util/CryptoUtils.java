/*
 * A static encode/decode pair that must be used together. decode expects exactly the
 * IV-plus-cipher-text layout that encode writes, under the same key.
 */
package com.pridalio.android.paycoid.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC for the values the SDK preferences store encrypted. encode puts a random IV in front of
 * the cipher text and Base64-encodes both; decode reverses it.
 */
public class CryptoUtils {
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final int IV_LENGTH = 16;

    private static SecretKeySpec key() throws GeneralSecurityException {
        byte[] digest = MessageDigest.getInstance("SHA-256")
                .digest("com.pridalio.android.paycoid".getBytes(StandardCharsets.UTF_8));
        // Recomputed on every call from a fixed string, so every call gets the same key; the first
        // 16 digest bytes make an AES-128 key.
        return new SecretKeySpec(Arrays.copyOf(digest, 16), "AES");
    }

    public static String encode(String value) throws GeneralSecurityException {
        byte[] iv = new byte[IV_LENGTH];
        // A fresh random IV per call, so encoding the same value twice gives different text.
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, key(), new IvParameterSpec(iv));
        byte[] encrypted = cipher.doFinal(value.getBytes(StandardCharsets.UTF_8));
        // Layout: 16 IV bytes, then the cipher text. E.g. "abc" pads to one 16-byte block, 32
        // bytes in all, which makes 44 Base64 characters.
        byte[] out = Arrays.copyOf(iv, IV_LENGTH + encrypted.length);
        System.arraycopy(encrypted, 0, out, IV_LENGTH, encrypted.length);
        return Base64.encodeToString(out, Base64.NO_WRAP);
    }

    public static String decode(String value) throws GeneralSecurityException {
        // Text that is not Base64, or decodes to fewer than 16 bytes, fails with
        // IllegalArgumentException rather than GeneralSecurityException.
        byte[] in = Base64.decode(value, Base64.NO_WRAP);
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, key(), new IvParameterSpec(in, 0, IV_LENGTH));
        // A different key or altered text normally fails the padding check with
        // BadPaddingException.
        return new String(cipher.doFinal(in, IV_LENGTH, in.length - IV_LENGTH), StandardCharsets.UTF_8);
    }
}
