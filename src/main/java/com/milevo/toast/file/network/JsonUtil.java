/*
 * Wraps one shared Gson instance that converts between JSON text or org.json objects and model
 * classes; the org.json variants go through toString() and the text-based methods.
 */
package com.milevo.toast.file.network;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class JsonUtil {

    // transient(128), static(8) 필드 제외
    private static final Gson gson = new GsonBuilder()
            .excludeFieldsWithModifiers(128, 8)
            .create();

    public static <T> T fromJson(String json, Class<T> classOfT) {
        Type type = TypeToken.get(classOfT).getType();
        return gson.fromJson(json, type);
    }

    public static <T> T fromJsonObject(JSONObject jsonObject, Class<T> classOfT) {
        return fromJson(jsonObject.toString(), classOfT);
    }

    /**
     * Returns null both for null input and for any parse failure, so a null result does not tell
     * the caller which one happened.
     */
    public static <T> T fromJsonSafe(String json, Class<T> classOfT) {
        if (json == null) {
            return null;
        }

        try {
            return fromJson(json, classOfT);
        } catch (Exception e) {
            return null;
        }
    }

    public static <T extends List<E>, E> T fromJsonList(String json, Class<E> classOfE) {
        // The parameterized List<E> type tells Gson the element class; with a bare List.class,
        // elements would come back as Gson's generic maps. The result is then cast to T unchecked.
        Type type = TypeToken.getParameterized(List.class, classOfE).getType();
        return gson.fromJson(json, type);
    }

    public static <T extends List<E>, E> T fromJsonArray(JSONArray jsonArray, Class<E> classOfE) {
        return fromJsonList(jsonArray.toString(), classOfE);
    }

    public static String toJson(Object object) {
        return gson.toJson(object);
    }
}
