/*
 * Exchanges an authorization code for a user token, then trades that token for a one-time code and
 * hands the result back to the hosting activity through setResult and finish. requestUserToken
 * shows a progress dialog, sends a freshly generated state, checks the echoed state and access
 * token, and then calls requestOnetimeCode. On success the one-time code, the display id and the
 * client identifiers stored in the intent from createAuthIntent are returned, after first adding a
 * simple account on the UI thread when that is possible. Most failures end in doPostActions with
 * the caller's error code, while an IOException raised while offline only shows a network message.
 */
package com.pridalio.android.paycologin.auth;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.pridalio.android.paycoid.LangType;
import com.pridalio.android.paycoid.R;
import com.pridalio.android.paycoid.account.AccountHelper;
import com.pridalio.android.paycoid.api.AuthApi;
import com.pridalio.android.paycoid.api.MemberApi;
import com.pridalio.android.paycoid.auth.AuthCallbackResultCodeOffset;
import com.pridalio.android.paycoid.auth.PaycoIdConfig;
import com.pridalio.android.paycoid.base.BaseFragment;
import com.pridalio.android.paycoid.http.HttpExecutor;
import com.pridalio.android.paycoid.http.api.result.ApiResult;
import com.pridalio.android.paycoid.log.Logger;
import com.pridalio.android.paycoid.model.auth.UserToken;
import com.pridalio.android.paycoid.util.ActivityUtils;
import com.pridalio.android.paycoid.util.AuthLocaleUtils;
import com.pridalio.android.paycoid.util.AuthStateUtils;
import com.pridalio.android.paycoid.util.PaycoIdLoggerUtils;
import com.pridalio.android.paycoid.util.ProgressDialogHelper;
import com.pridalio.android.paycoid.util.StringUtils;
import com.pridalio.android.paycoid.util.UiThreadHelper;
import com.pridalio.android.paycoid.widget.PaycoIdToast;
import com.pridalio.android.paycoapplogin.model.auth.AppLoginResponse;

import java.io.IOException;

import org.json.JSONObject;

public class OneTimeCodeAuthFragment extends BaseFragment {
    private static final String logTag = OneTimeCodeAuthFragment.class.getSimpleName();


    @Override
    public void onDestroy() {
        super.onDestroy();

        // Dismisses the dialog opened by requestUserToken so it does not stay on screen when the
        // fragment is destroyed while a request is still running.
        ProgressDialogHelper.hideProcessingDialog();
    }

    /**
     * Stores the five client identifiers under fixed keys, and finishWithOnetimeCode reads them
     * back by the same names, so a renamed key must change in both places.
     */
    protected Intent createAuthIntent(String serviceProviderCode, String clientId, String clientPackageName, String appName,
                                      String paycoLoginSdkVersion) {
        Intent intent = new Intent();
        intent.putExtra("serviceProviderCode", serviceProviderCode);
        intent.putExtra("clientId", clientId);
        intent.putExtra("clientPackageName", clientPackageName);
        intent.putExtra("appName", appName);
        intent.putExtra("paycoLoginSdkVersion", paycoLoginSdkVersion);
        return intent;
    }

    /**
     * Starts the request chain: authCode is exchanged here, while ticket and authIntent are only
     * carried through to requestOnetimeCode. Each failure in either step finishes the activity
     * with resultCodeError.
     */
    protected void requestUserToken(final String authCode, final String ticket, final Intent authIntent,
                                 final int resultCodeError, final int resultCodeSuccess, final LangType langType) {
        ProgressDialogHelper.showProcessingDialog(getActivity(), langType);
        // A new state is made for each call and kept in this closure, so the response can be
        // matched against the exact request that produced it.
        final String authState = AuthStateUtils.generateAuthState();
        AuthApi.getUserTokenInfos(authCode, authState, true, new HttpExecutor.OnResponseListener<JSONObject>() {

            @Override
            public void onSuccess(@NonNull ApiResult<JSONObject> apiResult) {
                try {
                    JSONObject successJson = apiResult.getData();
                    if (successJson == null) {
                        PaycoIdLoggerUtils.printError(logTag, apiResult.getData(), "AuthApi.getUserTokenInfos() API call not success:");
                        doPostActions(resultCodeError);
                        return;
                    }
                    // The response must carry back the same state that was sent
                    String respAuthState = successJson.getString("state");
                    // A blank state is rejected as well as a different one, so a response that
                    // omits the echo cannot pass the check.
                    if (StringUtils.isBlank(respAuthState) || !respAuthState.equals(authState)) {
                        PaycoIdLoggerUtils.printError(logTag, apiResult.getData(), "AuthState does not match.");
                        doPostActions(resultCodeError);
                        return;
                    }
                    UserToken userToken = new UserToken(successJson);
                    if (StringUtils.isBlank(userToken.getAccessToken())) {
                        PaycoIdLoggerUtils.printError(logTag, apiResult.getData(), "AuthApi.getUserTokenInfos() API call not success:");
                        doPostActions(resultCodeError);
                        return;
                    }
                    // The display id from the token becomes the id returned to the caller, and the
                    // access token is used to authorize the one-time code request.
                    requestOnetimeCode(userToken.getDisplayId(), userToken.getAccessToken(), ticket, authIntent, resultCodeError, resultCodeSuccess, langType);
                } catch (Exception e) {
                    Logger.e(logTag, e.getMessage(), e);
                    doPostActions(resultCodeError);
                }
            }

            @Override
            public void onFailure(@NonNull Exception e) {
                ProgressDialogHelper.hideProcessingDialog();
                // Only an IOException that happens while there is no data connection shows the
                // network message. No result is set and finish is not called in this branch, while
                // every other failure finishes with the error code.
                if (e instanceof IOException && !isDataConnected()) {
                    showMsgNetworkAvailable(langType);
                } else {
                    Logger.e(logTag, "AuthApi.getUserTokenInfos() API call onFailure():" + e.getLocalizedMessage());
                    doPostActions(resultCodeError);
                }
            }
        });
    }

    /**
     * Hides the dialog before the null check, so it is dismissed even when the fragment is no
     * longer attached. In that case no result is set because there is no activity to receive it.
     */
    protected void doPostActions(int resultCode) {
        ProgressDialogHelper.hideProcessingDialog();

        final Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        activity.setResult(resultCode);
        activity.finish();
    }

    /**
     * The result code comes from ONETIME_SUCCESS, converted with the SDK version carried in
     * authIntent, so the caller's resultCodeSuccess does not decide it.
     */
    protected void finishWithOnetimeCode(String onetimeCode, String id, Intent authIntent) {
        ProgressDialogHelper.hideProcessingDialog();

        Intent returnData = new Intent();
        returnData.putExtra("onetimeCode", onetimeCode);
        returnData.putExtra("id", id);
        returnData.putExtra("serviceProviderCode", authIntent.getStringExtra("serviceProviderCode"));
        returnData.putExtra("clientId", authIntent.getStringExtra("clientId"));
        returnData.putExtra("clientPackageName", authIntent.getStringExtra("clientPackageName"));
        returnData.putExtra("appName", authIntent.getStringExtra("appName"));
        returnData.putExtra("paycoLoginSdkVersion", authIntent.getStringExtra("paycoLoginSdkVersion"));

        final Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        activity.setResult(AuthCallbackResultCodeOffset.ONETIME_SUCCESS.toResultCode(authIntent.getStringExtra("paycoLoginSdkVersion")), returnData);
        activity.finish();
    }

    /**
     * Adds the account on the UI thread. A true result finishes with the one-time code and a false
     * result finishes with the error code.
     */
    private void addSimpleAccountOnUiThread(final String id, final String accessToken, final AppLoginResponse onetimeCode,
                                            final Intent authIntent, final int resultCodeError, final int resultCodeSuccess, final LangType langType) {
        UiThreadHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                boolean isAddSuccess;
                try {
                    isAddSuccess = AccountHelper.addSimpleAccount(id, accessToken);
                } catch (SecurityException se) {
                    Activity activity = getActivity();
                    if (!ActivityUtils.activityNullOrFinishing(activity)) {
                        Logger.e(logTag, AuthLocaleUtils.getStringLocaleLang(activity, langType, R.string.com_pridalio_android_paycoid_auth_login_fail_security_msg), se);
                        if (PaycoIdConfig.isDebugEnable()) {
                            int errMsgRes = R.string.com_pridalio_android_paycoid_auth_login_fail_security_msg;
                            PaycoIdToast.makeText(activity, AuthLocaleUtils.getStringLocaleLang(activity, langType, errMsgRes), Toast.LENGTH_LONG).show();
                        }
                    }
                    throw se;
                }
                if (isAddSuccess) {
                    finishWithOnetimeCode(onetimeCode.getOnetimeCode(), id, authIntent);
                } else {
                    doPostActions(resultCodeError);
                }
            }
        });
    }

    /**
     * Uses the simple service provider code and client id from PaycoIdConfig, not the values
     * stored in authIntent, which are only copied into the final result.
     */
    private void requestOnetimeCode(final String id, final String accessToken, String ticket, final Intent authIntent,
                                    final int resultCodeError, final int resultCodeSuccess, final LangType langType) {
        MemberApi.getOnetimeCodeByToken(PaycoIdConfig.getSimpleServiceProviderCode(),
                PaycoIdConfig.getSimpleClientId(), accessToken,
                ticket, new HttpExecutor.OnResponseListener<JSONObject>() {

            @Override
            public void onSuccess(@NonNull ApiResult<JSONObject> apiResult) {
                try {
                    AppLoginResponse onetimeCode = new AppLoginResponse(apiResult.getData());
                    // Requires both the success flag and a non-blank code, so a successful
                    // response without a code is still treated as an error.
                    if (onetimeCode.isSuccess() && StringUtils.isNotBlank(onetimeCode.getOnetimeCode())) {
                        // When a simple account cannot be added, the one-time code is returned
                        // straight away without storing any account.
                        if (AccountHelper.isPossibleAddSimpleAccount()) {
                            addSimpleAccountOnUiThread(id, accessToken, onetimeCode, authIntent, resultCodeError, resultCodeSuccess, langType);
                        } else {
                            finishWithOnetimeCode(onetimeCode.getOnetimeCode(), id, authIntent);
                        }
                    } else {
                        PaycoIdLoggerUtils.printError(logTag, apiResult.getData(), "MemberApi.getOnetimeCodeByToken() API call not success:");
                        doPostActions(resultCodeError);
                    }
                } catch (Exception e) {
                    Logger.e(logTag, e.getMessage(), e);
                    doPostActions(resultCodeError);
                }
            }

            @Override
            public void onFailure(@NonNull Exception e) {
                // Same handling as the token step: the dialog is hidden first, and only an offline
                // IOException skips finishing the activity.
                ProgressDialogHelper.hideProcessingDialog();
                if (e instanceof IOException && !isDataConnected()) {
                    showMsgNetworkAvailable(langType);
                } else {
                    Logger.e(logTag, "MemberApi.getOnetimeCodeByToken() API call onFailure():" + e.getLocalizedMessage());
                    doPostActions(resultCodeError);
                }
            }
        });
    }
}
