/*
 * Builds the receipt upload URL by appending fixed path segments and the app key to the zone's
 * base URL, then passes the result through UrlEncoder.
 */
package com.pridalio.android.push.analytics.transfer;

import android.net.Uri;

import androidx.annotation.NonNull;

import com.pridalio.android.ServiceZone;
import com.pridalio.android.push.analytics.queue.UrlEncoder;

public class ReceiptUrlBuilder {
    static String buildUrl(@NonNull String appKey, @NonNull ServiceZone serviceZone) {
        // The receipt collector lives under the zone's base address.
        Uri.Builder builder = Uri.parse(serviceZone.getBaseUrl()).buildUpon()
                .appendPath("push")
                .appendPath("v2.0")
                .appendPath("appkeys")
                .appendPath(appKey)
                .appendPath("message-delivery-receipts");

        // For a base B and key K this gives B/push/v2.0/appkeys/K/message-delivery-receipts before
        // UrlEncoder runs.
        return UrlEncoder.encode(builder.build().toString());
    }
}
