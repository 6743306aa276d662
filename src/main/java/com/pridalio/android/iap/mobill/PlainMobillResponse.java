/*
 * Response variant adding no members; construction fails exactly when MobillResponse parsing
 * fails.
 */
package com.pridalio.android.iap.mobill;

import androidx.annotation.NonNull;

import org.json.JSONException;

class PlainMobillResponse extends MobillResponse {
    PlainMobillResponse(@NonNull String rawJson) throws JSONException {
        super(rawJson);
    }
}
