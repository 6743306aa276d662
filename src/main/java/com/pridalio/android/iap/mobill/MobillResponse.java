/*
 * Parses a JSON response string once at construction and keeps the original text, which toString
 * returns unchanged.
 */
package com.pridalio.android.iap.mobill;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

class MobillResponse {

    @NonNull
    private final String rawJson;

    @NonNull
    private final JSONObject root;

    @NonNull
    private final JSONObject header;

    @Nullable
    private JSONObject traceError;

    MobillResponse(@NonNull String rawJson) throws JSONException {
        this.rawJson = rawJson;

        root = new JSONObject(rawJson);
        // getJSONObject throws JSONException when "header" is missing or is not an object, so such
        // responses cannot be constructed; "result" and its "traceError" are optional and leave
        // traceError null when absent.
        header = root.getJSONObject("header");

        JSONObject resultObj = root.optJSONObject("result");
        if (resultObj != null) {
            traceError = resultObj.optJSONObject("traceError");
        }
    }

    @NonNull
    @Override
    public String toString() {
        return rawJson;
    }
}
