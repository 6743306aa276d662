/*
 * Response variant that passes the raw JSON straight to MobillResponse, inheriting its parsing
 * rules.
 */
package com.pridalio.android.iap.mobill;

import androidx.annotation.NonNull;

import org.json.JSONException;

class RawMobillResponse extends MobillResponse {
    RawMobillResponse(@NonNull String rawJson) throws JSONException {
        super(rawJson);
    }
}
