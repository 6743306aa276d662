/*
 * Single-method callback that gets the provider's result and the token, when one was obtained.
 */
package com.pridalio.android.push;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/** Result of a token request to the push provider. */
public interface TokenCallback {
    void onComplete(@NonNull PushResult result, @Nullable String token);
}
