/*
 * Static helpers that turn an HttpResponse into one line of error text, turn strings into org.json
 * values, and pretty-print JSON without throwing.
 */
package com.pridalio.android.push.util;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pridalio.android.http.HttpResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ResponseFormatter {

    private ResponseFormatter() {
    }

    /** For example "code[500] message[Internal Server Error] body[...]". */
    @NonNull
    public static String formatError(@NonNull HttpResponse response) {
        return "code[" + response.getCode() + "] message[" + response.getMessage() + "] body[" + response.getBody() + "]";
    }

    /**
     * A JSON object or array text becomes that JSON value; other text stays a string.
     */
    @Nullable
    public static Object toJsonObject(@Nullable String value) throws JSONException {
        if (value == null) {
            // A null string becomes JSONObject.NULL, which org.json keeps as an explicit null when
            // it is put into an object.
            return JSONObject.NULL;
        }
        String trimmed = value.trim();
        // Only the first non-blank character decides. " [1] " becomes a JSONArray, malformed text
        // such as "{x" throws JSONException, and "42" comes back as the untrimmed original string.
        if (trimmed.startsWith("{")) {
            return new JSONObject(trimmed);
        } else if (trimmed.startsWith("[")) {
            return new JSONArray(trimmed);
        }
        return value;
    }

    @NonNull
    public static String toPrettyString(@NonNull JSONObject json) {
        try {
            return json.toString(2);
        } catch (JSONException e) {
            return json.toString();
        }
    }
}
