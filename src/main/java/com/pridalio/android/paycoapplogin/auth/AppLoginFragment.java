/*
 * Runs a two-step app login from UI callbacks. requestUserTokenInfos shows a progress dialog and
 * fetches the user's tokens with a fresh auth state. If the returned state matches and an access
 * token is present, requestOnetimeCode sends that token with the app token, service provider code
 * and fgs, and a successful response leads to registerSimpleAccount, which stores the display id
 * and access token as a simple account. Every outcome ends in showLoginResult, which either opens
 * the confirm dialog or shows a failure message and finishes the activity; a network failure while
 * offline shows a connectivity message instead.
 */
package com.pridalio.android.paycoapplogin.auth;

import android.app.Activity;
import android.app.DialogFragment;
import android.os.Bundle;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.pridalio.android.paycoapplogin.model.auth.AppLoginResponse;
import com.pridalio.android.paycoid.LangType;
import com.pridalio.android.paycoid.R;
import com.pridalio.android.paycoid.account.AccountHelper;
import com.pridalio.android.paycoid.api.AuthApi;
import com.pridalio.android.paycoid.api.MemberApi;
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

import java.io.IOException;

import org.json.JSONObject;

/**
 * Class declaration for app login fragment.
 *
 */
public class AppLoginFragment extends BaseFragment {

    /**
     * Tag name for logs
     */
    private static final String TAG = AppLoginFragment.class.getSimpleName();

    /**
     * Last step of the chain: whether the account could be added decides between the confirm
     * dialog and the failure message.
     */
    private void registerSimpleAccount(String accessToken, String displayId, final LangType langType, final String mode) {
        boolean result;
        try {
            result = AccountHelper.addSimpleAccount(displayId, accessToken);
        } catch (SecurityException e) {
            Activity activity = getActivity();
            if (!ActivityUtils.activityNullOrFinishing(activity)) {
                Logger.e(TAG, AuthLocaleUtils.getStringLocaleLang(activity, langType, R.string.com_pridalio_android_paycoid_auth_login_fail_security_msg), e);
                if (PaycoIdConfig.isDebugEnable()) {
                    PaycoIdToast.makeText(activity, AuthLocaleUtils.getStringLocaleLang(activity, langType, R.string.com_pridalio_android_paycoid_auth_login_fail_security_msg), Toast.LENGTH_LONG).show();
                }
            }
            // Rethrown here, it reaches the catch in requestOnetimeCode's onSuccess, which logs it
            // and shows the failure result.
            throw e;
        }

        if (result) {
            showLoginResult(true, langType, mode);
        } else {
            showLoginResult(false, langType, mode);
        }
    }

    /**
     * accessToken goes into the one-time code request and, with displayId, on to
     * registerSimpleAccount; the simple client id comes from PaycoIdConfig.
     */
    private void requestOnetimeCode(final String accessToken, final String displayId, String appToken, String serviceProviderCode, String fgs, final LangType langType, final String mode) {
        MemberApi.setOnetimeCodeByToken(appToken, PaycoIdConfig.getSimpleClientId(), accessToken, serviceProviderCode, fgs, new HttpExecutor.OnResponseListener<JSONObject>() {
            @Override
            public void onSuccess(@NonNull ApiResult<JSONObject> result) {
                try {
                    // Any exception while parsing the response or registering the account is
                    // caught below and becomes a failure result.
                    AppLoginResponse appLoginResponse = new AppLoginResponse(result.getData());

                    if (appLoginResponse.isSuccess()) {
                        registerSimpleAccount(accessToken, displayId, langType, mode);
                    } else {
                        PaycoIdLoggerUtils.printError(TAG, result.getData(), "MemberApi.setOnetimeCodeByToken() API call not success:");
                        showLoginResult(false, langType, mode);
                    }
                } catch (Exception e) {
                    Logger.e(TAG, e.getMessage(), e);
                    showLoginResult(false, langType, mode);
                }
            }

            @Override
            public void onFailure(@NonNull Exception e) {
                // Hidden here as well because the offline branch does not go through
                // showLoginResult, which would otherwise hide it.
                ProgressDialogHelper.hideProcessingDialog();
                // Only an IOException while the device has no data connection gets the network
                // message; any other failure, or an IOException while connected, is a login
                // failure.
                if (e instanceof IOException && !isDataConnected()) {
                    showMsgNetworkAvailable(langType);
                } else {
                    Logger.e(TAG, "MemberApi.setOnetimeCodeByToken() API call onFailure():" + e.getLocalizedMessage());
                    showLoginResult(false, langType, mode);
                }
            }
        });
    }

    /**
     * Passes langType and mode to AuthAppLoginConfirmDialog under the keys "langType" and "mode";
     * the dialog is shown only while the activity is alive.
     */
    private void showConfirmDialog(final LangType langType, String mode) {
        DialogFragment dialogFragment = new AuthAppLoginConfirmDialog();
        Bundle args = new Bundle();
        args.putSerializable("langType", langType);
        args.putString("mode", mode);
        dialogFragment.setArguments(args);

        Activity activity = getActivity();
        if (!ActivityUtils.activityNullOrFinishing(activity)) {
            dialogFragment.show(activity.getFragmentManager(),
                    "com_pridalio_android_paycoid_applogin_confirm_dialog");
        }
    }

    public void showLoginResult(final boolean success, final LangType langType, final String mode) {
        // Posted to the UI thread so the HTTP callbacks can call this from any thread; the
        // progress dialog is hidden first on both branches.
        UiThreadHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ProgressDialogHelper.hideProcessingDialog();
                if (success) {
                    showConfirmDialog(langType, mode);
                } else {
                    Activity activity = getActivity();
                    if (!ActivityUtils.activityNullOrFinishing(activity)) {
                        displayMsg(AuthLocaleUtils.getStringLocaleLang(activity, langType, R.string.com_pridalio_android_paycoid_auth_login_fail_msg));
                        // On failure the hosting activity is closed after the message; if it is
                        // already null or finishing, nothing is shown.
                        activity.finish();
                    }
                }
            }
        });
    }

    /**
     * Entry point of the login chain; the progress dialog shown here stays up until
     * showLoginResult, an onFailure branch or onDestroy hides it.
     */
    public void requestUserTokenInfos(final String clientId, final String appToken, final String serviceProviderCode, final String fgs, final LangType langType, final String mode) {
        ProgressDialogHelper.showProcessingDialog(getActivity(), langType);

        // A fresh state for each request; the response must echo it exactly, or the tokens are
        // rejected.
        final String authState = AuthStateUtils.generateAuthState();

        AuthApi.getUserTokenInfos(clientId, authState, true, new HttpExecutor.OnResponseListener<JSONObject>() {
            @Override
            public void onSuccess(@NonNull ApiResult<JSONObject> result) {
                try {
                    JSONObject jsonObject = result.getData();
                    if (jsonObject == null) {
                        PaycoIdLoggerUtils.printError(TAG, result.getData(), "AuthApi.getUserTokenInfos() API call not success:");
                        showLoginResult(false, langType, mode);
                        return;
                    }

                    // org.json's getString throws JSONException when "state" is absent, which the
                    // catch below turns into a failure result.
                    String state = jsonObject.getString("state");

                    // For example, if the request sent state abc and the response holds abd or a
                    // blank string, login fails here before any token is used.
                    if (StringUtils.isBlank(state) || !state.equals(authState)) {
                        PaycoIdLoggerUtils.printError(TAG, result.getData(), "authState does not match.");
                        showLoginResult(false, langType, mode);
                        return;
                    }

                    UserToken userToken = new UserToken(jsonObject);

                    // A blank access token stops the chain even when the state matched.
                    if (StringUtils.isBlank(userToken.getAccessToken())) {
                        PaycoIdLoggerUtils.printError(TAG, result.getData(), "AuthApi.getUserTokenInfos() API call not success:");
                        showLoginResult(false, langType, mode);
                        return;
                    }

                    // appToken, serviceProviderCode and fgs are passed through unchanged from this
                    // method's arguments.
                    requestOnetimeCode(userToken.getAccessToken(), userToken.getDisplayId(), appToken, serviceProviderCode, fgs, langType, mode);
                } catch (Exception e) {
                    Logger.e(TAG, e.getMessage(), e);
                    showLoginResult(false, langType, mode);
                }
            }

            @Override
            public void onFailure(@NonNull Exception e) {
                ProgressDialogHelper.hideProcessingDialog();
                if (e instanceof IOException && !isDataConnected()) {
                    showMsgNetworkAvailable(langType);
                } else {
                    Logger.e(TAG, "AuthApi.getUserTokenInfos() API call onFailure():" + e.getLocalizedMessage());
                    showLoginResult(false, langType, mode);
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Hides the dialog so it does not stay up after the fragment is gone while a request is
        // still pending.
        ProgressDialogHelper.hideProcessingDialog();
    }
}
