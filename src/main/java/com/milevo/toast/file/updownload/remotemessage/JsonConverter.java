/*
 * Wraps a single shared Gson instance. Passing an explicit Type lets generic types such as lists
 * keep their element type, and the caller's assignment chooses fromJson's result type.
 */
package com.milevo.toast.file.updownload.remotemessage;

import com.google.gson.Gson;

import java.lang.reflect.Type;

/**
 * Gson conversion of remote message headers and payloads by their declared type.
 */
public final class JsonConverter {
    private static final Gson gson = new Gson();

    private JsonConverter() {
    }

    public static String toJson(Object src, Type type) {
        return gson.toJson(src, type);
    }

    public static <T> T fromJson(String json, Type type) {
        return gson.fromJson(json, type);
    }
}
