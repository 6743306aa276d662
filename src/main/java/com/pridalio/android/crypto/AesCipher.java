/*
 * Encrypts and decrypts byte arrays with AES through the JCE Cipher API. Both public methods use
 * "AES/ECB/PKCS5Padding" with no IV, and any failure is printed and turned into a null result
 * instead of an exception, so callers must check for null.
 */
package com.pridalio.android.crypto;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesCipher {

    @Nullable
    private static byte[] encryptWithTransformation(@NonNull String transformation, @NonNull byte[] data, @NonNull byte[] aesKey, @Nullable byte[] iv) {
        try {
            // aesKey must be 16, 24 or 32 bytes long for AES; any other length makes init throw,
            // which is caught and yields null.
            Key key = new SecretKeySpec(aesKey, "AES");
            IvParameterSpec parameterSpec = null;
            if (iv != null) {
                parameterSpec = new IvParameterSpec(iv);
            }
            Cipher c = Cipher.getInstance(transformation);
            c.init(Cipher.ENCRYPT_MODE, key, parameterSpec);
            // PKCS5 padding always adds 1 to 16 bytes, so 20 bytes of input give 32 bytes of
            // output and exactly 16 bytes also give 32.
            return c.doFinal(data);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Nullable
    public static byte[] encrypt(@NonNull byte[] data, @NonNull byte[] aesKey) {
        return encryptWithTransformation("AES/ECB/PKCS5Padding", data, aesKey, null);
    }

    @Nullable
    private static byte[] decryptWithTransformation(@NonNull String transformation, @NonNull byte[] data, @NonNull byte[] aesKey, @Nullable byte[] iv) {
        try {
            Key key = new SecretKeySpec(aesKey, "AES");
            IvParameterSpec parameterSpec = null;
            if (iv != null) {
                parameterSpec = new IvParameterSpec(iv);
            }
            Cipher c = Cipher.getInstance(transformation);
            c.init(Cipher.DECRYPT_MODE, key, parameterSpec);
            // Input whose length is not a multiple of 16 makes doFinal throw, which is caught and
            // yields null.
            return c.doFinal(data);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Nullable
    public static byte[] decrypt(@NonNull byte[] data, @NonNull byte[] aesKey) {
        return decryptWithTransformation("AES/ECB/PKCS5Padding", data, aesKey, null);
    }
}
