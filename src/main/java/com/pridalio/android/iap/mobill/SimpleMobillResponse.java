/*
 * Response variant with no own state; all parsing and the toString text come from MobillResponse.
 */
package com.pridalio.android.iap.mobill;

import androidx.annotation.NonNull;

import org.json.JSONException;

class SimpleMobillResponse extends MobillResponse {
    SimpleMobillResponse(@NonNull String rawJson) throws JSONException {
        super(rawJson);
    }
}
