/*
 * Handles the confirm button of the simple-ID authentication-failure dialog by passing the stored
 * account and row view id to the fragment's doPostActionsByAuthFail.
 */
package com.pridalio.android.paycologin.auth;

import android.content.DialogInterface;

class AuthFailConfirmListener implements DialogInterface.OnClickListener {
	final AuthFailDialogRunnable runnable;

	AuthFailConfirmListener(AuthFailDialogRunnable runnable) {
		this.runnable = runnable;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		runnable.listener.owner.doPostActionsByAuthFail(runnable.listener.account, runnable.listener.viewId);
	}
}
