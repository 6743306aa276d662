package com.pridalio.android.paycoid.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;

import com.pridalio.android.paycoid.LangType;
import com.pridalio.android.paycoid.R;
import com.pridalio.android.paycoid.log.Logger;
import com.pridalio.android.paycoid.widget.PaycoIdAlertDialogBuilder;

import java.lang.ref.WeakReference;

public class NetworkStateUtils {

	private static final String TAG = NetworkStateUtils.class.getSimpleName();

	/**
	 * One process-wide flag, so at most one network dialog is open at a time. The confirm
	 * button clears it, as does a later call once the host is gone. It is only touched on the UI
	 * thread, which line 201 enforces.
	 */
	static boolean shown = false;

	private static WeakReference<Context> shownHost;

	private static boolean isHostGone() {
		Context host = shownHost != null ? shownHost.get() : null;
		if (!(host instanceof Activity)) {
			return host == null;
		}
		Activity activity = (Activity) host;
		return activity.isFinishing() || activity.isDestroyed();
	}

	/**
	 * No active network gives false. Any exception is also logged and reported as false.
	 */
	public static boolean isDataConnected(Context context) {
		boolean isConnected = false;
		try {
			ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

			isConnected = connMgr.getActiveNetworkInfo() != null &&
					connMgr.getActiveNetworkInfo().isConnected();

		} catch (Exception e) {
			Logger.e(TAG, e.getMessage(), e);
		}

		return isConnected;
	}

	public static void showMsgNetworkAvailable(final Context context, final LangType langType) {
		Validate.runningOnUiThread("This method must be called from UI Thread.");

		if (shown && isHostGone()) {
			shown = false;
		}

		if (shown || context == null) {
			return;
		}

		// A finishing Activity cannot host a new dialog window, so nothing is shown and the flag
		// stays clear.
		if (context instanceof Activity && ((Activity) context).isFinishing()) {
			return;
		}

		// Set before the dialog is built, so a second call made while it is open returns early.
		shown = true;
		shownHost = new WeakReference<Context>(context);

		PaycoIdAlertDialogBuilder paycoIdAlertDialogBuilder = new PaycoIdAlertDialogBuilder(context);
		// The dialog is not cancelable, so the button is the only way to close it. That keeps the
		// button's reset of shown on the only exit path.
		paycoIdAlertDialogBuilder
				.setMessage(AuthLocaleUtils.getStringLocaleLang(context, langType, R.string.com_pridalio_android_paycoid_network_state_not_available))
				.setCancelable(false)
				.setPositiveButton(AuthLocaleUtils.getStringLocaleLang(context, langType, R.string.com_pridalio_android_paycoid_confirm),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								shown = false;
								if (context instanceof Activity && ((Activity) context).isFinishing()) {
									return;
								}
							}
						});
		paycoIdAlertDialogBuilder.show();
	}

}
