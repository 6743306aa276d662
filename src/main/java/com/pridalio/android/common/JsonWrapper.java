/*
 * Builds a JSONObject from a map, recursively turning nested maps into objects, collections into
 * arrays and null into JSON null, or wraps an existing object. toLogString gives an indented copy
 * with long token values shortened, leaving the wrapped object unchanged.
 */
package com.pridalio.android.common;

import androidx.annotation.NonNull;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

/**
 * Wraps a JSON object. Maps and collections nested in a map become JSON objects and arrays.
 */
public class JsonWrapper {

    private final JSONObject jsonObject;

    public JsonWrapper(@NonNull JSONObject jsonObject) {
        // The object is kept by reference, so later changes to it show through this wrapper.
        this.jsonObject = jsonObject;
    }

    public JsonWrapper(@NonNull Map<String, Object> map) {
        this.jsonObject = toJson(map);
    }

    @NonNull
    public JSONObject getJsonObject() {
        return jsonObject;
    }

    /**
     * JSON text for logs: values of keys that contain "token" show only their first 8 characters.
     */
    @NonNull
    public String toLogString() {
        try {
            // Re-parsing the text gives an independent copy, so masking never alters the wrapped
            // object.
            JSONObject copy = new JSONObject(jsonObject.toString());
            Iterator<String> keys = copy.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                Object value = copy.opt(key);
                // Only top-level keys are checked, case-insensitively; e.g. "pushToken":
                // "abcdef123456" becomes "abcdef12...", while a value of 8 or fewer characters or
                // a non-string stays whole.
                if (key.toLowerCase().contains("token") && value instanceof String && ((String) value).length() > 8) {
                    copy.put(key, ((String) value).substring(0, 8) + "...");
                }
            }
            return copy.toString(2);
        } catch (JSONException e) {
            return jsonObject.toString();
        }
    }

    @Override
    public String toString() {
        return jsonObject.toString();
    }

    private static JSONObject toJson(Map<?, ?> map) {
        JSONObject json = new JSONObject();
        for (Map.Entry<?, ?> entry : map.entrySet()) {
            try {
                // Keys go through String.valueOf, so a null key becomes "null" and a later key
                // with the same text replaces an earlier one.
                json.put(String.valueOf(entry.getKey()), wrap(entry.getValue()));
            } catch (JSONException e) {
                // A value JSON cannot hold (NaN, infinity) is left out.
            }
        }
        return json;
    }

    private static Object wrap(Object value) {
        if (value == null) {
            return JSONObject.NULL;
        } else if (value instanceof Map) {
            return toJson((Map<?, ?>) value);
        } else if (value instanceof Collection) {
            JSONArray array = new JSONArray();
            for (Object item : (Collection<?>) value) {
                array.put(wrap(item));
            }
            return array;
        }
        return JSONObject.wrap(value);
    }
}
