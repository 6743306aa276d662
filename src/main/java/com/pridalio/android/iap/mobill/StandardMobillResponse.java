/*
 * Response variant that only forwards to MobillResponse, so invalid JSON or a missing header
 * throws JSONException.
 */
package com.pridalio.android.iap.mobill;

import androidx.annotation.NonNull;

import org.json.JSONException;

class StandardMobillResponse extends MobillResponse {
    StandardMobillResponse(@NonNull String rawJson) throws JSONException {
        super(rawJson);
    }
}
