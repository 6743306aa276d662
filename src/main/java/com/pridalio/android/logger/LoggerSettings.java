package com.pridalio.android.logger;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.pridalio.android.ServiceZone;
import com.pridalio.android.common.Preconditions;
import com.pridalio.android.logger.settings.DefaultSettings;

/**
 * Immutable logger settings. The app key is required, while settings and service zone have
 * non-null defaults.
 */
public class LoggerSettings {

    private final String appKey;
    /**
     * Fully qualified because that class has the same simple name as this one.
     */
    private final com.pridalio.android.logger.settings.LoggerSettings settings;
    private final ServiceZone serviceZone;

    /**
     * Values are taken from the builder once; later builder changes do not affect this instance.
     */
    private LoggerSettings(@NonNull LoggerSettingsBuilder loggerSettingsBuilder) {
        this.appKey = loggerSettingsBuilder.appKey;
        this.settings = loggerSettingsBuilder.settings;
        this.serviceZone = loggerSettingsBuilder.serviceZone;
    }

    /**
     * Gets the application key for the Toast Logger.
     *
     * @return the application key
     */
    @Deprecated
    public String getAppKey() {
        return this.appKey;
    }

    /**
     * Gets the service zone where the request should be sent.
     *
     * @return the value of serviceZone
     */
    public ServiceZone getServiceZone() {
        return this.serviceZone;
    }

    /**
     * Gets the settings for this instance of logger.
     *
     * @return the logger settings
     */
    public com.pridalio.android.logger.settings.LoggerSettings getSettings() {
        return this.settings;
    }

    /**
     * A builder class for creating an instance of {@link LoggerSettings}
     */
    public static class LoggerSettingsBuilder {
        private String appKey;
        private com.pridalio.android.logger.settings.LoggerSettings settings;
        private ServiceZone serviceZone;

        /**
         * Builds the configured instance of {@link LoggerSettings}
         *
         * @return the built {@link LoggerSettings}
         */
        public LoggerSettings build(){
            // appKey has no default, so this check rejects a builder whose setAppKey() never
            // received a non-empty key.
            Preconditions.checkNotEmpty(appKey, "AppKey cannot be null or empty.");
            Preconditions.checkNotNull(settings, "Logger settings cannot be null.");
            Preconditions.checkNotNull(serviceZone, "Logger service zone cannot be null.");
            return new LoggerSettings(this);
        }

        /**
         * Sets the {@link ServiceZone service zone} for this instance
         *
         * @param serviceZone the service zone of this instance
         * @return the instance that was called on
         */
        public LoggerSettingsBuilder setServiceZone(ServiceZone serviceZone) {
            // Null is ignored, so together with the initializer below serviceZone is never null at
            // build().
            if (serviceZone != null) {
                this.serviceZone = serviceZone;
            }
            return this;
        }

        /**
         *
         * @param appKey the app key for this instance
         * @return the instance that was called on
         */
        @Deprecated
        public LoggerSettingsBuilder setAppKey(String appKey) {
            // TextUtils.isEmpty covers both null and "", and either leaves the previous key in
            // place.
            if (!TextUtils.isEmpty(appKey)) {
                this.appKey = appKey;
            }
            return this;
        }

        /**
         * Sets the {@link com.pridalio.android.logger.settings.LoggerSettings settings} for this instance.
         *
         * @param settings a {@link com.pridalio.android.logger.settings.LoggerSettings settings} object
         * @return the instance that was called on
         */
        public LoggerSettingsBuilder setSettings(com.pridalio.android.logger.settings.LoggerSettings settings) {
            if (settings != null) {
                this.settings = settings;
            }
            return this;
        }

        /*
            Set the defaults for the optional constructor parameters.
         */
        {
            // The instance initializer runs before any setter, and the setters ignore null, so the
            // null checks in build() pass unless a default is itself null.
            this.settings = new DefaultSettings();
            this.serviceZone = ServiceZone.DEFAULT;
        }


    }
}
