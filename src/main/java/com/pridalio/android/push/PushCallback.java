/*
 * Single-method callback carrying a registration's result and, when there is one, the registered
 * push.
 */
package com.pridalio.android.push;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/** Result of a token registration, delivered on the main thread. */
public interface PushCallback {
    void onComplete(@NonNull PushResult result, @Nullable PushNotification push);
}
