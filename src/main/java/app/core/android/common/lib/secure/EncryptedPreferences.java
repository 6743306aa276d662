/*
 * Stores each value in a plain SharedPreferences file as Base64 text. The text is AES-GCM
 * encrypted and, before encryption, is a type letter followed by the value. Editor.write builds
 * that form and read reverses it, and both use the 32-byte key the constructor gets from
 * KeyStoreSession. Key names are stored unencrypted. The first construction may generate an RSA
 * pair and is then slow.
 */
package app.core.android.common.lib.secure;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.Nullable;

import org.json.JSONArray;
import org.json.JSONException;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * SharedPreferences whose values are stored AES-GCM encrypted with the key that KeyStoreSession
 * keeps (made on first use). A value that can't be decrypted reads as absent.
 */
public class EncryptedPreferences implements SharedPreferences {
    /**
     * Holds only encrypted strings under the caller's plain key names.
     */
    private final SharedPreferences store;
    /**
     * 32 bytes (AES-256), shared by every instance once made.
     */
    private final byte[] key;

    public EncryptedPreferences(Context context, String name) {
        store = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        KeyStoreSession session = new KeyStoreSession(context);
        // One key for every store: stores opened at once on two threads make it once.
        synchronized (EncryptedPreferences.class) {
            byte[] savedKey = session.getSavedKey();
            // Null also when a key is saved but can't be unwrapped. A new key then replaces it,
            // and values written under the old key read as absent from then on.
            if (savedKey == null) {
                try {
                    // An existing pair is reused; only the wrapped key is remade.
                    if (!session.hasKeyPair()) {
                        session.createKeyPair();
                    }
                    savedKey = session.generateKey();
                    session.saveKey(savedKey);
                } catch (GeneralSecurityException e) {
                    // Construction fails outright rather than leaving the store without a key.
                    throw new IllegalStateException(e);
                }
            }
            key = savedKey;
        }
    }

    /**
     * Not part of SharedPreferences: null when the value is absent, undecryptable or not a String.
     */
    @Nullable
    public String getString(String name) {
        return getString(name, null);
    }

    @Override
    public Map<String, ?> getAll() {
        // A fresh map, so changing it writes nothing back; entries that fail to decrypt are left
        // out.
        Map<String, Object> all = new HashMap<>();
        for (String name : store.getAll().keySet()) {
            Object value = read(name);
            if (value != null) {
                all.put(name, value);
            }
        }
        return all;
    }

    @Override
    public String getString(String name, String defValue) {
        Object value = read(name);
        return value instanceof String ? (String) value : defValue;
    }

    @Override
    @SuppressWarnings("unchecked")
    public Set<String> getStringSet(String name, Set<String> defValues) {
        Object value = read(name);
        return value instanceof Set ? (Set<String>) value : defValues;
    }

    @Override
    public int getInt(String name, int defValue) {
        // The type must match exactly: after putInt("n", 5) stores "i5", getLong("n", 0) returns 0
        // instead of throwing as the platform store does.
        Object value = read(name);
        return value instanceof Integer ? (Integer) value : defValue;
    }

    @Override
    public long getLong(String name, long defValue) {
        Object value = read(name);
        return value instanceof Long ? (Long) value : defValue;
    }

    @Override
    public float getFloat(String name, float defValue) {
        Object value = read(name);
        return value instanceof Float ? (Float) value : defValue;
    }

    @Override
    public boolean getBoolean(String name, boolean defValue) {
        Object value = read(name);
        return value instanceof Boolean ? (Boolean) value : defValue;
    }

    @Override
    public boolean contains(String name) {
        // Checks the raw entry, so it is true for a value that every getter reports as absent.
        return store.contains(name);
    }

    @Override
    public Editor edit() {
        // Each call wraps a new platform editor; puts are encrypted there and written on commit or
        // apply.
        return new Editor(store.edit());
    }

    @Override
    public void registerOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener listener) {
        store.registerOnSharedPreferenceChangeListener(listener);
    }

    @Override
    public void unregisterOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener listener) {
        store.unregisterOnSharedPreferenceChangeListener(listener);
    }

    /** The stored value decoded: a type letter followed by the value's text. */
    private Object read(String name) {
        String stored;
        try {
            // A non-String entry, put into the file by other code, counts as absent.
            stored = store.getString(name, null);
        } catch (ClassCastException e) {
            return null;
        }
        if (stored == null) {
            return null;
        }
        try {
            // Bad Base64 throws IllegalArgumentException, and a wrong key or altered bytes fail
            // the GCM tag check; both are caught below.
            String text = new String(KeyStoreSession.decrypt(key, KeyStoreSession.decode(stored)), StandardCharsets.UTF_8);
            String value = text.substring(1);
            switch (text.charAt(0)) {
                case 's': return value;
                // NumberFormatException is an IllegalArgumentException, so malformed numbers read
                // as absent.
                case 'i': return Integer.valueOf(value);
                case 'l': return Long.valueOf(value);
                case 'f': return Float.valueOf(value);
                // Never fails: any text other than true, ignoring case, gives false.
                case 'b': return Boolean.valueOf(value);
                case 't':
                    // Each read builds a new set, so editing the result leaves the stored value
                    // unchanged.
                    JSONArray array = new JSONArray(value);
                    Set<String> set = new HashSet<>();
                    for (int i = 0; i < array.length(); i++) {
                        set.add(array.getString(i));
                    }
                    return set;
                default: return null;
            }
        } catch (GeneralSecurityException | IllegalArgumentException | JSONException e) {
            return null;
        }
    }

    /**
     * Inner, not static, so writes use the enclosing store's key.
     */
    public class Editor implements SharedPreferences.Editor {
        private final SharedPreferences.Editor editor;

        Editor(SharedPreferences.Editor editor) {
            this.editor = editor;
        }

        private Editor write(String name, char type, String value) {
            try {
                // char plus String concatenates, e.g. putInt("n", 42) encrypts "i42".
                byte[] plain = (type + value).getBytes(StandardCharsets.UTF_8);
                // encrypt draws a new IV per call, so equal values give different stored text.
                editor.putString(name, KeyStoreSession.encode(KeyStoreSession.encrypt(key, plain)));
            } catch (GeneralSecurityException e) {
                throw new IllegalStateException(e);
            }
            return this;
        }

        @Override
        public Editor putString(String name, @Nullable String value) {
            // A null value removes the entry, as in the platform editor.
            return value == null ? remove(name) : write(name, 's', value);
        }

        @Override
        public Editor putStringSet(String name, @Nullable Set<String> values) {
            // Example: a set of a and b becomes ["a","b"], in the set's iteration order.
            return values == null ? remove(name) : write(name, 't', new JSONArray(values).toString());
        }

        @Override
        public Editor putInt(String name, int value) {
            return write(name, 'i', String.valueOf(value));
        }

        @Override
        public Editor putLong(String name, long value) {
            return write(name, 'l', String.valueOf(value));
        }

        @Override
        public Editor putFloat(String name, float value) {
            return write(name, 'f', String.valueOf(value));
        }

        @Override
        public Editor putBoolean(String name, boolean value) {
            return write(name, 'b', String.valueOf(value));
        }

        @Override
        public Editor remove(String name) {
            editor.remove(name);
            return this;
        }

        @Override
        public Editor clear() {
            // Clears the whole underlying file, not only entries this class wrote.
            editor.clear();
            return this;
        }

        @Override
        public boolean commit() {
            // Synchronous and reports success; apply writes in the background and reports nothing.
            return editor.commit();
        }

        @Override
        public void apply() {
            editor.apply();
        }
    }
}
