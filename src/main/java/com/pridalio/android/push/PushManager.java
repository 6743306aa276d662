/*
 * Keeps one push manager per app key in a static map that newInstance fills and getInstance reads,
 * both under the class lock. A manager pairs a push type with its config and an FCM provider built
 * on the config's context. The user ID lives only in memory on the manager. The registered token
 * and agreement are looked up in PushPreferences by push type on each call, so they reflect
 * whatever was last stored there.
 */
package com.pridalio.android.push;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pridalio.android.push.fcm.FirebasePushService;
import com.pridalio.android.push.preferences.PushPreferences;

import java.util.HashMap;
import java.util.Map;

/**
 * One push setup per app key: push type, provider, config and user ID. The token and agreement
 * are read from PushPreferences.
 */
public final class PushManager {

    /**
     * Keyed by the config's API path, which is the app key; it is a plain HashMap, so every access
     * goes through the synchronized static methods.
     */
    private static final Map<String, PushManager> instances = new HashMap<>();

    private final String pushType;
    private final PushConfig config;
    private final PushProvider provider;
    @Nullable
    private String userId;
    @Nullable
    private String tenantId;

    private PushManager(@NonNull String pushType, @NonNull PushConfig config, @NonNull PushProvider provider) {
        this.pushType = pushType;
        this.config = config;
        this.provider = provider;
    }

    @Nullable
    public static synchronized PushManager getInstance(@NonNull String appKey) {
        // Returns null until newInstance has run for this app key.
        return instances.get(appKey);
    }

    /**
     * Creates the manager of the config's app key and replaces any earlier one.
     *
     * @throws IllegalArgumentException for a push type without a provider (only "FCM" has one)
     */
    @NonNull
    public static synchronized PushManager newInstance(@NonNull String pushType, @NonNull PushConfig config) {
        if (!"FCM".equals(pushType)) {
            throw new IllegalArgumentException("Push type \"" + pushType + "\" is not supported.");
        }
        PushManager manager = new PushManager(pushType, config, new FirebasePushService(config.getContext()));
        // A second call for the same app key replaces the stored manager, while code holding the
        // old manager keeps using it.
        instances.put(config.getApiPath(), manager);
        return manager;
    }

    @NonNull
    public String getPushType() {
        return pushType;
    }

    @NonNull
    public PushConfig getConfig() {
        return config;
    }

    @NonNull
    public PushProvider getPushProvider() {
        return provider;
    }

    public void setUserId(@Nullable String userId) {
        this.userId = userId;
    }

    /** The user ID set on this manager. */
    @Nullable
    public String getAppId() {
        return userId;
    }

    @Nullable
    public PushAgreement getAgreement() {
        return PushPreferences.getInstance(config.getContext()).getAgreement(config.getContext(), pushType);
    }

    @Nullable
    public String getRegisteredToken() {
        return PushPreferences.getInstance(config.getContext()).getToken(config.getContext(), pushType);
    }

    /** Tenant of a multi-tenant setup; none is configured here. */
    @Nullable
    public String getServiceInfo() {
        return tenantId;
    }
}
