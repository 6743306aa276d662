/*
 * Keeps two separate key chains in one preferences file. For EncryptedPreferences, createKeyPair
 * makes a 2048-bit RSA pair, saveKey wraps a 32-byte key with its public half and getSavedKey
 * unwraps it. For Realm, createSecretKey stores a raw 32-byte AES key, encryptRealmKey seals a
 * 64-byte Realm key with it and stores the result, and loadEncryptedKey plus decryptRealmKey
 * reverse that. Each create or save call overwrites what it replaces. The static encrypt, decrypt,
 * encode and decode helpers are shared with EncryptedPreferences.
 */
package app.core.android.common.lib.secure;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The app's key store, kept in an app-private preferences file (a software key store: the
 * platform key store is not used). It holds an RSA key pair that wraps the preferences key, and an
 * AES secret key that encrypts the Realm key.
 */
public class KeyStoreSession {
    static final String AES = "AES";
    static final String RSA = "RSA";
    static final String AES_MODE = "AES/GCM/NoPadding";
    static final String RSA_MODE = "RSA/ECB/OAEPWithSHA-256AndMGF1Padding";
    private static final String PRIVATE_KEY = "key_pair_private";
    private static final String PUBLIC_KEY = "key_pair_public";
    private static final String SAVED_KEY = "saved_key";
    private static final String SECRET_KEY = "secret_key";
    private static final String REALM_KEY = "realm_key";
    /**
     * 96-bit GCM nonce, written in front of every cipher text.
     */
    private static final int IV_LENGTH = 12;
    /**
     * One generator shared by all key, IV and random-byte calls.
     */
    private static final SecureRandom RANDOM = new SecureRandom();

    private final SharedPreferences store;

    public KeyStoreSession(Context context) {
        // The application context makes every instance open the same file, whatever context is
        // passed in.
        store = context.getApplicationContext().getSharedPreferences("key_store_session", Context.MODE_PRIVATE);
    }

    public boolean hasKeyPair() {
        // Both halves must exist; one alone counts as no pair.
        return store.contains(PRIVATE_KEY) && store.contains(PUBLIC_KEY);
    }

    public void createKeyPair() throws GeneralSecurityException {
        KeyPairGenerator generator = KeyPairGenerator.getInstance(RSA);
        // 2048 bits gives 256-byte RSA blocks: OAEP with SHA-256 wraps at most 256 - 2*32 - 2 =
        // 190 bytes, enough for a 32-byte key.
        generator.initialize(2048);
        KeyPair pair = generator.generateKeyPair();
        // Both halves go in one commit, so they are written together. A new pair makes any key
        // wrapped with the old one unreadable.
        store.edit()
                .putString(PRIVATE_KEY, encode(pair.getPrivate().getEncoded()))
                .putString(PUBLIC_KEY, encode(pair.getPublic().getEncoded()))
                .commit();
    }

    /** A new random 256-bit key. */
    public byte[] generateKey() {
        return randomBytes(32);
    }

    /** Stores the key wrapped with the key pair's public key. */
    public void saveKey(byte[] key) throws GeneralSecurityException {
        // Needs createKeyPair to have run, since the public half is read from the store.
        Cipher cipher = Cipher.getInstance(RSA_MODE);
        cipher.init(Cipher.ENCRYPT_MODE, KeyFactory.getInstance(RSA)
                .generatePublic(new X509EncodedKeySpec(decode(store.getString(PUBLIC_KEY, null)))));
        // A 32-byte key wraps to 256 bytes, which is 344 Base64 characters.
        store.edit().putString(SAVED_KEY, encode(cipher.doFinal(key))).commit();
    }

    /** The saved key, or null when none is saved or it can't be unwrapped. */
    public byte[] getSavedKey() {
        String wrapped = store.getString(SAVED_KEY, null);
        // Either missing piece means no key, and the caller then makes a new one.
        if (wrapped == null || !hasKeyPair()) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance(RSA_MODE);
            cipher.init(Cipher.DECRYPT_MODE, KeyFactory.getInstance(RSA)
                    .generatePrivate(new PKCS8EncodedKeySpec(decode(store.getString(PRIVATE_KEY, null)))));
            return cipher.doFinal(decode(wrapped));
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return null;
        }
    }

    public boolean hasSecretKey() {
        return store.contains(SECRET_KEY);
    }

    public void createSecretKey() {
        // Stored unwrapped; replacing it makes any previously stored Realm key undecryptable.
        store.edit().putString(SECRET_KEY, encode(randomBytes(32))).commit();
    }

    /** A new 64-byte Realm encryption key. */
    public byte[] createRealmKey() {
        // Realm takes a 64-byte encryption key.
        return randomBytes(64);
    }

    /** Encrypts the Realm key with the secret key, stores the result and returns it. */
    public byte[] encryptRealmKey(byte[] realmKey) throws GeneralSecurityException {
        // Example: 64 bytes become 12 IV + 64 cipher text + 16 tag = 92 bytes.
        byte[] encrypted = encrypt(secretKey(), realmKey);
        store.edit().putString(REALM_KEY, encode(encrypted)).commit();
        return encrypted;
    }

    public byte[] decryptRealmKey(byte[] encrypted) throws GeneralSecurityException {
        // A wrong secret key or altered bytes throw AEADBadTagException, a
        // GeneralSecurityException.
        return decrypt(secretKey(), encrypted);
    }

    /** The stored encrypted Realm key, or null. */
    public byte[] loadEncryptedKey() {
        String value = store.getString(REALM_KEY, null);
        return value == null ? null : decode(value);
    }

    private byte[] secretKey() throws GeneralSecurityException {
        String value = store.getString(SECRET_KEY, null);
        if (value == null) {
            // Makes the Realm calls fail when createSecretKey has not run.
            throw new GeneralSecurityException("no secret key");
        }
        return decode(value);
    }

    /** AES-GCM; the result is the IV followed by the cipher text. */
    static byte[] encrypt(byte[] key, byte[] plain) throws GeneralSecurityException {
        // A new random IV per call; GCM must not reuse an IV with the same key.
        byte[] iv = randomBytes(IV_LENGTH);
        Cipher cipher = Cipher.getInstance(AES_MODE);
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, AES), new GCMParameterSpec(128, iv));
        // doFinal appends the 16-byte tag, so a 5-byte input gives 12 + 5 + 16 = 33 bytes in all.
        byte[] body = cipher.doFinal(plain);
        return ByteBuffer.allocate(iv.length + body.length).put(iv).put(body).array();
    }

    static byte[] decrypt(byte[] key, byte[] encrypted) throws GeneralSecurityException {
        // Only lengths up to the IV are caught here; 13 to 27 bytes still fail in doFinal, since a
        // valid result holds at least the 16-byte tag.
        if (encrypted == null || encrypted.length <= IV_LENGTH) {
            throw new GeneralSecurityException("bad cipher text");
        }
        Cipher cipher = Cipher.getInstance(AES_MODE);
        // The IV is read from the first 12 bytes, and the rest is cipher text plus tag.
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, AES), new GCMParameterSpec(128, encrypted, 0, IV_LENGTH));
        return cipher.doFinal(encrypted, IV_LENGTH, encrypted.length - IV_LENGTH);
    }

    private static byte[] randomBytes(int length) {
        byte[] bytes = new byte[length];
        RANDOM.nextBytes(bytes);
        return bytes;
    }

    static String encode(byte[] bytes) {
        // NO_WRAP leaves out line breaks, so the text fits in a single preference string.
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }

    static byte[] decode(String text) {
        // Invalid Base64 throws IllegalArgumentException, which getSavedKey and
        // EncryptedPreferences.read catch.
        return Base64.decode(text, Base64.NO_WRAP);
    }
}
