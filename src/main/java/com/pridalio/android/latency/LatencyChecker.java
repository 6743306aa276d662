/*
 * Times plain GET requests. measureAll starts one background thread per call, which runs measure
 * on each URL in list order and passes every Result to the listener from that thread. measure
 * records the time until the status line arrives and turns any failure into a Result instead of
 * throwing.
 */
package com.pridalio.android.latency;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/**
 * Measures the response time of URLs on a background thread, one URL after another.
 */
public class LatencyChecker {

    private static final int TIMEOUT_MS = 5000;

    private final Context context;
    private final ResultListener listener;

    public LatencyChecker(@NonNull Context context, @NonNull ResultListener listener) {
        // The application context is held rather than the caller's.
        this.context = context.getApplicationContext();
        this.listener = listener;
    }

    /**
     * A null list measures nothing. A URL that cannot be reached gives a result with code -1.
     */
    public void measureAll(@Nullable final List<String> urls) {
        // An empty list also returns here without starting a thread.
        if (urls == null || urls.isEmpty()) {
            return;
        }
        // Each call starts a new thread, so two calls run in parallel and their results can
        // interleave at the listener.
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (String url : urls) {
                    // The listener runs on this background thread, not the main thread, so any UI
                    // work has to be posted from there.
                    listener.onResult(measure(url));
                }
            }
        }, "latency-checker").start();
    }

    @NonNull
    Result measure(@NonNull String url) {
        // The clock starts before the connection is opened, so connecting counts toward the
        // latency.
        long start = System.currentTimeMillis();
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            // getResponseCode sends the request and waits for the status line. It returns -1 when
            // the reply is not valid HTTP, the same code used for failures below.
            int code = connection.getResponseCode();
            return new Result(url, code, System.currentTimeMillis() - start, connection.getResponseMessage());
        } catch (IOException | RuntimeException e) {
            return new Result(url, -1, System.currentTimeMillis() - start, e.toString());
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    public interface ResultListener {
        void onResult(@NonNull Result result);
    }

    public static final class Result {
        private final String url;
        private final int code;
        private final long latency;
        private final String message;

        Result(String url, int code, long latency, String message) {
            this.url = url;
            this.code = code;
            this.latency = latency;
            this.message = message;
        }

        public String getUrl() {
            return url;
        }

        /** HTTP status, or -1 when no response came. */
        public int getCode() {
            return code;
        }

        /** Milliseconds from the request to the response status. */
        public long getLatency() {
            return latency;
        }

        public String getMessage() {
            return message;
        }
    }
}
