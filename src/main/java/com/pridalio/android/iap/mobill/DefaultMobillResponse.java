/*
 * Response variant with no behaviour of its own; it hands the raw JSON to MobillResponse.
 */
package com.pridalio.android.iap.mobill;

import androidx.annotation.NonNull;

import org.json.JSONException;

class DefaultMobillResponse extends MobillResponse {
    DefaultMobillResponse(@NonNull String rawJson) throws JSONException {
        super(rawJson);
    }
}
