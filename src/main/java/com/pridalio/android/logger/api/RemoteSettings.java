/*
 * Reads the console settings from the result JSON the loader passes in, looking up each key only
 * when its getter runs and falling back to a fixed default. Nested sections are wrapped in small
 * views that read their keys the same way. A missing or non-object section becomes an empty
 * object, so every view answers with its defaults instead of failing.
 */
package com.pridalio.android.logger.api;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pridalio.android.logger.ToastLogLevel;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Logger settings from the console. Missing keys take the values of DefaultSettings.
 */
public final class RemoteSettings {

    private final JSONObject json;

    RemoteSettings(@NonNull JSONObject json) {
        this.json = json;
    }

    /**
     * Never returns null, which spares callers a null check; each call builds a fresh empty
     * object.
     */
    private JSONObject section(String name) {
        JSONObject section = json.optJSONObject(name);
        return section != null ? section : new JSONObject();
    }

    @Nullable
    private static List<String> toList(@Nullable JSONArray array) {
        if (array == null) {
            return null;
        }
        List<String> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            list.add(array.optString(i));
        }
        return list;
    }

    public String getApiVersion() {
        // "0.0.0" when the console sends no version.
        return json.optString("apiVersion", "0.0.0");
    }

    /**
     * The three log kinds count as enabled when their key is missing.
     */
    public boolean isNormalLogEnabled() {
        return json.optBoolean("normalLogEnabled", true);
    }

    public boolean isSessionLogEnabled() {
        return json.optBoolean("sessionLogEnabled", true);
    }

    public boolean isCrashLogEnabled() {
        return json.optBoolean("crashLogEnabled", true);
    }

    public LogLevelFilterSettings getLogLevelFilterSettings() {
        return new LogLevelFilterSettings(section("logLevelFilter"));
    }

    public LogTypeSettings getLogTypeSettings() {
        return new LogTypeSettings(section("logTypeFilter"));
    }

    public DuplicateLogSettings getDuplicateLogSettings() {
        return new DuplicateLogSettings(section("duplicateLogFilter"));
    }

    public boolean isNetworkInsightsEnabled() {
        // Off unless the section sets enabled.
        return section("networkInsights").optBoolean("enabled", false);
    }

    @Nullable
    public List<String> getNetworkInsightsUrls() {
        // Null, not an empty list, when urls is missing.
        return toList(section("networkInsights").optJSONArray("urls"));
    }

    public static final class LogLevelFilterSettings {
        private final JSONObject json;

        LogLevelFilterSettings(JSONObject json) {
            this.json = json;
        }

        public boolean isEnabled() {
            return json.optBoolean("enabled", false);
        }

        public ToastLogLevel getLogLevel() {
            // A missing or unknown name falls back to WARN, so "verbose" gives WARN. Case does not
            // matter, because parseOrDefault upper-cases it.
            return ToastLogLevel.parseOrDefault(json.optString("logLevel", "WARN"), ToastLogLevel.WARN);
        }
    }

    public static final class LogTypeSettings {
        private final JSONObject json;

        LogTypeSettings(JSONObject json) {
            this.json = json;
        }

        public boolean isEnabled() {
            // The type filter is off when the key is missing.
            return json.optBoolean("enabled", false);
        }

        @Nullable
        public List<String> getLogTypes() {
            // Null when the console sends no logTypes array.
            return toList(json.optJSONArray("logTypes"));
        }
    }

    public static final class DuplicateLogSettings {
        private final JSONObject json;

        DuplicateLogSettings(JSONObject json) {
            this.json = json;
        }

        public boolean isEnabled() {
            return json.optBoolean("enabled", false);
        }

        /** Seconds. */
        public long getExpireTime() {
            // Two seconds when the key is missing.
            return json.optLong("expireTime", 2L);
        }
    }
}
