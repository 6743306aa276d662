/*
 * Persists a LoggerSettings as one JSON string in a private SharedPreferences file, keyed by
 * namespace, and rebuilds a settings object from it. save writes every value through putOpt, which
 * leaves nulls out; the static load reads the string back, returns null when nothing is stored,
 * and passes it to the constructor. The constructor fills each field from its key, or from the
 * same defaults DefaultSettings uses when the key is absent. The name is never stored: every
 * restored object is named "Preferences", and its instance load does nothing.
 */
package com.pridalio.android.logger.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pridalio.android.ServiceZone;
import com.pridalio.android.logger.ApiVersion;
import com.pridalio.android.logger.ToastLogLevel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Preference에 저장된 로거의 환경 설정 정보를 관리한다.
 */
class PreferencesSettings extends BaseSettings {

    /**
     * Name reported by restored objects; it is not a storage key.
     */
    private static final String REF_NAME = "Preferences";
    /**
     * Each key is used both by save and by the JSONObject constructor; renaming it on one side
     * only makes that stored value fall back to its default.
     */
    private static final String API_VERSION = "apiVersion";
    private static final String ENABLED_NORMAL_LOG = "enabledNormalLog";
    private static final String ENABLED_SESSION_LOG = "enabledSessionLog";
    private static final String ENABLED_CRASH_LOG = "enabledCrashLog";
    private static final String ENABLED_LOG_LEVEL_FILTER = "enabledLogLevelFilter";
    private static final String FILTER_LOG_LEVEL = "filterLogLevel";
    private static final String ENABLED_LOG_TYPE_FILTER = "enabledLogTypeFilter";
    private static final String FILTER_LOG_TYPES = "filterLogTypes";
    private static final String ENABLED_DUPLICATE_LOG_FILTER = "enabledDuplicateLogFilter";
    private static final String DUPLICATE_LOG_EXPIRED_TIME = "duplicateLogExpireTime";
    private static final String ENABLED_NETWORK_INSIGHTS = "enabledNetworkInsights";
    private static final String NETWORK_INSIGHTS_URLS = "networkInsightsUrls";

    /**
     * Text that is not a JSON object throws JSONException, which the static load passes to its
     * caller.
     */
    private PreferencesSettings(@NonNull String json) throws JSONException {
        this(new JSONObject(json));
    }

    /**
     * One file holds all namespaces, each stored as a separate string entry.
     */
    private static SharedPreferences getPreferences(@NonNull Context context) {
        return context.getSharedPreferences("com.pridalio.logger.LoggerSettings.Preferences", Context.MODE_PRIVATE);
    }

    @Nullable
    static LoggerSettings load(@NonNull Context context, @NonNull String namespace) throws JSONException {
        String json = readJson(context, namespace);

        // A missing entry and an empty string both count as nothing stored.
        if (TextUtils.isEmpty(json)) {
            return null;
        }

        return new PreferencesSettings(json);
    }

    static void save(@NonNull Context context, @NonNull String namespace, @NonNull LoggerSettings settings) throws JSONException {
        JSONObject json = new JSONObject();
        // putOpt skips null values, so a null api version is simply absent and reads back as
        // "0.0.0".
        json.putOpt(API_VERSION, settings.getApiVersion());
        json.putOpt(ENABLED_NORMAL_LOG, settings.isNormalLogEnabled());
        json.putOpt(ENABLED_SESSION_LOG, settings.isSessionLogEnabled());
        json.putOpt(ENABLED_CRASH_LOG, settings.isCrashLogEnabled());

        json.putOpt(ENABLED_LOG_LEVEL_FILTER, settings.isLogLevelFilterEnabled());
        json.putOpt(ENABLED_LOG_TYPE_FILTER, settings.isLogTypeFilterEnabled());
        json.putOpt(ENABLED_DUPLICATE_LOG_FILTER, settings.isDuplicateLogEnabled());

        json.putOpt(FILTER_LOG_LEVEL, settings.getFilterLogLevel());
        json.putOpt(DUPLICATE_LOG_EXPIRED_TIME, settings.getDuplicateLogExpireTime());

        List<String> types = settings.getFilterLogTypes();

        // A null list writes no key and reads back as null; an empty list writes an empty array
        // and reads back as an empty list.
        if (types != null) {
            JSONArray array = new JSONArray();

            for (String type : types) {
                array.put(type);
            }

            json.putOpt(FILTER_LOG_TYPES, array);
        }

        json.putOpt(ENABLED_NETWORK_INSIGHTS, settings.isNetworkInsightsEnabled());

        List<String> networkInsightUrls = settings.getNetworkInsightsUrls();
        if (networkInsightUrls != null) {
            JSONArray urls = new JSONArray();
            for (String url : networkInsightUrls) {
                urls.put(url);
            }
            json.putOpt(NETWORK_INSIGHTS_URLS, urls);
        }

        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a later load in the same process already sees the new string.
        writeJson(context, namespace, json.toString());
    }

    private static void writeJson(@NonNull Context context, @NonNull String namespace, @NonNull String json) {
        SharedPreferences preferences = getPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(namespace, json);
        editor.apply();
    }

    private static String readJson(@NonNull Context context, @NonNull String namespace) {
        SharedPreferences preferences = getPreferences(context);
        // The null default lets load tell a namespace that was never saved from one with saved
        // data.
        return preferences.getString(namespace, null);
    }

    private PreferencesSettings(JSONObject json) {
        super(REF_NAME);

        // These defaults match DefaultSettings, so partly written JSON still yields a complete
        // settings object.
        this.apiVersion = json.optString(API_VERSION, "0.0.0");
        this.normalLogEnabled = json.optBoolean(ENABLED_NORMAL_LOG, true);
        this.sessionLogEnabled = json.optBoolean(ENABLED_SESSION_LOG, true);
        this.crashLogEnabled = json.optBoolean(ENABLED_CRASH_LOG, true);
        this.logLevelFilterEnabled = json.optBoolean(ENABLED_LOG_LEVEL_FILTER, false);
        this.logTypeFilterEnabled = json.optBoolean(ENABLED_LOG_TYPE_FILTER, false);
        this.duplicateLogEnabled = json.optBoolean(ENABLED_DUPLICATE_LOG_FILTER, false);
        // The level falls back to WARN both when the key is absent and when parseOrDefault cannot
        // read the stored text.
        this.filterLogLevel = ToastLogLevel.parseOrDefault(
                json.optString(FILTER_LOG_LEVEL, DEFAULT_LEVEL.getName()), DEFAULT_LEVEL);
        this.duplicateLogExpireTime = json.optLong(DUPLICATE_LOG_EXPIRED_TIME, 2L);

        JSONArray typesArray = json.optJSONArray(FILTER_LOG_TYPES);

        if (typesArray != null) {
            List<String> types = new ArrayList<>();

            for (int i=0; i<typesArray.length(); i++) {
                // optString does not throw, so every array element yields one entry and the list
                // keeps the array's length.
                types.add(typesArray.optString(i));
            }

            this.filterLogTypes = types;
        }

        this.networkInsightsEnabled = json.optBoolean(ENABLED_NETWORK_INSIGHTS, false);
        JSONArray urlsArray = json.optJSONArray(NETWORK_INSIGHTS_URLS);
        if (urlsArray != null) {
            List<String> urls = new ArrayList<>();

            for (int i = 0; i < urlsArray.length(); i++) {
                try {
                    // Elements getString rejects are skipped with a printed trace, so this list
                    // can be shorter than the stored array.
                    urls.add(urlsArray.getString(i));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            this.networkInsightsUrls = urls;
        }
    }

    /**
     * Does nothing; stored settings are read through the static load instead.
     */
    @Override
    public void load(@NonNull Context context, @NonNull ApiVersion appVersion,
                     @NonNull ServiceZone zone, @NonNull String projectKey) {

    }
}
