/*
 * Wraps one SharedPreferences instance behind typed getters and single-key writers that the
 * preference subclasses share. The constructor chooses the instance once, either encrypted or
 * plain. Reads go straight to that instance and pass the caller's default through. Every write,
 * remove and clear opens a fresh editor and commits it with apply(). For the plain file, apply()
 * updates memory at once and writes to disk in the background.
 */
package com.milevo.toast.file.application.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import app.core.android.common.lib.secure.EncryptedPreferences;

/**
 * Base class for the preference singletons. When encrypted is true it uses EncryptedPreferences.
 * Otherwise it uses a plain, app-private SharedPreferences file with the given name.
 */
public abstract class BasePreferences {
    /**
     * This field is never reassigned after construction, and every method reads and writes through
     * it.
     */
    private SharedPreferences preferences;

    /**
     * The constructor is package-private, so only preference classes in this package can construct
     * one. The name is the file name in the plain case and is also passed to EncryptedPreferences.
     */
    BasePreferences(Context context, String name, boolean encrypted) {
        if (encrypted) {
            preferences = new EncryptedPreferences(context, name);
        } else {
            preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        }
    }

    /**
     * Removes every key of this file in a single edit, unlike a series of remove calls.
     */
    public void clear(){
        SharedPreferences.Editor editor = preferences.edit();
        editor.clear();
        editor.apply();
    }

    public int getInt(String key, int defValue) {
        return preferences.getInt(key, defValue);
    }

    public long getLong(String key, long defValue) {
        return preferences.getLong(key, defValue);
    }

    public String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    /**
     * Each put opens its own editor and calls apply(). A change to several keys is therefore
     * several separate edits, not one atomic change.
     */
    public void putInt(String key, int value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(key, value);
        editor.apply();
    }

    public void putLong(String key, long value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong(key, value);
        editor.apply();
    }

    /**
     * The value is a boxed Boolean, so passing null throws NullPointerException when it is
     * unboxed.
     */
    public void putBoolean(String key, Boolean value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    public void putString(String key, String value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        editor.apply();
    }

    public void remove(String key) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove(key);
        editor.apply();
    }
}
