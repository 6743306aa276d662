/*
 * Carries one log through the pipeline as a mutable map, with typed getters and setters over the
 * keys LogEntry uses, plus a send-attempt time under a key of its own.
 */
package com.pridalio.android.logger;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.Map;

/**
 * A log as it goes through the pipeline: a flat map of fields using the keys of LogEntry's
 * attributes ("logType", "logLevel", "body", "createTime", "transactionID", ...).
 */
public class LogData extends HashMap<String, Object> {

    public LogData() {
        super();
    }

    /**
     * The copy is shallow: the map is new, but nested values are shared with the given fields.
     */
    public LogData(@NonNull Map<String, Object> fields) {
        super(fields);
    }

    public void setField(@NonNull String name, @Nullable Object value) {
        put(name, value);
    }

    @Nullable
    private String getString(String key) {
        Object value = get(key);
        // String.valueOf lets non-string values be read as text: a Long 5 comes back as "5".
        return value == null ? null : String.valueOf(value);
    }

    @Nullable
    public String getLogType() {
        return getString("logType");
    }

    public void setLogType(@NonNull String logType) {
        put("logType", logType);
    }

    /** Null when the level is missing or not a known level name. */
    @Nullable
    public ToastLogLevel getLogLevel() {
        Object value = get("logLevel");
        // Accepts either the enum itself, as it could be put through setField, or its name, as
        // LogEntry and setLogLevel store it.
        if (value instanceof ToastLogLevel) {
            return (ToastLogLevel) value;
        }
        return value == null ? null : ToastLogLevel.parseOrDefault(String.valueOf(value), null);
    }

    /** Stored as the level name, as LogEntry does. */
    public void setLogLevel(@NonNull ToastLogLevel logLevel) {
        put("logLevel", logLevel.getName());
    }

    @Nullable
    public String getLogMessage() {
        return getString("body");
    }

    public void setLogMessage(@NonNull String message) {
        put("body", message);
    }

    @Nullable
    public String getTransactionId() {
        return getString("transactionID");
    }

    /** 0 when unset. */
    public long getCreateTime() {
        Object value = get("createTime");
        // Only a Number counts. LogEntry stores a Long from currentTimeMillis; a string value
        // gives 0, just like a missing one.
        return value instanceof Number ? ((Number) value).longValue() : 0L;
    }

    /** Time of the send attempt. */
    public void setTimestamp(long timestamp) {
        // The time goes under its own key, separate from createTime, so creation time and send
        // time both travel with the log.
        put("lncBulkTime", timestamp);
    }

    @Nullable
    public String getProjectName() {
        return getString("projectName");
    }

    @Nullable
    public String getProjectVersion() {
        return getString("projectVersion");
    }

    @Nullable
    public String getLogVersion() {
        return getString("logVersion");
    }

    @Nullable
    public String getLogSource() {
        return getString("logSource");
    }
}
