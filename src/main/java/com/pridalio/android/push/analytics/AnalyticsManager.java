package com.pridalio.android.push.analytics;

import android.content.Context;

import androidx.annotation.NonNull;

import com.pridalio.android.push.PushLog;
import com.pridalio.android.push.analytics.transfer.AnalyticsTransfer;
import com.pridalio.android.push.message.ToastPushMessage;

import java.io.IOException;

/**
 * Manager class that creates and sends AnalyticsEvent.
 */
public class AnalyticsManager {
    private static final String TAG = "a";

    /**
     * Creates a {@link AnalyticsEvent} instance.
     *
     * @param context   Context.
     * @param eventType the analytics event type
     * @param message   the toast push message
     * @return the created {@link AnalyticsEvent} instance.
     */
    @NonNull
    public static AnalyticsEvent create(@NonNull Context context,
                                        @NonNull String eventType,
                                        @NonNull ToastPushMessage message) {
        // No validation happens here; invalid events are filtered in send.
        return new AnalyticsEvent.Builder(context, eventType).fromMessage(message).build();
    }

    /**
     * Initialize analytics transfer.
     *
     * @param context   Context.
     */
    public static void initTransfer(@NonNull Context context) {
        try {
            // The first call creates the singleton, opens the file queue and starts the worker
            // when online. An IOException is only logged, so a later send tries to create it
            // again.
            AnalyticsTransfer.getInstance(context);
        } catch (IOException e) {
            PushLog.error(TAG, "Failed to create transfer", e);
        }
    }

    /**
     * Send analytics event.
     * @param context   Context.
     * @param event     AnalyticsEvent.
     */
    public static void send(@NonNull Context context, @NonNull AnalyticsEvent event) {
        // Invalid events return before AnalyticsTransfer.getInstance, so no queue is created for
        // them.
        if(!event.isValid()) {
            return;
        }

        try {
            AnalyticsTransfer.getInstance(context).enqueue(event);
        } catch (IOException e) {
            PushLog.error(TAG, "Failed to create transfer", e);
        }
    }
}
