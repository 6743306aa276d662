/*
 * Provides encryption helpers for sign-up data. It offers AES with a caller-supplied key string,
 * RSA with a caller-supplied Base64 X.509 public key, and a generator of random 16-byte keys
 * encoded as Base64. All outputs are Base64 without line breaks. The encrypting methods declare
 * Exception and leave error handling to callers.
 */
package app.billing.util;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class SignUpCrypto {

    public static String encryptAes(String aesKey, String text) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        // The key is the string's default-charset bytes, and AES accepts only 16, 24 or 32 bytes.
        // A randomKeyString result is 24 ASCII characters, so it works as a 24-byte key.
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(aesKey.getBytes(), "AES"));
        return Base64.encodeToString(cipher.doFinal(text.getBytes()), Base64.NO_WRAP);
    }

    public static String encryptRsa(String publicKey, String text) throws Exception {
        byte[] keyData = Base64.decode(publicKey.getBytes(), Base64.NO_WRAP);
        X509EncodedKeySpec keySpec = new X509EncodedKeySpec(keyData);
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        PublicKey key = keyFactory.generatePublic(keySpec);

        // With PKCS1 padding the plaintext may be at most the key size in bytes minus 11. For a
        // 2048-bit key that is 245 bytes, and doFinal throws on anything longer.
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key);
        return Base64.encodeToString(cipher.doFinal(text.getBytes()), Base64.NO_WRAP);
    }

    private static byte[] randomBytes() {
        // 16 bytes is 128 bits, which encodes to 24 Base64 characters including two padding
        // characters.
        byte[] bytes = new byte[16];

        SecureRandom rand = new SecureRandom();
        rand.nextBytes(bytes);

        return bytes;
    }

    public static String randomKeyString() {
        return Base64.encodeToString(randomBytes(), Base64.NO_WRAP);
    }
}
