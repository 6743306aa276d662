/*
 * Single-method callback that gets a lookup's result and, when one was found, the registration.
 */
package com.pridalio.android.push;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/** Result of a registration lookup on the push server. */
public interface RegistrationCallback {
    void onResult(@NonNull PushResult result, @Nullable PushNotification notification);
}
