/*
 * Asks the crypto providers for every algorithm and transformation that KeyStoreSession and
 * EncryptedPreferences use, and discards the objects it gets back. A missing one surfaces as
 * NoSuchAlgorithmException or NoSuchPaddingException, both GeneralSecurityException, so the
 * failure comes before any key is written.
 */
package app.core.android.common.lib.secure;

import android.content.Context;

import java.security.GeneralSecurityException;
import java.security.KeyPairGenerator;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;

/**
 * Checks, before keys are made, that the ciphers KeyStoreSession and EncryptedPreferences use
 * are there; throws when one is missing.
 */
public final class CipherKeyInitializer {
    private CipherKeyInitializer() {
    }

    public static void initialize(Context context) throws GeneralSecurityException {
        KeyGenerator.getInstance(KeyStoreSession.AES);
        KeyPairGenerator.getInstance(KeyStoreSession.RSA);
        Cipher.getInstance(KeyStoreSession.AES_MODE);
        Cipher.getInstance(KeyStoreSession.RSA_MODE);
    }
}
