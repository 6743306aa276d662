package com.pridalio.android.logger;

import androidx.annotation.NonNull;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * The version of the REST API supported by logger.
 */
public final class ApiVersion {

    /**
     * Must be declared before the constants: static fields initialize in text order, and each
     * constructor call below registers itself in this map.
     */
    private final static ConcurrentMap<String, ApiVersion> REGISTRY = new ConcurrentHashMap<>();

    public final static ApiVersion V1 = new ApiVersion("v1");

    public final static ApiVersion V2 = new ApiVersion("v2");

    public final static ApiVersion V3 = new ApiVersion("v3");

    private final String version;

    private ApiVersion(@NonNull final String id) {
        this.version = id;
        // Each id may be registered once; a second instance with the same id fails, so every id
        // maps to exactly one instance.
        final ApiVersion existing = REGISTRY.putIfAbsent(id, this);
        if (existing != null) {
            throw new IllegalStateException("API version " + id + " has already benn defined.");
        }
    }

    /**
     * Converts a text representation to an ApiVersion instance.
     *
     * @param version the API version
     * @return The ApiVersion instance which represents the specified version
     * @throws IllegalArgumentException if the version is unknown.
     */
    @NonNull
    public static ApiVersion fromString(@NonNull String version) {
        // Input is lower-cased before lookup, so "V2" and "v2" both resolve to V2; unknown ids
        // throw rather than return null.
        final ApiVersion apiVersion = REGISTRY.get(version.toLowerCase());
        if (apiVersion == null) {
            throw new IllegalArgumentException("Unknown version constant [" + version + "].");
        }
        return apiVersion;
    }

    /**
     *
     * @return the version string
     */
    public String getVersion() {
        return version;
    }

    @Override
    public boolean equals(Object other) {
        if (other == null) {
            return false;
        } else if (ApiVersion.class != other.getClass()) {
            return false;
        } else if (this == other) {
            return true;
        }
        ApiVersion rhs = (ApiVersion) other;
        // Equal by version string alone; this matches hashCode().
        return version.equals(rhs.version);
    }

    @Override
    public int hashCode() {
        return version.hashCode();
    }

    @Override
    public String toString() {
        return version;
    }
}
