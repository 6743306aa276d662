/*
 * Response variant that adds nothing; parsing and failure rules are exactly those of
 * MobillResponse.
 */
package com.pridalio.android.iap.mobill;

import androidx.annotation.NonNull;

import org.json.JSONException;

class BasicMobillResponse extends MobillResponse {
    BasicMobillResponse(@NonNull String rawJson) throws JSONException {
        super(rawJson);
    }
}
