/*
 * Fires a single GET to the AID URL naming this app's package and returns at once. HttpExecutor
 * answers through the listener, whose two callbacks only log, so callers never learn the outcome.
 */
package com.pridalio.android.paycoid.util;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.pridalio.android.paycoid.auth.PaycoIdConstants;
import com.pridalio.android.paycoid.env.UrlManager;
import com.pridalio.android.paycoid.http.HttpExecutor;
import com.pridalio.android.paycoid.http.api.result.ApiResult;
import com.pridalio.android.paycoid.log.Logger;

import org.json.JSONObject;

/**
 * Reports a completed sign-in to the ID server's AID log. The outcome only gets logged.
 */
public class AidUtils {
    private static final String TAG = AidUtils.class.getSimpleName();

    public static void sendLogAid(@NonNull Activity activity) {
        // The query is built by plain concatenation: AID_TOAST_BID_PARAM follows AID_SID with no
        // separator added here, and the package name is not URL-encoded.
        String url = UrlManager.getAidUrl() + "?sid=" + PaycoIdConstants.AID_SID + PaycoIdConstants.AID_TOAST_BID_PARAM
                + "&app=" + activity.getPackageName();
        // No body and no headers are sent (both null); the response is typed as JSONObject, but
        // only its status code is read.
        HttpExecutor.execute(PaycoIdConstants.METHOD_GET, url, null, null, new HttpExecutor.OnResponseListener<JSONObject>() {
            @Override
            public void onSuccess(@NonNull ApiResult<JSONObject> result) {
                Logger.d(TAG, "AID log sent: " + result.getStatusCode());
            }

            @Override
            public void onFailure(@NonNull Exception exception) {
                Logger.e(TAG, "AID log failed: " + exception.getMessage());
            }
        });
    }
}
