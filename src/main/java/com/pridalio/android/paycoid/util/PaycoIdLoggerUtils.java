/*
 * Logs an error message followed by a JSON object's text; a null object logs nothing, and any
 * failure while logging is itself logged.
 */
package com.pridalio.android.paycoid.util;

import com.pridalio.android.paycoid.log.Logger;

import org.json.JSONObject;

public class PaycoIdLoggerUtils {

    public static void printError(String TAG, JSONObject jsonObject, String errorString) {

        try {
            if (jsonObject != null)
                Logger.e(TAG, errorString + jsonObject.toString());

        } catch (Exception e) {
            Logger.e(TAG, e.getMessage(), e);
        }

    }
}
