/*
 * Holds the immutable app key, service zone and enabled flag that ToastLogger.createLogger reads
 * when it builds its CrashLogger. Instances come only from the builder returned by builder();
 * build() rejects a null or empty app key and a null service zone, while the setters themselves do
 * not validate.
 */
package com.pridalio.android.logger;

import androidx.annotation.NonNull;

import com.pridalio.android.ServiceZone;
import com.pridalio.android.common.Preconditions;

public class ToastLoggerConfiguration {

    private final String appKey;
    @NonNull
    private final ServiceZone serviceZone;
    private final boolean enabled;

    private ToastLoggerConfiguration(@NonNull ToastLoggerConfigurationBuilder builder) {
        this.appKey = builder.appKey;
        this.serviceZone = builder.serviceZone;
        this.enabled = builder.enabled;

    }

    @NonNull
    public static ToastLoggerConfigurationBuilder builder(){
        return new ToastLoggerConfigurationBuilder();
    }

    @Deprecated
    @NonNull
    public String getAppKey() {
        return appKey;
    }

    @NonNull
    public ServiceZone getServiceZone() {
        return serviceZone;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public static class ToastLoggerConfigurationBuilder {
        private String appKey;
        /**
         * Initial values used by build() unless changed: zone ServiceZone.DEFAULT and logging
         * enabled.
         */
        private ServiceZone serviceZone = ServiceZone.DEFAULT;
        private boolean enabled = true;

        /**
         * Private, so a builder can only be obtained through ToastLoggerConfiguration.builder().
         */
        private ToastLoggerConfigurationBuilder(){}

        @NonNull
        public ToastLoggerConfiguration build() {
            Preconditions.checkNotEmpty(appKey, "AppKey cannot be null or empty.");
            Preconditions.checkNotNull(serviceZone, "Logger service zone cannot be null.");
            return new ToastLoggerConfiguration(this);
        }

        /**
         * Stores the key unchecked, even if it is null or empty; only build() checks it, and
         * throws then.
         */
        public ToastLoggerConfigurationBuilder setAppKey(@NonNull String appKey) {
            this.appKey = appKey;
            return this;
        }

        @NonNull
        public ToastLoggerConfigurationBuilder setEnabled(boolean enabled) {
            this.enabled = enabled;
            return this;
        }
    }
}
