/*
 * Sends one HttpRequest over HttpURLConnection and returns its status code, status text and body
 * as an HttpResponse, opening and closing a connection for each call.
 */
package com.pridalio.android.http;

import androidx.annotation.NonNull;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Blocking HTTP client of the SDK. Call it off the main thread.
 */
public final class HttpClient {

    /**
     * The same value serves as both connect timeout and read timeout, in milliseconds.
     */
    private static final int TIMEOUT_MS = 10000;

    private HttpClient() {
    }

    /**
     * Any status is returned as a response; only a failed connection or transfer throws.
     */
    @NonNull
    public static HttpResponse execute(@NonNull HttpRequest request) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(request.getUrl()).openConnection();
        try {
            connection.setRequestMethod(request.getMethod());
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            // Request properties must be set before getOutputStream or getResponseCode opens the
            // connection, which is why the headers come first.
            for (Map.Entry<String, String> header : request.getHeaders().entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            String body = request.getBody();
            if (body != null) {
                // setDoOutput must come before getOutputStream; without a body, no output is
                // enabled and nothing is written.
                connection.setDoOutput(true);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            int code = connection.getResponseCode();
            // For 4xx and 5xx the body is in the error stream. getErrorStream may return null, and
            // then the response body is null.
            InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
            // Any status, such as 404 or 500, comes back as a response, and the caller checks
            // isSuccessful().
            return new HttpResponse(code, connection.getResponseMessage(), in == null ? null : read(in));
        } finally {
            // disconnect() runs on success and on exceptions, so the connection is released either
            // way.
            connection.disconnect();
        }
    }

    private static String read(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            // The body is decoded as UTF-8 whatever charset the server declared.
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            // The stream is closed even when a read fails.
            in.close();
        }
    }
}
