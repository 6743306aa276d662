/*
 * Immutable settings that a push manager reads: context, app key, service zone, country and
 * language. Builder takes the context and app key up front and the rest optionally. build rejects
 * an empty app key, then fills any unset country or language from the default locale.
 */
package com.pridalio.android.push;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pridalio.android.ServiceZone;
import com.pridalio.android.common.Preconditions;

import java.util.Locale;

/**
 * Settings of a push manager: app key, service zone, and the country and language sent with the
 * token (by default those of the device locale).
 */
public final class PushConfig {

    private final Context context;
    private final String appKey;
    private final ServiceZone serviceZone;
    private final String country;
    private final String language;

    private PushConfig(@NonNull Builder builder) {
        this.context = builder.context;
        this.appKey = builder.appKey;
        this.serviceZone = builder.serviceZone;
        // Country and language are read from Locale.getDefault() once, at build, so a later locale
        // change is not seen by this config; for a default locale of en_US the values are "US" and
        // "en".
        this.country = builder.country != null ? builder.country : Locale.getDefault().getCountry();
        this.language = builder.language != null ? builder.language : Locale.getDefault().getLanguage();
    }

    @NonNull
    public Context getContext() {
        return context;
    }

    /** The app key, which is the path segment of the push API. */
    @NonNull
    public String getApiPath() {
        return appKey;
    }

    @NonNull
    public ServiceZone getEndpoint() {
        return serviceZone;
    }

    @NonNull
    public String getCountry() {
        return country;
    }

    @NonNull
    public String getLanguage() {
        return language;
    }

    public static final class Builder {
        private final Context context;
        private final String appKey;
        /**
         * Stays DEFAULT unless setServiceZone is given a non-null zone.
         */
        private ServiceZone serviceZone = ServiceZone.DEFAULT;
        private String country;
        private String language;

        public Builder(@NonNull Context context, @NonNull String appKey) {
            // The application context is kept when there is one, so the config does not hold on to
            // an activity; otherwise the given context is used as it is.
            this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
            this.appKey = appKey;
        }

        public Builder setServiceZone(@Nullable ServiceZone serviceZone) {
            if (serviceZone != null) {
                this.serviceZone = serviceZone;
            }
            return this;
        }

        public Builder setCountry(@Nullable String country) {
            this.country = country;
            return this;
        }

        public Builder setLanguage(@Nullable String language) {
            this.language = language;
            return this;
        }

        public PushConfig build() {
            // Checked only here, so a builder with an empty app key can be made and fails only
            // when build is called.
            Preconditions.checkNotEmpty(appKey, "AppKey cannot be null or empty.");
            return new PushConfig(this);
        }
    }
}
