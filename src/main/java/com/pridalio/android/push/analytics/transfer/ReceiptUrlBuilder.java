package com.pridalio.android.push.analytics.transfer;

import android.net.Uri;

import androidx.annotation.NonNull;

import com.pridalio.android.ServiceZone;
import com.pridalio.android.push.analytics.queue.UrlEncoder;

public class ReceiptUrlBuilder {
    static String buildUrl(@NonNull String appKey, @NonNull ServiceZone serviceZone) {
        String authority;

        // Only ALPHA and BETA have their own hosts; every other zone uses the production host.
        if (serviceZone == ServiceZone.ALPHA) {
            authority = "alpha-collector.push-service.example";
        } else if (serviceZone == ServiceZone.BETA) {
            authority = "beta-collector.push-service.example";
        } else {
            authority = "collector.push-service.example";
        }

        Uri.Builder builder = new Uri.Builder()
                .scheme("https")
                .authority(authority)
                .appendPath("push")
                .appendPath("v2.0")
                .appendPath("appkeys")
                .appendPath(appKey)
                .appendPath("message-delivery-receipts");

        return UrlEncoder.encode(builder.build().toString());
    }
}
