/*
 * Defines a closed set of log levels that register themselves by name in a shared map while the
 * class initializes, so parse and parseOrDefault can look them up by upper-casing the input.
 * Levels compare only through their integer priority in includes, while getName, toString and
 * hashCode all use the name. The constructor is private and rejects duplicate names, so the six
 * constants are the only instances and every lookup returns one of those same objects.
 */
package com.pridalio.android.logger;

import androidx.annotation.NonNull;

import com.pridalio.android.common.Preconditions;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * A fixed set of named levels ordered by priority, from DEBUG 0 to NONE 5, each registered once by
 * name.
 */
public class ToastLogLevel {

    /**
     * Must precede the constants below, because static fields initialize in text order and each
     * constructor registers into this map.
     */
    private static final ConcurrentMap<String, ToastLogLevel> LEVELS_BY_NAME = new ConcurrentHashMap<>();

    /**
     * Debug-level log
     */
    public static final ToastLogLevel DEBUG = new ToastLogLevel("DEBUG", 0);
    /**
     * Info-level log
     */
    public static final ToastLogLevel INFO = new ToastLogLevel("INFO", 1);
    /**
     * Warn-level log
     */
    public static final ToastLogLevel WARN = new ToastLogLevel("WARN", 2);
    /**
     * Error-level log
     */
    public static final ToastLogLevel ERROR = new ToastLogLevel("ERROR", 3);
    /**
     * Fatal-level log
     */
    public static final ToastLogLevel FATAL = new ToastLogLevel("FATAL", 4);

    /**
     * Highest priority, 5. Because includes is a strict less-than and no level is above it,
     * NONE.includes(x) is false for every x.
     */
    public static final ToastLogLevel NONE = new ToastLogLevel("NONE", 5);

    /**
     * Upper-case key under which this level sits in LEVELS_BY_NAME; getName and toString return it
     * unchanged.
     */
    private final String name;
    /**
     * Never negative, since the constructor rejects that, and the only value includes compares.
     */
    private final int priority;

    private ToastLogLevel(@NonNull String name, int priority) {
        Preconditions.checkNotEmpty(name, "Name cannot be null or empty.");
        // Zero is allowed, as DEBUG uses it; only negatives fail.
        if (priority < 0) {
            throw new IllegalArgumentException("Priority must not be less than zero.");
        }
        this.name = name;
        this.priority = priority;
        ToastLogLevel existing;
        // A duplicate name fails, so each name maps to a single instance.
        existing = LEVELS_BY_NAME.putIfAbsent(name, this);
        // On a duplicate the map keeps the first instance and the new one is never stored. These
        // constructors run from static field initializers, so such a failure would abort class
        // initialization.
        if (existing != null) {
            throw new IllegalStateException("Level " + name + " has already benn defined.");
        }
    }

    /**
     * Returns the ToastLogLevel instance with the given name.
     *
     * @param logLevel        name of the required log level
     * @param defaultLogLevel default value if the log level doesn't exist
     * @return the ToastLogLevel instance
     */
    @NonNull
    public static ToastLogLevel parseOrDefault(@NonNull String logLevel, @NonNull ToastLogLevel defaultLogLevel) {
        // Input is upper-cased, so "warn" yields WARN; an unknown name yields the default instead
        // of throwing.
        final ToastLogLevel level = LEVELS_BY_NAME.get(logLevel.toUpperCase());
        return (level != null) ? level : defaultLogLevel;
    }

    /**
     * Returns the ToastLogLevel instance with the given name.
     *
     * @param logLevel name of the required log level
     * @return the ToastLogLevel instance
     * @throws IllegalArgumentException if the log level doesn't exist
     */
    @NonNull
    public static ToastLogLevel parse(@NonNull String logLevel) {
        // Same lookup as parseOrDefault, so "error" gives ERROR. A null logLevel throws
        // NullPointerException from toUpperCase before this check runs.
        final ToastLogLevel level = LEVELS_BY_NAME.get(logLevel.toUpperCase());
        if (level == null) {
            throw new IllegalArgumentException("Unknown level constant [" + logLevel + "].");
        }
        return level;
    }


    /**
     * Returns {@code true} if this instance's priority is less than that of {@code other}.
     *
     * @param other the other instance
     * @return true if this instance's priority is less than that of {@code other}
     */
    public boolean includes(@NonNull ToastLogLevel other) {
        // Strictly less: DEBUG.includes(INFO) is true (0 < 1), INFO.includes(INFO) is false, and
        // NONE, the highest at 5, includes nothing.
        return (this.priority < other.priority);
    }

    /**
     * Gets the name of the log level.
     *
     * @return the name of the log level
     */
    public String getName() {
        return this.name;
    }

    @Override
    public boolean equals(Object target) {
        if (target == null) {
            return false;
        } else if (ToastLogLevel.class != target.getClass()) {
            return false;
        } else if (this == target) {
            return true;
        }
        ToastLogLevel rhs = (ToastLogLevel) target;
        // Compares name and priority; hashCode uses only the name, which stays consistent because
        // equal instances share a name.
        return ((this.name.equals(rhs.name)) &&
                (this.priority == rhs.priority));
    }

    @Override
    public int hashCode() {
        return this.name.hashCode();
    }

    @Override
    public String toString() {
        // The name alone, e.g. "WARN", which parse accepts back.
        return this.name;
    }
}
