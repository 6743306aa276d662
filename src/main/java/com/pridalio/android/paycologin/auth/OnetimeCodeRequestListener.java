/*
 * Receives the result of the one-time-code request started from a simple-login row and routes it
 * back to SimpleLoginFragment. A gateway authentication failure leads to the failure dialog. A
 * successful response with a non-blank code ends login through finishWithOnetimeCode. Every other
 * outcome, including parsing exceptions, calls doPostActions with the stored failure result code.
 * The account and view id serve the auth-fail path, while the account name and intent serve the
 * success path.
 */
package com.pridalio.android.paycologin.auth;

import android.accounts.Account;
import android.content.Intent;

import androidx.annotation.NonNull;

import com.pridalio.android.paycoid.http.HttpExecutor;
import com.pridalio.android.paycoid.http.api.result.ApiResult;
import com.pridalio.android.paycoid.log.Logger;
import com.pridalio.android.paycoid.util.PaycoIdLoggerUtils;
import com.pridalio.android.paycoid.util.PaycoIdUtils;
import com.pridalio.android.paycoid.util.ProgressDialogHelper;
import com.pridalio.android.paycoid.util.StringUtils;
import com.pridalio.android.paycoid.util.UiThreadHelper;
import com.pridalio.android.paycoapplogin.model.auth.AppLoginResponse;

import java.io.IOException;

import org.json.JSONObject;

class OnetimeCodeRequestListener implements HttpExecutor.OnResponseListener<JSONObject> {
	final SimpleLoginFragment owner;
	final Account account;
	final int viewId;
	final String accountName;
	final Intent intent;
	final int failResultCode;
	
	OnetimeCodeRequestListener(SimpleLoginFragment owner, Account account, int viewId, String accountName, Intent intent, int failResultCode) {
		this.owner = owner;
		this.account = account;
		this.viewId = viewId;
		this.accountName = accountName;
		this.intent = intent;
		this.failResultCode = failResultCode;
	}

	@Override
	public void onFailure(@NonNull Exception exception) {
		ProgressDialogHelper.hideProcessingDialog();
		// An I/O error while there is no data connection only shows the network message, and the
		// screen stays as it is. Any other error ends with the failure result.
		if (exception instanceof IOException && !owner.isDataConnected()) {
			owner.showMsgNetworkAvailable(owner.langType);
		} else {
			Logger.e(SimpleLoginFragment.TAG, "MemberApi.getOnetimeCodeByToken() API call onFailure():" + exception.getLocalizedMessage());
			owner.doPostActions(failResultCode);
		}
	}

	@Override
	public void onSuccess(@NonNull ApiResult<JSONObject> response) {
		try {
			// The gateway auth-fail check is made before the body is read as a login response.
			// That case therefore reaches the dialog and the account-removal path instead of
			// doPostActions.
			if (PaycoIdUtils.getApiGwResponse(response.getData()).isAuthFail()) {
				ProgressDialogHelper.hideProcessingDialog();
				UiThreadHelper.runOnUiThread(new AuthFailDialogRunnable(this));
			} else {
				AppLoginResponse onetimeCode = new AppLoginResponse(response.getData());
				// Both the success flag and a non-blank code are required, so a successful
				// response with an empty code still counts as a failure.
				if (onetimeCode.isSuccess() && StringUtils.isNotBlank(onetimeCode.getOnetimeCode())) {
					owner.finishWithOnetimeCode(onetimeCode.getOnetimeCode(), accountName, intent);
				} else {
					PaycoIdLoggerUtils.printError(SimpleLoginFragment.TAG, response.getData(), "MemberApi.getOnetimeCodeByToken() API call not success:");
					owner.doPostActions(failResultCode);
				}
			}
		} catch (Exception e) {
			Logger.e(SimpleLoginFragment.TAG, e.getMessage(), e);
			owner.doPostActions(failResultCode);
		}
	}
}
