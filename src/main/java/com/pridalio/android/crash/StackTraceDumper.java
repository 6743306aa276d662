/*
 * Builds the bytes of a Java crash dump from the facts SystemInfoCollector gathers and the
 * throwable's stack trace.
 */
package com.pridalio.android.crash;

import android.util.Log;

import androidx.annotation.NonNull;

import java.nio.charset.StandardCharsets;
import java.util.Map;

/** Dumps a throwable as UTF-8 text: the system facts, a blank line, then the stack trace. */
public class StackTraceDumper implements CrashDumper {

    private final SystemInfoCollector collector;

    public StackTraceDumper(@NonNull SystemInfoCollector collector) {
        this.collector = collector;
    }

    @NonNull
    @Override
    public byte[] dump(@NonNull Throwable error) {
        StringBuilder sb = new StringBuilder();
        // Writes one "Key: value" line per fact, in the collector's map order.
        for (Map.Entry<String, String> entry : collector.collect().entrySet()) {
            sb.append(entry.getKey()).append(": ").append(entry.getValue()).append('\n');
        }
        // The extra newline leaves a blank line between facts and trace. getStackTraceString
        // returns an empty string when the throwable or any cause is an UnknownHostException,
        // leaving only the facts.
        sb.append('\n').append(Log.getStackTraceString(error));
        return sb.toString().getBytes(StandardCharsets.UTF_8);
    }
}
