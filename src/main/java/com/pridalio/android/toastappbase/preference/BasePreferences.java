/*
 * Hands out three kinds of Preferences: one over a private SharedPreferences file, one that keeps
 * every value as text in a SecurePreferences, and one that keeps nothing. All of them share the
 * application context that init sets once. A plain store looks up its file on every call, so it
 * can be made before init. getCrypto needs the context at once and throws IllegalStateException if
 * init has not yet run.
 */
package com.pridalio.android.toastappbase.preference;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;

import com.pridalio.android.common.SecurePreferences;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;

/**
 * Factory of Preferences. init must run (in Application.onCreate) before a store is read or
 * written; stores may be obtained earlier, since they look up their file on each call.
 */
public final class BasePreferences {

    /**
     * Process-wide: init sets it and every store reads it. Holding the application context keeps
     * no activity alive.
     */
    private static Context context;

    private BasePreferences() {
    }

    public static void init(@NonNull Context context) {
        // Falls back to the given context when it has no application context.
        BasePreferences.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    private static Context requireContext() {
        // Every read or write of a plain store, and each getCrypto call, passes through here and
        // fails fast with IllegalStateException before init.
        if (context == null) {
            throw new IllegalStateException("BasePreferences.init(Context) has not been called.");
        }
        return context;
    }

    /** A store backed by the SharedPreferences file of that name. */
    @NonNull
    public static Preferences get(@NonNull final String name) {
        return new Preferences() {
            private SharedPreferences prefs() {
                // Looked up on each call rather than cached, which is what lets a store be built
                // before init.
                return requireContext().getSharedPreferences(name, Context.MODE_PRIVATE);
            }

            @Override
            public long getLong(String key, long defaultValue) {
                return prefs().getLong(key, defaultValue);
            }

            @Override
            public void putLong(String key, long value) {
                // apply updates the in-memory values at once and writes to disk in the background,
                // so a following get sees the value even before it is on disk.
                prefs().edit().putLong(key, value).apply();
            }

            @Override
            public String getString(String key, String defaultValue) {
                return prefs().getString(key, defaultValue);
            }

            @Override
            public void putString(String key, String value) {
                prefs().edit().putString(key, value).apply();
            }

            @Override
            public boolean getBoolean(String key, boolean defaultValue) {
                return prefs().getBoolean(key, defaultValue);
            }

            @Override
            public void putBoolean(String key, boolean value) {
                prefs().edit().putBoolean(key, value).apply();
            }

            @Override
            public float getFloat(String key, float defaultValue) {
                return prefs().getFloat(key, defaultValue);
            }

            @Override
            public void clear() {
                // Removes every key of this one named file only.
                prefs().edit().clear().apply();
            }
        };
    }

    /**
     * A store whose values are kept encrypted (as text). A stored value that does not parse as
     * the asked type reads as the default.
     *
     * @throws GeneralSecurityException if the cipher is not available
     */
    @NonNull
    public static Preferences getCrypto(@NonNull final String name) throws GeneralSecurityException {
        // The returned Cipher is discarded: the call only makes getCrypto throw
        // GeneralSecurityException up front when the device lacks AES/GCM/NoPadding.
        Cipher.getInstance("AES/GCM/NoPadding");
        final SecurePreferences store = new SecurePreferences(requireContext(), name);
        final Context appContext = requireContext();
        return new Preferences() {
            @Override
            public long getLong(String key, long defaultValue) {
                try {
                    // The default goes in as text and is parsed back. A missing key with default 7
                    // gives "7" and then 7, while stored text "abc" throws NumberFormatException
                    // and gives the default.
                    return Long.parseLong(store.getString(key, String.valueOf(defaultValue)));
                } catch (NumberFormatException e) {
                    return defaultValue;
                }
            }

            @Override
            public void putLong(String key, long value) {
                store.putString(key, String.valueOf(value));
            }

            @Override
            public String getString(String key, String defaultValue) {
                return store.getString(key, defaultValue);
            }

            @Override
            public void putString(String key, String value) {
                store.putString(key, value);
            }

            @Override
            public boolean getBoolean(String key, boolean defaultValue) {
                String value = store.getString(key, null);
                // Only a missing key gives the default. Stored text other than "true", in any
                // case, reads as false, so "yes" reads false.
                return value == null ? defaultValue : Boolean.parseBoolean(value);
            }

            @Override
            public void putBoolean(String key, boolean value) {
                store.putString(key, String.valueOf(value));
            }

            @Override
            public float getFloat(String key, float defaultValue) {
                try {
                    // Float.toString output parses back to the same float, so a missing key
                    // returns the default unchanged; NaN and infinities also round-trip.
                    return Float.parseFloat(store.getString(key, String.valueOf(defaultValue)));
                } catch (NumberFormatException e) {
                    return defaultValue;
                }
            }

            @Override
            public void clear() {
                // Clears the framework preferences file of this name through the context taken
                // when the store was made, not through store itself.
                appContext.getSharedPreferences(name, Context.MODE_PRIVATE).edit().clear().apply();
            }
        };
    }

    /** A store that keeps nothing: reads give the default, writes are dropped. */
    @NonNull
    public static Preferences getNoOp() {
        // Each call builds a new stateless instance, and nothing is shared between them.
        return new Preferences() {
            @Override
            public long getLong(String key, long defaultValue) {
                return defaultValue;
            }

            @Override
            public void putLong(String key, long value) {
            }

            @Override
            public String getString(String key, String defaultValue) {
                return defaultValue;
            }

            @Override
            public void putString(String key, String value) {
            }

            @Override
            public boolean getBoolean(String key, boolean defaultValue) {
                return defaultValue;
            }

            @Override
            public void putBoolean(String key, boolean value) {
            }

            @Override
            public float getFloat(String key, float defaultValue) {
                return defaultValue;
            }

            @Override
            public void clear() {
            }
        };
    }
}
