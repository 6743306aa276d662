/*
 * Response variant that only forwards the raw JSON, so MobillResponse decides parsing and
 * failures.
 */
package com.pridalio.android.iap.mobill;

import androidx.annotation.NonNull;

import org.json.JSONException;

class GenericMobillResponse extends MobillResponse {
    GenericMobillResponse(@NonNull String rawJson) throws JSONException {
        super(rawJson);
    }
}
