/*
 * Fixed built-in values: all three log kinds on, all three filters and network insights off,
 * filter level WARN, and no type or URL lists.
 */
package com.pridalio.android.logger.settings;

import android.content.Context;

import androidx.annotation.NonNull;

import com.pridalio.android.ServiceZone;
import com.pridalio.android.logger.ApiVersion;

/**
 * 기본 설정 정보 인스턴스를 관리한다.
 */
public class DefaultSettings extends BaseSettings {

    public DefaultSettings() {
        super("Default");

        apiVersion = "0.0.0";
        normalLogEnabled = true;
        sessionLogEnabled = true;
        crashLogEnabled = true;
        logLevelFilterEnabled = false;
        logTypeFilterEnabled = false;
        duplicateLogEnabled = false;
        filterLogLevel = DEFAULT_LEVEL;
        filterLogTypes = DEFAULT_FILTER_TYPES;
        duplicateLogExpireTime = 2;
        networkInsightsEnabled = false;
        networkInsightsUrls = DEFAULT_NETWORK_URLS;
    }

    /**
     * Does nothing, so these values never change after construction; ConsoleSettings copies from a
     * fresh instance as its last fallback.
     */
    @Override
    public void load(@NonNull Context context, @NonNull ApiVersion appVersion,
                     @NonNull ServiceZone zone, @NonNull String projectKey) {
    }
}
