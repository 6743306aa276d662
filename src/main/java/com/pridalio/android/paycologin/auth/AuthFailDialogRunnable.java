/*
 * Shows a non-cancelable, localized dialog reporting a failed simple-ID authentication. Its
 * confirm button runs AuthFailConfirmListener, and OnetimeCodeRequestListener posts this runnable
 * to the UI thread.
 */
package com.pridalio.android.paycologin.auth;

import android.app.Activity;

import com.pridalio.android.paycoid.R;
import com.pridalio.android.paycoid.util.ActivityUtils;
import com.pridalio.android.paycoid.util.AuthLocaleUtils;
import com.pridalio.android.paycoid.widget.PaycoIdAlertDialogBuilder;

class AuthFailDialogRunnable implements Runnable {
	final OnetimeCodeRequestListener listener;

	AuthFailDialogRunnable(OnetimeCodeRequestListener listener) {
		this.listener = listener;
	}

	@Override
	public void run() {
		Activity activity = listener.owner.getActivity();
		// When the activity is gone or finishing, no dialog is shown. The account is then left in
		// place, because the confirm path never runs.
		if (!ActivityUtils.activityNullOrFinishing(activity)) {
			new PaycoIdAlertDialogBuilder(activity)
							.setMessage(AuthLocaleUtils.getStringLocaleLang(activity, listener.owner.langType, R.string.com_pridalio_android_paycoid_simple_id_auth_fail_msg))
							.setCancelable(false)
							.setPositiveButton(AuthLocaleUtils.getStringLocaleLang(activity, listener.owner.langType, R.string.com_pridalio_android_paycoid_confirm),
									new AuthFailConfirmListener(this))
							.create().show();
		}
	}
}
