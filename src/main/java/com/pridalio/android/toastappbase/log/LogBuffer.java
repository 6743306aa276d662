/*
 * Keeps recent log lines as one newline-separated text for crash reports. appendLog cuts each line
 * to a per-line limit, then trims the oldest characters so the total stays within a second limit.
 */
package com.pridalio.android.toastappbase.log;

import android.text.TextUtils;

class LogBuffer {

    private final StringBuilder buffer = new StringBuilder();

    /**
     * The result, newline included, is at most singleLogMaxSize characters: with a limit of 1000,
     * a 1500-character message keeps 999 characters plus the newline. The limit must be at least
     * 1.
     */
    private String truncateLine(String message, int singleLogMaxSize) {
        if (message.length() >= singleLogMaxSize) {
            return message.substring(0, singleLogMaxSize - 1) + "\n";
        }
        return message + "\n";
    }

    public String getLog() {
        return buffer.toString();
    }

    /**
     * Limits arrive with each call, so a size change takes effect from the next append.
     */
    public synchronized void appendLog(String message, int singleLogMaxSize, int totalLogsMaxSize) {
        if (TextUtils.isEmpty(message)) {
            return;
        }
        String line = truncateLine(message, singleLogMaxSize);
        buffer.append(line);
        // Drop the oldest characters once the buffer exceeds its total size.
        if (buffer.length() > totalLogsMaxSize) {
            final int lengthToBeDeleted = buffer.length() - totalLogsMaxSize;
            // Trimming counts characters, not lines, so the oldest remaining line can start
            // mid-text: 10400 characters against a 10000 limit drops the first 400.
            buffer.delete(0, lengthToBeDeleted);
        }
    }
}
