/*
 * Read-only view over the JSON object of one token registration; each getter reads its field from
 * the JSON when called.
 */
package com.pridalio.android.push;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONObject;

/**
 * A token registration as the push server returns it (the "token" object of a query answer,
 * with the fields of a registration request).
 */
public class PushNotification {

    @NonNull
    private final JSONObject json;

    public PushNotification(@NonNull JSONObject json) {
        this.json = json;
    }

    @Nullable
    private String optString(String name) {
        // isNull is true both for a missing name and for a JSON null, so neither one comes back as
        // a string.
        return json.isNull(name) ? null : json.optString(name, null);
    }

    @Nullable
    public String getToken() {
        return optString("token");
    }

    /** The uid the token is registered under. */
    @Nullable
    public String getUserId() {
        return optString("uid");
    }

    /** Same as getUserId: the app's ID for the user. */
    @Nullable
    public String getAppId() {
        return getUserId();
    }

    @NonNull
    public PushAgreement getAgreement() {
        // Each missing flag reads as false, so an answer without agreement fields gives an
        // agreement with everything refused.
        return PushAgreement.newBuilder(json.optBoolean("isNotificationAgreement", false))
                .setAdAgreement(json.optBoolean("isAdAgreement", false))
                .setNightAdAgreement(json.optBoolean("isNightAdAgreement", false))
                .build();
    }

    @NonNull
    @Override
    public String toString() {
        return json.toString();
    }
}
