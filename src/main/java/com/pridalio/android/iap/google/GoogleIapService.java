/*
 * Abstract type for an in-app purchase service, obtained through a package-private factory that
 * takes ServiceOptions.
 */
package com.pridalio.android.iap.google;

import androidx.annotation.NonNull;

import com.pridalio.android.service.ServiceOptions;

public abstract class GoogleIapService {

    static GoogleIapService newService(@NonNull ServiceOptions options) {
        throw null;
    }
}
