/*
 * Fetches logger settings from the remote console and persists each successful fetch to
 * SharedPreferences through PreferencesSettings for reuse on later start-ups. load tries the
 * remote first; on failure it restores the last stored copy and, if none can be read, the values
 * of DefaultSettings. projectKey serves both as the remote namespace and as the preferences key.
 */
package com.pridalio.android.logger.settings;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import com.pridalio.android.ServiceZone;
import com.pridalio.android.common.Preconditions;
import com.pridalio.android.logger.ApiVersion;
import com.pridalio.android.logger.api.RemoteSettingsLoader;
import com.pridalio.android.logger.api.RemoteSettings;
import com.pridalio.android.logger.api.SettingsException;

import org.json.JSONException;

/**
 * 콘솔 logger 설정 정보 인스턴스를 관리한다.
 */
public class ConsoleSettings extends BaseSettings {

    public ConsoleSettings() {
        super("Console");
    }

    @WorkerThread
    private boolean loadFromConsole(@NonNull ApiVersion apiVersion, @NonNull ServiceZone zone, @NonNull String namespace) {
        Preconditions.checkNotMainThread(ConsoleSettings.class.getCanonicalName()+"#getSettingsFromConsole() method should be called from the worker thread");

        try {
            com.pridalio.android.logger.api.RemoteSettings rs = RemoteSettingsLoader.load(apiVersion, zone, namespace);
            // If an exception interrupts these assignments, the fields set so far remain until
            // load's fallback replaces all of them through copyFrom.
            this.apiVersion = rs.getApiVersion();
            normalLogEnabled = rs.isNormalLogEnabled();
            sessionLogEnabled = rs.isSessionLogEnabled();
            crashLogEnabled = rs.isCrashLogEnabled();

            RemoteSettings.LogLevelFilterSettings levelFilter = rs.getLogLevelFilterSettings();
            logLevelFilterEnabled = levelFilter.isEnabled();
            filterLogLevel = levelFilter.getLogLevel();

            RemoteSettings.LogTypeSettings typeFilter = rs.getLogTypeSettings();
            logTypeFilterEnabled = typeFilter.isEnabled();
            filterLogTypes = typeFilter.getLogTypes();

            RemoteSettings.DuplicateLogSettings sameContent = rs.getDuplicateLogSettings();
            duplicateLogEnabled = sameContent.isEnabled();
            duplicateLogExpireTime = sameContent.getExpireTime();

            networkInsightsEnabled = rs.isNetworkInsightsEnabled();
            networkInsightsUrls = rs.getNetworkInsightsUrls();

            return true;
        } catch (SettingsException | JSONException e) {
            e.printStackTrace();
        }

        return false;
    }

    @Override
    public void load(@NonNull Context context, @NonNull ApiVersion appVersion,
                     @NonNull ServiceZone zone, @NonNull String projectKey) {
        if (loadFromConsole(appVersion, zone, projectKey)) {
            try {
                // A failed save is only printed; the freshly fetched values stay in use.
                PreferencesSettings.save(context, projectKey, this);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return;
        }

        LoggerSettings settings = null;

        try {
            settings = PreferencesSettings.load(context, projectKey);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Nothing stored yields null and malformed stored JSON throws, so both cases end with
        // DefaultSettings values.
        copyFrom(settings != null ? settings : new DefaultSettings());
    }
}
