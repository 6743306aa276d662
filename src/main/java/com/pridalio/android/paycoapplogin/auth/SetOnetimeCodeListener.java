/*
 * Handles the reply to a one-time code request for a tapped account. It keeps the fragment,
 * account, row id and language so that later steps can reach them. On failure it hides the
 * progress dialog, then shows either a network message or a failed login. On success it checks for
 * an auth failure first, then for an AppLoginResponse success, and reports the login result
 * through the fragment.
 */
package com.pridalio.android.paycoapplogin.auth;

import android.accounts.Account;

import androidx.annotation.NonNull;

import com.pridalio.android.paycoapplogin.model.auth.AppLoginResponse;
import com.pridalio.android.paycoid.LangType;
import com.pridalio.android.paycoid.http.HttpExecutor;
import com.pridalio.android.paycoid.http.api.result.ApiResult;
import com.pridalio.android.paycoid.log.Logger;
import com.pridalio.android.paycoid.util.PaycoIdLoggerUtils;
import com.pridalio.android.paycoid.util.PaycoIdUtils;
import com.pridalio.android.paycoid.util.ProgressDialogHelper;
import com.pridalio.android.paycoid.util.UiThreadHelper;

import java.io.IOException;

import org.json.JSONObject;

class SetOnetimeCodeListener implements HttpExecutor.OnResponseListener<JSONObject> {
    final AuthAppLoginSimpleFragment fragment;
    final Account account;
    final int id;
    final LangType langType;

    SetOnetimeCodeListener(AuthAppLoginSimpleFragment fragment, LangType langType, Account account, int id) {
        this.fragment = fragment;
        this.langType = langType;
        this.account = account;
        this.id = id;
    }

    /**
     * An IOException while no data connection exists shows the network message. Any other failure,
     * or an IOException while connected, is logged and shown as a failed login using the
     * fragment's current mode.
     */
    public void onFailure(@NonNull Exception e) {
        ProgressDialogHelper.hideProcessingDialog();
        if (!(e instanceof IOException) || this.fragment.isDataConnected()) {
            Logger.e(AuthAppLoginSimpleFragment.LOG_TAG, "MemberApi.setOnetimeCodeByToken() API call onFailure():" + e.getLocalizedMessage());
            this.fragment.showLoginResult(false, this.langType, this.fragment.mode);
            return;
        }
        this.fragment.showMsgNetworkAvailable(this.langType);
    }

    public void onSuccess(@NonNull ApiResult<JSONObject> apiResult) {
        try {
            // The auth-fail check runs before the success check, so such a reply always leads to
            // the alert that removes the account. The alert is posted through UiThreadHelper
            // because it builds views.
            if (PaycoIdUtils.getApiGwResponse(apiResult.getData()).isAuthFail()) {
                ProgressDialogHelper.hideProcessingDialog();
                UiThreadHelper.runOnUiThread(new AuthFailDialogRunnable(this));
                return;
            } else if (new AppLoginResponse(apiResult.getData()).isSuccess()) {
                this.fragment.showLoginResult(true, this.langType, this.fragment.mode);
                return;
            } else {
                PaycoIdLoggerUtils.printError(AuthAppLoginSimpleFragment.LOG_TAG, apiResult.getData(), "MemberApi.setOnetimeCodeByToken() API call not success:");
                this.fragment.showLoginResult(false, this.langType, this.fragment.mode);
                return;
            }
        } catch (Exception e) {
            Logger.e(AuthAppLoginSimpleFragment.LOG_TAG, e.getMessage(), e);
            this.fragment.showLoginResult(false, this.langType, this.fragment.mode);
            return;
        }
    }
}
