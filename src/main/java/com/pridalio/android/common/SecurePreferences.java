/*
 * Wraps a named private SharedPreferences file, storing each string as Base64 of a fresh 12-byte
 * IV followed by the AES-GCM ciphertext and 128-bit tag. Every instance loads the same 16-byte key
 * from a separate preferences file, creating it on first use. putString encrypts and writes
 * asynchronously, getString reverses the layout, and a null value removes the key.
 */
package com.pridalio.android.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Preferences whose values are stored AES-GCM encrypted. The key is made once per app and kept in
 * a private preferences file of its own.
 */
public class SecurePreferences {

    private static final String KEY_STORE_NAME = "com.pridalio.android.common.SecurePreferences.key";
    private static final String TRANSFORMATION = "AES/GCM/NoPadding";
    private static final int IV_LENGTH = 12;

    private final SharedPreferences preferences;
    private final SecretKeySpec key;

    public SecurePreferences(@NonNull Context context, @NonNull String name) {
        this.preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        this.key = loadKey(context);
    }

    /**
     * Static and synchronized so two instances created at once cannot each generate and store a
     * different key.
     */
    private static synchronized SecretKeySpec loadKey(Context context) {
        SharedPreferences store = context.getSharedPreferences(KEY_STORE_NAME, Context.MODE_PRIVATE);
        String encoded = store.getString("key", null);
        if (encoded == null) {
            byte[] bytes = new byte[16];
            new SecureRandom().nextBytes(bytes);
            encoded = Base64.encodeToString(bytes, Base64.NO_WRAP);
            // commit writes synchronously, so the key is stored before any value encrypted with
            // it.
            store.edit().putString("key", encoded).commit();
        }
        return new SecretKeySpec(Base64.decode(encoded, Base64.NO_WRAP), "AES");
    }

    /**
     * A value that cannot be decrypted reads as the default.
     */
    @Nullable
    public String getString(@NonNull String key, @Nullable String defaultValue) {
        String stored = preferences.getString(key, null);
        if (stored == null) {
            return defaultValue;
        }
        try {
            byte[] data = Base64.decode(stored, Base64.NO_WRAP);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            // The first IV_LENGTH bytes are the IV; the tag length must match the 128 bits used
            // when writing.
            cipher.init(Cipher.DECRYPT_MODE, this.key, new GCMParameterSpec(128, data, 0, IV_LENGTH));
            // Decrypts the bytes after the IV; doFinal also verifies the tag, so altered data
            // fails instead of returning text.
            return new String(cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return defaultValue;
        }
    }

    public void putString(@NonNull String key, @Nullable String value) {
        if (value == null) {
            remove(key);
            return;
        }
        try {
            byte[] iv = new byte[IV_LENGTH];
            // A new random IV per write, since GCM must not reuse an IV under one key; e.g. a
            // 5-byte value stores 12 + 5 + 16 = 33 bytes before Base64.
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, this.key, new GCMParameterSpec(128, iv));
            byte[] encrypted = cipher.doFinal(value.getBytes(StandardCharsets.UTF_8));
            byte[] data = new byte[IV_LENGTH + encrypted.length];
            System.arraycopy(iv, 0, data, 0, IV_LENGTH);
            System.arraycopy(encrypted, 0, data, IV_LENGTH, encrypted.length);
            preferences.edit().putString(key, Base64.encodeToString(data, Base64.NO_WRAP)).apply();
        } catch (GeneralSecurityException e) {
            // Failure is unchecked: putString throws IllegalStateException rather than skipping
            // the write.
            throw new IllegalStateException("Failed to encrypt preference value", e);
        }
    }

    public void remove(@NonNull String key) {
        preferences.edit().remove(key).apply();
    }
}
