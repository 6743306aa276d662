/*
 * Serves the binder of a PaycoIdAuthenticator, built once in onCreate, to the system's
 * AccountManager whenever it binds to this service.
 */
package com.pridalio.android.paycoid.account;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Binds the system's AccountManager to PaycoIdAuthenticator.
 */
public class PaycoIdAuthenticatorService extends Service {

    private PaycoIdAuthenticator authenticator;

    @Override
    public void onCreate() {
        super.onCreate();
        authenticator = new PaycoIdAuthenticator(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The system runs onCreate before any onBind, so authenticator is always set by the time
        // this line runs.
        return authenticator.getIBinder();
    }
}
