/*
 * Typed key-value store contract met by the stores of BasePreferences. Every getter takes the
 * value to return for a missing key, and there is getFloat but no putFloat.
 */
package com.pridalio.android.toastappbase.preference;

/** A named key-value store. */
public interface Preferences {

    long getLong(String key, long defaultValue);

    void putLong(String key, long value);

    String getString(String key, String defaultValue);

    void putString(String key, String value);

    boolean getBoolean(String key, boolean defaultValue);

    void putBoolean(String key, boolean value);

    float getFloat(String key, float defaultValue);

    void clear();
}
