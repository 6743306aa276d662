/*
 * Posts one AnalyticsEvent as JSON to the receipt URL for its app key and service zone, and tells
 * the queue worker whether to keep the event. send returns false only when the HTTP response is
 * not successful, which leaves the event at the head of the queue for another try. A missing key
 * or zone, an I/O error or an unparsable response all return true, so the worker removes the
 * event. Failures go both to PushLog and to PushLogger, with the URL, the request and any response
 * body.
 */
package com.pridalio.android.push.analytics.transfer;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.pridalio.android.ServiceZone;
import com.pridalio.android.http.HttpClient;
import com.pridalio.android.http.HttpRequest;
import com.pridalio.android.http.HttpResponse;
import com.pridalio.android.push.PushLog;
import com.pridalio.android.push.analytics.AnalyticsEvent;
import com.pridalio.android.push.m.PushLogger;
import com.pridalio.android.push.util.ResponseFormatter;

import java.io.IOException;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

class EventUploader {
    private static final String TAG = "a";

    @NonNull
    private final Context context;

    @NonNull
    private final AnalyticsEvent event;

    EventUploader(@NonNull Context context, @NonNull AnalyticsEvent event) {
        this.context = context;
        this.event = event;
    }

    private void reportFailure(@NonNull String message, @NonNull String url, @NonNull String request, @Nullable String response) {
        PushLogger.logRequestFailure(this.context, "ANALYTICS", message, url, request, response, null);
    }

    /**
     * JSONException from parsing the response propagates to send, which treats it as done.
     */
    private boolean sendInternal(@NonNull String url, @NonNull String request) throws JSONException, IOException {
        HttpResponse response = HttpClient.execute(HttpRequest.newBuilder()
                .setHeader("Content-Type", "application/json")
                .setMethod("POST")
                .setUrl(url)
                .setBody(request)
                .build());

        if (response.isSuccessful()) {
            String body = response.getBody();

            // The body must hold a header object with resultCode, resultMessage and isSuccessful;
            // a missing field throws JSONException.
            JSONObject jsonHeader = new JSONObject(body).getJSONObject("header");
            int resultCode = jsonHeader.getInt("resultCode");
            String resultMessage = jsonHeader.getString("resultMessage");
            boolean isSuccessful = jsonHeader.getBoolean("isSuccessful");

            if (!isSuccessful) {
                String errorMessage = String.format(Locale.getDefault(),
                        "Failed to send analytics data because of server error : code[%d] message[%s]", resultCode, resultMessage);

                reportFailure(errorMessage, url, request, body);

                PushLog.warn(TAG, errorMessage);
            }

            // A server-side failure is only reported; the event is not retried
            return true;
        } else {
            String errorMessage = String.format(Locale.getDefault(), "Failed to send analytics data because of http error : %s",
                    ResponseFormatter.formatError(response));

            reportFailure(errorMessage, url, request, null);

            PushLog.warn(TAG, errorMessage);
        }

        return false;
    }

    /**
     * Send analytics data to push server.
     * Return value {@code false} indicates that the transfer queue must be retried.
     *
     * @return {@code false} when the HTTP request failed, {@code true} otherwise.
     */
    @WorkerThread
    boolean send() {
        // An event without a zone or key cannot be addressed, so true lets the worker remove it
        // instead of retrying it.
        if ((event.getServiceZone() == null) || (event.getAppKey() == null)) {
            return true;
        }

        try {
            // The zone string written by AnalyticsEvent is turned back into the enum to get its
            // base URL.
            ServiceZone serviceZone = ServiceZone.fromValue(event.getServiceZone());

            String url = ReceiptUrlBuilder.buildUrl(event.getAppKey(), serviceZone);
            String request = event.toRequestBody();

            return sendInternal(url, request);
        } catch (IOException e) {
            PushLog.error(TAG, "Failed to send analytics data", e);

            return true;
        } catch (JSONException e) {
            PushLog.error(TAG, "Failed to parse server response from push analytics", e);

            return true;
        }
    }
}
