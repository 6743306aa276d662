/*
 * Supplies a random UUID as device ID, created on the first request and then kept in
 * PushPreferences.
 */
package com.pridalio.android.push.util;

import android.content.Context;

import androidx.annotation.NonNull;

import com.pridalio.android.common.StringUtil;
import com.pridalio.android.push.preferences.PushPreferences;

import java.util.UUID;

public final class DeviceIdProvider {

    private DeviceIdProvider() {
    }

    /** An ID generated on first use and kept in the push preferences. */
    @NonNull
    public static synchronized String getDeviceId(@NonNull Context context) {
        // The class lock keeps two first calls running at once from storing different IDs.
        PushPreferences preferences = PushPreferences.getInstance(context);
        String did = preferences.getDid();
        // A null or empty stored ID counts as missing and is replaced.
        if (StringUtil.isNullOrEmpty(did)) {
            did = UUID.randomUUID().toString();
            preferences.setDid(did);
        }
        return did;
    }
}
