/*
 * Maps zone names to constants and a base address; every constant returns the same address, so
 * choosing a zone changes what getValue reports but not what getBaseUrl returns.
 */
package com.pridalio.android;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Service zone of the SDK servers (log collector, push, launching). Every zone points at the local
 * stand-in server; the paths below the base address stay those of each service.
 */
public enum ServiceZone {
    ALPHA("alpha"),
    BETA("beta"),
    REAL("real");

    public static final ServiceZone DEFAULT = REAL;

    private static final String BASE_URL = "http://127.0.0.1:8480/";

    private final String value;

    ServiceZone(@NonNull String value) {
        this.value = value;
    }

    @NonNull
    public String getValue() {
        return value;
    }

    /** Base address of the servers of this zone, ending with '/'. */
    @NonNull
    public String getBaseUrl() {
        return BASE_URL;
    }

    /**
     * @throws IllegalArgumentException if no zone has this value
     */
    @NonNull
    public static ServiceZone fromValue(@NonNull String value) {
        for (ServiceZone zone : values()) {
            // Matching ignores case, so "Beta" and "BETA" both give BETA; the first constant whose
            // value matches wins.
            if (zone.value.equalsIgnoreCase(value)) {
                return zone;
            }
        }
        throw new IllegalArgumentException("Unknown service zone [" + value + "].");
    }

    /**
     * Lenient form of fromValue: null or an unknown name such as "gamma" returns defaultZone
     * instead of throwing; defaultZone itself is not checked and may be null.
     */
    public static ServiceZone parse(@Nullable String value, ServiceZone defaultZone) {
        if (value == null) {
            return defaultZone;
        }
        try {
            return fromValue(value);
        } catch (IllegalArgumentException e) {
            return defaultZone;
        }
    }
}
