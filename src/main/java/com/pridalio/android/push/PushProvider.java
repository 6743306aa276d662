/*
 * Base of the push services that supply device tokens. A subclass keeps the context it was built
 * with, hands out each token through TokenCallback, and names its push type.
 */
package com.pridalio.android.push;

import android.content.Context;

import androidx.annotation.NonNull;

/** A push service that hands out device tokens (FCM, ...). */
public abstract class PushProvider {

    @NonNull
    protected final Context context;

    protected PushProvider(@NonNull Context context) {
        this.context = context;
    }

    public abstract void requestToken(@NonNull Context context, @NonNull TokenCallback callback);

    public abstract String getPushType();
}
