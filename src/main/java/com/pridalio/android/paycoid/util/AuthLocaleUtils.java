/*
 * Returns string resources in a chosen LangType and reports the device's language code.
 */
package com.pridalio.android.paycoid.util;

import android.content.Context;
import android.content.res.Configuration;

import androidx.annotation.Nullable;

import com.pridalio.android.paycoid.LangType;

import java.util.Locale;

/**
 * Reads SDK strings in the SDK's language instead of the device's.
 */
public class AuthLocaleUtils {

    /**
     * A null langType reads the string in the device language.
     */
    public static String getStringLocaleLang(Context context, @Nullable LangType langType, int resId) {
        if (langType == null) {
            return context.getString(resId);
        }
        // Copies the current configuration so only the locale changes; the caller's context keeps
        // its own configuration.
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(new Locale(langType.getCode()));
        // A temporary context is built on every call; nothing is cached.
        return context.createConfigurationContext(configuration).getString(resId);
    }

    public static String getSystemLocaleLang() {
        // Language of the JVM default locale, e.g. "ko" for Korean.
        return Locale.getDefault().getLanguage();
    }
}
