/*
 * Opens the app after the base steps. It runs the shared cancel, close-dialogs and listener steps,
 * then starts the package's launch intent.
 */
package com.pridalio.android.push.notification.action;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;

public class OpenAppAction extends NotificationActionHandler {

    @Override
    public void handle(@NonNull Context context, @NonNull NotificationActionIntent intent) {
        super.handle(context, intent);

        Intent launchIntent = context
                .getPackageManager()
                .getLaunchIntentForPackage(context.getPackageName());
        context.startActivity(launchIntent);
    }
}
