/*
 * Stores a log as a map of named attributes plus an optional map of user fields. Logs are created
 * either through LogDataBuilder or by subclasses such as CrashLog, which call the protected
 * constructor and then add attributes with putAttribute. toString serializes both maps into one
 * JSON object, with the user fields nested under "userFields", and LogData reads the same
 * attribute keys back.
 */
package com.pridalio.android.logger;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pridalio.android.common.JsonWrapper;
import com.pridalio.android.common.Preconditions;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A log which comes from the client to be delivered to a given endpoint.
 */
public class LogEntry {

    // ********************************************************************************
    // **** Member variables
    // ****

    @NonNull
    private final Map<String, Object> attributes;
    /**
     * Null means no user fields; toString() then leaves the "userFields" key out.
     */
    @Nullable
    private Map<String, Object> userFields;

    // ********************************************************************************
    // **** Constructors
    // ****

    /**
     * Creates an instance with the specified log data.
     *
     * @param logType the log type
     * @param logLevel the log level
     * @param message the log message
     * @param transactionId the transaction ID for a series of logs
     * @param userFields optional user-defined fields
     */
    protected LogEntry(@NonNull String logType, @NonNull ToastLogLevel logLevel,
                      @NonNull String message,
                      @NonNull String transactionId, @Nullable Map<String, Object> userFields) {
        // Each log gets a fresh map; the five keys below are always set here, and putAttribute may
        // add entries or replace them.
        this.attributes = new HashMap<>();

        this.attributes.put("logType", logType);
        // The level is stored as its name rather than the enum, so the JSON holds a plain string;
        // LogData.getLogLevel parses it back.
        this.attributes.put("logLevel", logLevel.getName());
        this.attributes.put("body", message);

        // Set when the log is constructed, which is at build() and not when the builder was
        // created.
        this.attributes.put("createTime", System.currentTimeMillis());
        // The transaction ID comes from the caller: the builder checks that it is not empty, while
        // CrashLog passes a new random UUID.
        this.attributes.put("transactionID", transactionId);

        // Copied, so fields added to the builder after build() do not appear on this log.
        this.userFields = (userFields != null) ? new HashMap<>(userFields) : null;
    }

    /**
     * Copy constructor for subclasses: createTime and transactionID are taken over from the
     * source, not regenerated.
     */
    protected LogEntry(@NonNull LogEntry logData) {
        // Shallow copy: both maps are new, but their values are shared with the source log.
        this.attributes = new HashMap<>(logData.attributes);
        // A source without user fields yields a copy whose userFields stays null.
        if (logData.userFields != null) {
            this.userFields = new HashMap<>(logData.userFields);
        }
    }


    /**
     * Each call returns a new builder with its own generated transaction ID.
     */
    public static LogDataBuilder builder() {
        return new LogDataBuilder();
    }

    // ********************************************************************************
    // **** Public methods
    // ****

    /**
     * Gets the log type used to associate the log with an endpoint.
     *
     * @return the log type
     */
    @Nullable
    public String getLogType() {
        // putAttribute can replace logType with any object, and a non-String value makes this cast
        // throw ClassCastException.
        return (String) this.attributes.get("logType");
    }


    /**
     * Gets the transaction ID which identifies a log series.
     *
     * @return the transaction ID or <code>null</code>
     */
    @Nullable
    public String getTransactionId() { return (String) this.attributes.get("transactionID"); }

    /**
     * Gets the optional user-defined fields that are sent alongside the log data.
     *
     * @return the user-defined fields or <code>null</code> if there are none
     */
    @Nullable
    public Map<String, Object> getUserFields() { return this.userFields; }

    /**
     * Gets the log data as it will be serialized in JSON.
     *
     * @return a JSON string representation of this instance
     */
    @Override
    public String toString() {
        JSONObject json;
        try {
            // putOpt skips a null value, so "userFields" is present only when user fields exist.
            // The output is indented by 2 spaces.
            json = new JSONObject(this.attributes)
                    .putOpt("userFields", (this.userFields != null)
                            ? new JsonWrapper(this.userFields).getJsonObject()
                            : null);
            return json.toString(2);
        }
        catch (JSONException error) {
            // On a JSON error this falls back to Object.toString(), which is not JSON.
            error.printStackTrace();
            return super.toString();
        }
    }

    /**
     * Collects the values for a plain LogEntry. One builder can build several times: each log gets
     * a new createTime but, unless changed, the same transaction ID and the user fields gathered
     * so far.
     */
    public static final class LogDataBuilder {
        /**
         * Defaults used when a setter is never called or is given null or empty input.
         */
        private String logType = "NORMAL";
        /**
         * The level stays NONE until setLogLevel receives a non-null level.
         */
        private ToastLogLevel logLevel = ToastLogLevel.NONE;
        private String body = "";
        /**
         * The field stays null until addUserFields receives a non-empty map.
         */
        private Map<String, Object> userFields = null;
        /**
         * Generated once per builder, so every log built from the same builder shares this ID
         * unless setTransactionId() is called.
         */
        private String transactionId = UUID.randomUUID().toString();

        public LogEntry build() {
            // The setters ignore null and empty input, so these checks can only see the defaults
            // or previously accepted values.
            Preconditions.checkNotEmpty(this.logType, "Log type cannot be null or empty.");
            Preconditions.checkNotNull(this.logLevel, "Log level cannot be null.");
            Preconditions.checkNotNull(this.body, "Log message cannot be null.");
            Preconditions.checkNotEmpty(this.transactionId, "Log transaction id cannot be null or empty.");

            return new LogEntry(logType, logLevel, body, transactionId, userFields);
        }

        /**
         * The constructor is private, so builders come only from LogEntry.builder().
         */
        private LogDataBuilder() {}

        /**
         * A null argument is ignored and the previous level stays.
         */
        public LogDataBuilder setLogLevel(ToastLogLevel logLevel) {
            if (logLevel != null ){
                this.logLevel = logLevel;
            }
            return this;
        }

        /**
         * Null is ignored, but an empty string is accepted, unlike in setLogType: setBody("")
         * gives an empty body.
         */
        public LogDataBuilder setBody(String body) {
            if (body != null){
                this.body = body;
            }
            return this;
        }

        /**
         * Null or empty input is ignored: setLogType("") leaves the type as it was, "NORMAL" by
         * default.
         */
        public LogDataBuilder setLogType(String logType) {
            if (logType != null && !logType.isEmpty()){
                this.logType = logType;
            }
            return this;
        }

        /**
         * The same rule applies as in setLogType; passing one ID to several builders puts their
         * logs into one series.
         */
        public LogDataBuilder setTransactionId(String transactionId) {
            if (transactionId != null && !transactionId.isEmpty()){
                this.transactionId = transactionId;
            }
            return this;
        }

        /**
         * Merges into the existing fields; a repeated key takes the newer value. A null or empty
         * map changes nothing.
         */
        public LogDataBuilder addUserFields(Map<String, Object> userFields) {
            if (userFields != null && !userFields.isEmpty()){
                if (this.userFields == null) {
                    // The map is created lazily, so the field becomes non-null only once some
                    // entries have been merged.
                    this.userFields = new HashMap<>();
                }
                // Entries are copied into the builder's own map, so later changes to the caller's
                // map do not reach it, though the values themselves are shared.
                this.userFields.putAll(userFields);
            }
            return this;
        }
    }

    /**
     * Gets the log attributes.
     *
     * @return the attributes of this log
     */
    Map<String, Object> getAttributes() {
        // Returns the live map, so changes made through it alter this log.
        return this.attributes;
    }

    /**
     * Sets the specified attribute in the log data.
     *
     * @param attributeName the name of the attribute
     * @param attributeValue the value of the attribute
     */
    protected void putAttribute(@NonNull String attributeName, @Nullable Object attributeValue) {
        // Overwrites any existing attribute of that name, including the fixed keys set by the
        // constructor.
        this.attributes.put(attributeName, attributeValue);
    }

}
