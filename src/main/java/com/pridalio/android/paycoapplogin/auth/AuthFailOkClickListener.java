/*
 * Handles OK on the auth-failure alert. It takes the fragment, account and row id from the
 * listener behind the runnable and calls doPostActionsByAuthFail, which removes that account.
 */
package com.pridalio.android.paycoapplogin.auth;

import android.content.DialogInterface;

class AuthFailOkClickListener implements DialogInterface.OnClickListener {
    final AuthFailDialogRunnable runnable;

    AuthFailOkClickListener(AuthFailDialogRunnable runnable) {
        this.runnable = runnable;
    }

    public void onClick(DialogInterface dialog, int which) {
        SetOnetimeCodeListener setOneTimeCodeListener = this.runnable.listener;
        setOneTimeCodeListener.fragment.doPostActionsByAuthFail(setOneTimeCodeListener.account, setOneTimeCodeListener.id);
    }
}
