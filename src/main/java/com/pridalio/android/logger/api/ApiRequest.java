/*
 * Builds the fixed request for one log upload. The builder takes the collector URL, then a
 * LogBatch, and build serializes every log through JsonWrapper into one JSON array string. The
 * request carries only the URL and body; ApiClient adds the method and headers.
 */
package com.pridalio.android.logger.api;

import androidx.annotation.NonNull;

import com.pridalio.android.common.JsonWrapper;
import com.pridalio.android.common.Preconditions;
import com.pridalio.android.logger.LogBatch;
import com.pridalio.android.logger.LogData;

import org.json.JSONArray;

import java.net.URL;

/**
 * A log transfer: the collector URL and the batch as a JSON array of logs.
 */
public final class ApiRequest {

    private final URL url;
    private final String body;

    private ApiRequest(@NonNull URL url, @NonNull String body) {
        this.url = url;
        this.body = body;
    }

    public static Builder forUrl(@NonNull URL url) {
        return new Builder(url);
    }

    @NonNull
    public URL getUrl() {
        return url;
    }

    @NonNull
    public String getBody() {
        return body;
    }

    public static final class Builder {
        private final URL url;
        private LogBatch batch;

        private Builder(@NonNull URL url) {
            this.url = url;
        }

        /**
         * Must be called before build, which fails while the batch is still null.
         */
        public Builder withBatch(@NonNull LogBatch batch) {
            this.batch = batch;
            return this;
        }

        public ApiRequest build() {
            Preconditions.checkNotNull(batch, "Log batch cannot be null.");
            JSONArray logs = new JSONArray();
            // Logs keep their batch order; an empty batch gives the body "[]".
            for (int i = 0; i < batch.size(); i++) {
                LogData log = batch.getLog(i);
                logs.put(new JsonWrapper(log).getJsonObject());
            }
            // The body is a finished string, so later changes to the batch do not alter this
            // request.
            return new ApiRequest(url, logs.toString());
        }
    }
}
