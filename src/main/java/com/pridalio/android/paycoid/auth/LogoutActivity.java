/*
 * The activity sets no content view, so the alert dialog is its only UI. The dialog shows the
 * stored id, and its buttons decide the result. Confirming first calls the session's pre-logout
 * listener and then logs out through PaycoIdInstance. Every path finishes the activity with one
 * result code, so the caller always gets an answer.
 */
package com.pridalio.android.paycoid.auth;

import android.content.DialogInterface;
import android.os.Bundle;

import com.pridalio.android.paycoid.LangType;
import com.pridalio.android.paycoid.OnLogoutListener;
import com.pridalio.android.paycoid.OnPreLogoutListener;
import com.pridalio.android.paycoid.PaycoIdError;
import com.pridalio.android.paycoid.PaycoIdManager;
import com.pridalio.android.paycoid.R;
import com.pridalio.android.paycoid.base.BaseActivity;
import com.pridalio.android.paycoid.util.AuthLocaleUtils;
import com.pridalio.android.paycoid.widget.PaycoIdAlertDialogBuilder;

/**
 * The logout dialog of PaycoIdManager.viewLogout: shows the signed-in id and, once confirmed,
 * tells the pre-logout listener and logs out through the ID server. Results: RESULT_CANCELED,
 * VIEW_LOGOUT_SUCCESS or VIEW_LOGOUT_FAIL.
 */
public class LogoutActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Button labels use the configured language instead of the device locale, which is why
        // AuthLocaleUtils is used rather than getString.
        LangType langType = PaycoIdConfig.getLangType();
        new PaycoIdAlertDialogBuilder(this)
                .setMessage(PaycoIdInstance.getInstance().getId())
                .setCancelable(false)
                .setNegativeButton(AuthLocaleUtils.getStringLocaleLang(this, langType, R.string.com_pridalio_android_paycoid_cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                setResult(RESULT_CANCELED);
                                finish();
                            }
                        })
                .setPositiveButton(AuthLocaleUtils.getStringLocaleLang(this, langType, R.string.com_pridalio_android_paycoid_confirm),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                logout();
                            }
                        })
                .create().show();
    }

    private void logout() {
        // This reaches through the session manager to the callback's listener field, which can be
        // null when the app registered none.
        OnPreLogoutListener preLogoutListener =
                PaycoIdManager.getInstance().getSessionManager().sessionStatusCallback.onPreLogoutListener;
        if (preLogoutListener != null) {
            // The listener runs before the server call starts, and the logout goes ahead however
            // the listener behaves.
            preLogoutListener.onPreconditionLogout();
        }
        // Success and failure both finish the activity. They differ only in the result code taken
        // from the AuthCallbackResultCodeOffset values.
        PaycoIdInstance.getInstance().doLogoutByApi(new OnLogoutListener() {
            @Override
            public void onLogout() {
                setResult(AuthCallbackResultCodeOffset.VIEW_LOGOUT_SUCCESS.toResultCode());
                finish();
            }

            @Override
            public void onFail(PaycoIdError error) {
                setResult(AuthCallbackResultCodeOffset.VIEW_LOGOUT_FAIL.toResultCode());
                finish();
            }
        });
    }
}
