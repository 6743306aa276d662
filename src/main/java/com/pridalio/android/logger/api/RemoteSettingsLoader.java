/*
 * Fetches an app key's settings with a blocking GET and unwraps them into RemoteSettings after
 * three checks: the transport, the HTTP status with a body, then the JSON header's own success
 * flag. Transport and status failures become SettingsException. Malformed JSON, or a missing
 * header or result, escapes as JSONException.
 */
package com.pridalio.android.logger.api;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import com.pridalio.android.ServiceZone;
import com.pridalio.android.http.HttpClient;
import com.pridalio.android.http.HttpRequest;
import com.pridalio.android.http.HttpResponse;
import com.pridalio.android.logger.ApiVersion;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

/**
 * Loads the console settings of an app key: {"header": {"isSuccessful", ...}, "result": {...}}.
 */
public final class RemoteSettingsLoader {

    private RemoteSettingsLoader() {
    }

    /**
     * Performs network I/O on the calling thread, so it must not run on the main thread.
     */
    @WorkerThread
    @NonNull
    public static RemoteSettings load(@NonNull ApiVersion version, @NonNull ServiceZone zone, @NonNull String appKey)
            throws SettingsException, JSONException {
        HttpResponse response;
        try {
            response = HttpClient.execute(HttpRequest.newBuilder()
                    .setUrl(UrlBuilder.buildSettingsUrl(version, zone, appKey).toString())
                    .setMethod("GET")
                    .setHeader("Accept", "application/json")
                    .build());
        } catch (IOException e) {
            // A MalformedURLException from buildSettingsUrl is also an IOException, so a bad base
            // URL or app key also lands here.
            throw new SettingsException("Failed to load logger settings", e);
        }
        // A successful status with no body is treated like a failed one.
        if (!response.isSuccessful() || response.getBody() == null) {
            throw new SettingsException("Failed to load logger settings: HTTP " + response.getCode());
        }
        JSONObject json = new JSONObject(response.getBody());
        JSONObject header = json.getJSONObject("header");
        // The server can answer over HTTP with success and still report failure in the header; its
        // resultMessage becomes the exception message.
        if (!header.getBoolean("isSuccessful")) {
            throw new SettingsException("Failed to load logger settings: " + header.optString("resultMessage"));
        }
        return new RemoteSettings(json.getJSONObject("result"));
    }
}
