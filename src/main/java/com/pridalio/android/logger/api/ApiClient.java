/*
 * Posts one ApiRequest's JSON body to its URL through HttpClient and turns the reply into an
 * ApiResponse. Each failure maps to its own LoggingException code. The single shared instance
 * holds no state; the only outside switch it reads is LoggerApiConfig's debug flag, which writes
 * the request and the reply to Logcat.
 */
package com.pridalio.android.logger.api;

import android.util.Log;

import androidx.annotation.NonNull;

import com.pridalio.android.http.HttpClient;
import com.pridalio.android.http.HttpRequest;
import com.pridalio.android.http.HttpResponse;

import org.json.JSONException;

import java.io.IOException;

/**
 * Sends log batches to the collector.
 */
public final class ApiClient {

    private static final String TAG = "LoggerApiClient";
    private static final ApiClient INSTANCE = new ApiClient();

    private ApiClient() {
    }

    public static ApiClient getInstance() {
        return INSTANCE;
    }

    /**
     * @throws LoggingException code 1 when no answer came, 2 for an HTTP error status, 3 for an
     *                          answer that cannot be read
     */
    @NonNull
    public ApiResponse send(@NonNull ApiRequest request) throws LoggingException {
        if (LoggerApiConfig.isDebugMode()) {
            Log.d(TAG, "POST " + request.getUrl() + "\n" + request.getBody());
        }
        HttpResponse response;
        try {
            response = HttpClient.execute(HttpRequest.newBuilder()
                    .setUrl(request.getUrl().toString())
                    .setMethod("POST")
                    .setHeader("Content-Type", "application/json; charset=utf-8")
                    .setBody(request.getBody())
                    .build());
        } catch (IOException e) {
            // The IOException is kept as the cause, so the original transport error stays
            // reachable.
            throw new LoggingException(LoggingException.NETWORK_ERROR, "Failed to send logs: " + e, e);
        }
        if (LoggerApiConfig.isDebugMode()) {
            Log.d(TAG, "Response " + response.getCode() + "\n" + response.getBody());
        }
        // A status that HttpResponse does not count as successful fails here, before any parsing,
        // so an error page is never read as JSON.
        if (!response.isSuccessful()) {
            throw new LoggingException(LoggingException.HTTP_ERROR, "HTTP " + response.getCode() + " " + response.getMessage());
        }
        try {
            // A missing body becomes "". The JSONObject constructor rejects that, so an empty
            // reply ends as INVALID_RESPONSE rather than a NullPointerException.
            return new ApiResponse(response.getBody() == null ? "" : response.getBody());
        } catch (JSONException e) {
            throw new LoggingException(LoggingException.INVALID_RESPONSE, "Invalid response: " + e.getMessage(), e);
        }
    }
}
