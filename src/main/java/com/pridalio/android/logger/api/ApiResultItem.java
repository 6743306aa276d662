/*
 * Wraps one entry of the collector's resultList and reads its fields from the JSON only when
 * asked. It falls back to false, 0 or "" when a key is missing or holds another type.
 */
package com.pridalio.android.logger.api;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONObject;

/**
 * The collector's result for one log: {"isSuccess", "errorCode", "errorMessage", "transactionID"}.
 */
public final class ApiResultItem {

    private final JSONObject json;

    ApiResultItem(@NonNull JSONObject json) {
        this.json = json;
    }

    public boolean isSuccess() {
        return json.optBoolean("isSuccess", false);
    }

    public int getCode() {
        return json.optInt("errorCode", 0);
    }

    public String getMessage() {
        return json.optString("errorMessage", "");
    }

    @Nullable
    public String getValue(@NonNull String name) {
        Object value = json.opt(name);
        // An absent key and JSON null both give null; any other value gives its text form, so 42
        // becomes "42".
        return value == null || value == JSONObject.NULL ? null : String.valueOf(value);
    }
}
