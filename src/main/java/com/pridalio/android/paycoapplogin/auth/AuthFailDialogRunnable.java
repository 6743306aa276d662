/*
 * Shows the auth-failure alert after a one-time code request is rejected. It is posted to the UI
 * thread by SetOnetimeCodeListener and reads the fragment and language through that listener. The
 * alert cannot be cancelled, and its OK button hands control to AuthFailOkClickListener.
 */
package com.pridalio.android.paycoapplogin.auth;

import android.app.Activity;

import com.pridalio.android.paycoid.R;
import com.pridalio.android.paycoid.util.ActivityUtils;
import com.pridalio.android.paycoid.util.AuthLocaleUtils;
import com.pridalio.android.paycoid.widget.PaycoIdAlertDialogBuilder;

class AuthFailDialogRunnable implements Runnable {
    final SetOnetimeCodeListener listener;

    AuthFailDialogRunnable(SetOnetimeCodeListener listener) {
        this.listener = listener;
    }

    public void run() {
        Activity activity = this.listener.fragment.getActivity();
        // If the activity is gone, no alert appears, so the failed account is not removed in this
        // pass.
        if (!ActivityUtils.activityNullOrFinishing(activity)) {
            new PaycoIdAlertDialogBuilder(activity).setMessage(AuthLocaleUtils.getStringLocaleLang(activity, this.listener.langType, R.string.com_pridalio_android_paycoid_simple_id_auth_fail_msg)).setCancelable(false).setPositiveButton(AuthLocaleUtils.getStringLocaleLang(activity, this.listener.langType, R.string.com_pridalio_android_paycoid_confirm), new AuthFailOkClickListener(this)).create().show();
        }
    }
}
