/*
 * Makes sure a keystore key pair and a saved key exist. It then prepares one encrypted preference
 * store per tag by writing a check value into it. A missing saved key or key pair counts as a
 * reset: the key is regenerated and each tag's store is cleared before the check value is written
 * again.
 */
package app.secure.keystore;

import android.content.Context;

import app.core.android.common.lib.secure.CipherKeyInitializer;
import app.core.android.common.lib.secure.EncryptedPreferences;
import app.core.android.common.lib.secure.KeyStoreSession;

/**
 * encrypted preference helper class
 */
public class SecureKeyStoreHelper {

    /**
     * Returns true only when every step finishes without an exception; with no tags it still sets
     * up the keys.
     */
    public static boolean setupCipherCheck(Context context, String... tags) {
        boolean rtnValue = false;
        try {
            KeyStoreSession keyStoreSession = new KeyStoreSession(context);

            // Computed before the key pair is created, so a newly created pair still triggers a
            // fresh saved key.
            boolean needReset = (keyStoreSession.getSavedKey() == null || !keyStoreSession.hasKeyPair());

            if (!keyStoreSession.hasKeyPair()) {
                CipherKeyInitializer.initialize(context);
                keyStoreSession.createKeyPair();
            }

            if (needReset) {
                keyStoreSession.saveKey(keyStoreSession.generateKey());
            }

            for (String tag : tags) {
                receiveKeys(context, tag, needReset);
            }

            rtnValue = true;
        } catch (Exception e) {
            logError("SecureKeyStore exception: " + e);
        }
        return rtnValue;
    }

    private static void receiveKeys(Context context, String tag, boolean needReset) {
        EncryptedPreferences preferences = new EncryptedPreferences(context, tag);
        EncryptedPreferences.Editor editor = preferences.edit();
        // On reset the old value is not read, so the check value is always written again after
        // clearing.
        String existingCheck = needReset ? null : preferences.getString("cipher_check_key");
        if (needReset) {
            editor.clear().apply();
        }

        if (existingCheck == null) {
            editor.putString("cipher_check_key", "check_cipher_value").apply();
        }
        preferences.getString("cipher_check_key");
    }

    private static void logError(String message) {
    }
}
