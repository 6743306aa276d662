/*
 * Shows and hides one shared, non-cancelable loading dialog held in static fields. isRequested
 * guards showProcessingDialog, so only one dialog is created until hideProcessingDialog clears the
 * flag. Showing is moved onto the UI thread, while hiding runs on the caller's thread.
 */
package com.pridalio.android.paycoid.util;

import android.app.Activity;
import android.app.ProgressDialog;

import com.pridalio.android.paycoid.LangType;
import com.pridalio.android.paycoid.R;
import com.pridalio.android.paycoid.log.Logger;

public class ProgressDialogHelper {

    private static final String TAG = ProgressDialogHelper.class.getSimpleName();

    private static ProgressDialog mProgressDialog = null;
    private static boolean isRequested = false;

    public static void hideProcessingDialog() {
        // The flag is cleared even when no dialog is showing, so the next show call can create a
        // dialog.
        isRequested = false;
        try {
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
                mProgressDialog = null;
            }
        } catch (Exception e) {
            Logger.e(TAG, e.getMessage(), e);
        }
    }

    public static void showProcessingDialog(final Activity activity, final LangType langType) {

        UiThreadHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                try {
                    // An activity without a window cannot host a dialog, so nothing is shown.
                    if (activity == null || activity.getWindow() == null || isRequested) {
                        return;
                    }

                    mProgressDialog = new ProgressDialog(activity);
                    mProgressDialog.setMessage(AuthLocaleUtils.getStringLocaleLang(activity, langType, R.string.com_pridalio_android_paycoid_loading_msg));
                    mProgressDialog.setIndeterminate(false);
                    mProgressDialog.setCancelable(false);
                    mProgressDialog.show();
                    isRequested = true;

                } catch (Exception e) {
                    // Resetting the flag here lets a later call retry after a failed show.
                    isRequested = false;
                    Logger.e(TAG, e.getMessage(), e);
                }
            }
        });

    }
}
