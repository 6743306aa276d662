/*
 * Sends SDK HTTP requests through one shared OkHttp client. execute runs executeSync on a cached
 * thread pool, so the listener is called off the caller's thread. executeSync blocks and can be
 * called straight from a thread that is already in the background, as MemberProfileTask does. Both
 * methods return every reply as an ApiResult of the status code and the parsed JSON body.
 */
package com.pridalio.android.paycoid.http;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pridalio.android.paycoid.auth.PaycoIdConstants;
import com.pridalio.android.paycoid.http.api.result.ApiResult;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs the SDK's HTTP requests on a worker thread. GET sends the parameters in the query, POST as
 * a form. Any answer whose body is a JSON object (or empty) goes to onSuccess whatever its status,
 * since the gateway reports errors such as an expired token in the body; a transport failure or a
 * body that is not JSON goes to onFailure. The listener runs on the worker thread.
 */
public class HttpExecutor {
    /**
     * Connect and read waits each stop after 30 seconds, and a timeout then comes back as an
     * IOException through onFailure.
     */
    private static final int TIMEOUT_SECONDS = 30;
    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .connectTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
            .readTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
            .build();
    /**
     * The pool makes threads as needed and reuses idle ones, so requests run side by side with no
     * queue limit.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    public interface OnResponseListener<T> {
        void onSuccess(@NonNull ApiResult<T> result);

        void onFailure(@NonNull Exception exception);
    }

    public static void execute(final int method, @NonNull final String url, @Nullable final Map<String, String> headers,
                               @Nullable final Map<String, String> params,
                               @NonNull final OnResponseListener<JSONObject> listener) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                ApiResult<JSONObject> result;
                try {
                    result = executeSync(method, url, headers, params);
                } catch (Exception e) {
                    listener.onFailure(e);
                    return;
                }
                listener.onSuccess(result);
            }
        });
    }

    @NonNull
    public static ApiResult<JSONObject> executeSync(int method, @NonNull String url, @Nullable Map<String, String> headers,
                                                    @Nullable Map<String, String> params) throws IOException, JSONException {
        Request.Builder builder = new Request.Builder();
        // Only METHOD_POST sends a form. Any other method value is sent as a GET.
        if (method == PaycoIdConstants.METHOD_POST) {
            FormBody.Builder form = new FormBody.Builder();
            if (params != null) {
                for (Map.Entry<String, String> param : params.entrySet()) {
                    // Null values are left out of the form, while the GET branch passes them to
                    // addQueryParameter as they are.
                    if (param.getValue() != null) {
                        form.add(param.getKey(), param.getValue());
                    }
                }
            }
            builder.url(url).post(form.build());
        } else {
            HttpUrl httpUrl = HttpUrl.parse(url);
            if (httpUrl == null) {
                // The POST branch passes the raw string to the builder, which throws on a bad URL.
                // Only the GET branch reports a bad URL as an IOException.
                throw new IOException("Invalid URL: " + url);
            }
            HttpUrl.Builder urlBuilder = httpUrl.newBuilder();
            if (params != null) {
                for (Map.Entry<String, String> param : params.entrySet()) {
                    urlBuilder.addQueryParameter(param.getKey(), param.getValue());
                }
            }
            builder.url(urlBuilder.build()).get();
        }
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                // header() replaces any earlier value with the same name, so each name is sent
                // once.
                builder.header(header.getKey(), header.getValue());
            }
        }

        // try-with-resources closes the response and its body on every path, a JSON parse failure
        // included.
        try (Response response = CLIENT.newCall(builder.build()).execute()) {
            String body = response.body() == null ? "" : response.body().string();
            // An empty or all-whitespace body gives null data rather than an error. Any other body
            // that is not a JSON object throws JSONException.
            JSONObject data = body.trim().isEmpty() ? null : new JSONObject(body);
            return new ApiResult<>(response.code(), data);
        }
    }
}
