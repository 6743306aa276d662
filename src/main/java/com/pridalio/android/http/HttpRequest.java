/*
 * Holds an HTTP call (URL, method, headers, optional body) that Builder assembles and
 * HttpClient.execute reads; none of its fields can change after build().
 */
package com.pridalio.android.http;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pridalio.android.common.Preconditions;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public final class HttpRequest {

    private final String url;
    private final String method;
    private final Map<String, String> headers;
    @Nullable
    private final String body;

    private HttpRequest(@NonNull Builder builder) {
        this.url = builder.url;
        this.method = builder.method;
        // The headers are copied into an unmodifiable LinkedHashMap, so headers set on the builder
        // afterwards do not reach this request, and insertion order is kept.
        this.headers = Collections.unmodifiableMap(new LinkedHashMap<>(builder.headers));
        this.body = builder.body;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    @NonNull
    public String getUrl() {
        return url;
    }

    @NonNull
    public String getMethod() {
        return method;
    }

    @NonNull
    public Map<String, String> getHeaders() {
        return headers;
    }

    @Nullable
    public String getBody() {
        return body;
    }

    public static final class Builder {
        private String url;
        /**
         * The method is GET unless setMethod is called; its value is passed to HttpURLConnection
         * unchecked.
         */
        private String method = "GET";
        private final Map<String, String> headers = new LinkedHashMap<>();
        private String body;

        private Builder() {
        }

        public Builder setUrl(@NonNull String url) {
            this.url = url;
            return this;
        }

        public Builder setMethod(@NonNull String method) {
            this.method = method;
            return this;
        }

        public Builder setHeader(@NonNull String name, @NonNull String value) {
            // A repeated name replaces the earlier value. Names are compared exactly, so "Accept"
            // and "accept" become two entries.
            headers.put(name, value);
            return this;
        }

        /**
         * Null means no body: HttpClient then writes nothing and does not enable output.
         */
        public Builder setBody(@Nullable String body) {
            this.body = body;
            return this;
        }

        public HttpRequest build() {
            // Only the URL is checked here: null or "" fails at this point, while a malformed URL
            // fails later when HttpClient parses it.
            Preconditions.checkNotEmpty(url, "Url cannot be null or empty.");
            return new HttpRequest(this);
        }
    }
}
