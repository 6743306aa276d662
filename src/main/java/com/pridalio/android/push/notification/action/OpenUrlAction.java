/*
 * Runs the base cancel, close-dialogs and listener steps, then opens the link stored under
 * OPEN_URL_LINK through NotificationUtils.openUrl.
 */
package com.pridalio.android.push.notification.action;

import android.content.Context;

import androidx.annotation.NonNull;

import com.pridalio.android.push.PushLog;
import com.pridalio.android.push.notification.util.NotificationUtils;

public class OpenUrlAction extends NotificationActionHandler {
    private static final String TAG = "f";

    @Override
    public void handle(@NonNull final Context context,
                       @NonNull NotificationActionIntent intent) {
        super.handle(context, intent);

        // The link is null when the intent has no OPEN_URL_LINK extra. A false result from openUrl
        // is only logged at debug level.
        String link = intent.getParameter(NotificationActionIntent.IntentParameter.OPEN_URL_LINK);

        if (!NotificationUtils.openUrl(context, link)) {
            PushLog.debug(TAG, "Failed to open url: " + link);
            return;
        }
    }
}
