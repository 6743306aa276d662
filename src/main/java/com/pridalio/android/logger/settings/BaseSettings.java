/*
 * Shared state and accessors for every logger settings source. The values are package-private
 * fields that subclasses fill directly, from fixed defaults, a remote response or stored JSON,
 * while the name is private and set only by the constructor or copyFrom. copyFrom lets one
 * settings object take over another's values wholesale, and toString prints every value as a
 * framed block.
 */
package com.pridalio.android.logger.settings;

import androidx.annotation.NonNull;

import com.pridalio.android.logger.ToastLogLevel;

import java.util.List;

/**
 * Subclasses supply only load; every other LoggerSettings method returns one of these fields.
 */
abstract class BaseSettings implements LoggerSettings {

    /**
     * WARN is the level restored settings fall back to when the stored level is missing or
     * unreadable; LogLevelFilter has its own default of DEBUG.
     */
    static final ToastLogLevel DEFAULT_LEVEL = ToastLogLevel.WARN;
    /**
     * Null lists mean none configured; PreferencesSettings writes no key for them and leaves the
     * field null when reading.
     */
    static final List<String> DEFAULT_FILTER_TYPES = null;
    static final List<String> DEFAULT_NETWORK_URLS = null;

    private String name;

    boolean normalLogEnabled;
    boolean sessionLogEnabled;
    boolean crashLogEnabled;
    boolean logLevelFilterEnabled;
    boolean logTypeFilterEnabled;
    boolean duplicateLogEnabled;
    ToastLogLevel filterLogLevel;
    List<String> filterLogTypes;
    long duplicateLogExpireTime;
    boolean networkInsightsEnabled;
    List<String> networkInsightsUrls;
    /**
     * Stays null until a subclass or copyFrom assigns it.
     */
    String apiVersion = null;


    /**
     * The name is only reported by getName and toString; loading behaviour comes from the
     * subclass.
     */
    BaseSettings(@NonNull String name) {
        this.name = name;
    }

    @Override
    public boolean isCrashLogEnabled() {
        return crashLogEnabled;
    }

    @Override
    public String getApiVersion() {
        return apiVersion;
    }

    @Override
    public List<String> getNetworkInsightsUrls() {
        return networkInsightsUrls;
    }

    @Override
    public ToastLogLevel getFilterLogLevel() {
        return filterLogLevel;
    }

    @Override
    public boolean isSessionLogEnabled() {
        return sessionLogEnabled;
    }

    @Override
    public long getDuplicateLogExpireTime() {
        return duplicateLogExpireTime;
    }

    @Override
    public boolean isDuplicateLogEnabled() {
        return duplicateLogEnabled;
    }

    @Override
    public boolean isNormalLogEnabled() {
        return normalLogEnabled;
    }

    @Override
    public List<String> getFilterLogTypes() {
        return filterLogTypes;
    }

    @Override
    public boolean isLogTypeFilterEnabled() {
        return logTypeFilterEnabled;
    }

    @Override
    public boolean isLogLevelFilterEnabled() {
        return logLevelFilterEnabled;
    }

    @Override
    public boolean isNetworkInsightsEnabled() {
        return networkInsightsEnabled;
    }

    @Override
    public String getName() {
        return name;
    }

    /**
     * Overwrites every field, name included, so after a fallback the object reports the source's
     * name, such as "Default" or "Preferences". List references returned by the source are stored
     * as they are, without copying.
     */
    void copyFrom(@NonNull LoggerSettings settings) {
        this.name = settings.getName();
        this.apiVersion = settings.getApiVersion();
        this.normalLogEnabled = settings.isNormalLogEnabled();
        this.sessionLogEnabled = settings.isSessionLogEnabled();
        this.crashLogEnabled = settings.isCrashLogEnabled();
        this.logLevelFilterEnabled = settings.isLogLevelFilterEnabled();
        this.logTypeFilterEnabled = settings.isLogTypeFilterEnabled();
        this.duplicateLogEnabled = settings.isDuplicateLogEnabled();
        this.filterLogLevel = settings.getFilterLogLevel();
        this.filterLogTypes = settings.getFilterLogTypes();
        this.duplicateLogExpireTime = settings.getDuplicateLogExpireTime();
        this.networkInsightsEnabled = settings.isNetworkInsightsEnabled();
        this.networkInsightsUrls = settings.getNetworkInsightsUrls();
    }

    /**
     * Null values, including unset lists, print as "null" through string concatenation.
     */
    @Override
    public String toString() {
        return "========================= Logger Settings =========================\n" +
                "Name: " + name + "\n" +
                "-------------------------------------------------------------------\n" +
                "ApiVersion: " + apiVersion + "\n" +
                "-------------------------------------------------------------------\n" +
                "Enabled Normal Log: " + normalLogEnabled + "\n" +
                "Enabled Session Log: " + sessionLogEnabled + "\n" +
                "Enabled Crash Log: " + crashLogEnabled + "\n" +
                "-------------------------------------------------------------------\n" +
                "Enabled Log Level Filter: " + logLevelFilterEnabled + "\n" +
                "Filter Log Level: " + filterLogLevel + "\n" +
                "-------------------------------------------------------------------\n" +
                "Enabled Log Type Filter: " + logTypeFilterEnabled + "\n" +
                "Filter Log Types: " + filterLogTypes + "\n" +
                "-------------------------------------------------------------------\n" +
                "Enabled Duplicate Log Filter: " + duplicateLogEnabled + "\n" +
                "Duplicated Log Expired Time: " + duplicateLogExpireTime + "\n" +
                "-------------------------------------------------------------------\n" +
                "Enabled Network Insights: " + networkInsightsEnabled + "\n" +
                "NetworkInsights Urls: " + networkInsightsUrls + "\n" +
                "===================================================================\n";
    }
}
