/*
 * Drives the login, join, ID lookup, password lookup and logout flows by storing the caller's
 * listener and opening the matching screen through PaycoIdNavigator. The host activity must
 * forward its onActivityResult here; that method matches the request code to the flow and calls
 * the stored listener. The calling activity and the configuration live in static fields shared by
 * every instance, while login state and tokens are read from the PaycoIdInstance singleton. API
 * logouts and profile requests hand their listener straight to other code and never pass through
 * onActivityResult.
 */
package com.pridalio.android.paycoid.auth;

import android.app.Activity;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pridalio.android.paycoid.OnLoginListener;
import com.pridalio.android.paycoid.OnLogoutListener;
import com.pridalio.android.paycoid.OnMemberProfileListener;
import com.pridalio.android.paycoid.OnPreLogoutListener;
import com.pridalio.android.paycoid.OnViewLogoutListener;
import com.pridalio.android.paycoid.PaycoIdError;
import com.pridalio.android.paycoid.PaycoIdExtraInfo;
import com.pridalio.android.paycoid.PaycoIdExtraResult;
import com.pridalio.android.paycoid.PaycoIdManagerConfiguration;
import com.pridalio.android.paycoid.R;
import com.pridalio.android.paycoid.account.AccountHelper;
import com.pridalio.android.paycoid.api.task.MemberProfileTask;
import com.pridalio.android.paycoid.env.UrlManager;
import com.pridalio.android.paycoid.log.Logger;
import com.pridalio.android.paycoid.util.AuthLocaleUtils;
import com.pridalio.android.paycoid.util.JsonUtils;

public class SessionManager {
    private static final String TAG = "SessionManager";

    /**
     * Holds one listener per flow kind; onActivityResult reads these fields directly, so a flow's
     * listener must be stored before its screen returns a result. Starting a new flow of the same
     * kind overwrites the earlier listener, so only the latest caller is notified.
     */
    public class SessionStatusCallback {
        OnLoginListener onLoginListener = null;
        OnLogoutListener onLogoutListener = null;
        OnPreLogoutListener onPreLogoutListener = null;
        OnViewLogoutListener onViewLogoutListener = null;

        public void resetOnLoginListener() {
            onLoginListener = null;
        }

        public void resetOnLogoutListener() {
            onLogoutListener = null;
        }

        public void resetOnPreLogoutListener() {
            onPreLogoutListener = null;
        }

        public void resetOnViewLogoutListener() {
            onViewLogoutListener = null;
        }

    }

    public SessionStatusCallback sessionStatusCallback = new SessionManager.SessionStatusCallback();

    private static PaycoIdManagerConfiguration paycoIdManagerConfiguration;

    /**
     * Set only by login and cleared by clean() after each login or join result, so flows started
     * by join, findId or findPassword never set it.
     */
    private static Activity callingActivity;

    private void clean() {
        callingActivity = null;
    }

    /**
     * The message is the string resource resolved for the language type held in PaycoIdConfig.
     */
    private PaycoIdError makePaycoIdError(Activity activity, int stringId) {
        return new PaycoIdError(AuthLocaleUtils.getStringLocaleLang(activity, PaycoIdConfig.getLangType(), stringId));
    }

    /**
     * Ends a login or join flow. On success it copies the extra info, access token, expiry and
     * refresh token from PaycoIdInstance into a result passed to onLogin. On failure it clears the
     * stored extra info and passes errorResId to onFail as a localized message. Both paths then
     * release the calling activity.
     */
    private void doPostActions(boolean isForceLoginSuccess, Activity activity, int errorResId) {
        if (isForceLoginSuccess) {
            PaycoIdExtraResult pei = new PaycoIdExtraResult();
            // The stored extra info is a JSON string, turned into a hashtable for the caller.
            pei.setExtraInfo(JsonUtils.makeHashtableByJsonStr(PaycoIdInstance.getInstance().getExtraInfo()));
            pei.setAccessToken(PaycoIdInstance.getInstance().getAccessToken());
            pei.setExpiresIn(PaycoIdInstance.getInstance().getExpiresIn());
            pei.setRefreshToken(PaycoIdInstance.getInstance().getRefreshToken());
            sessionStatusCallback.onLoginListener.onLogin(pei);
        } else {
            PaycoIdInstance.getInstance().setExtraInfo(""); // extraInfo 초기화
            sessionStatusCallback.onLoginListener.onFail(makePaycoIdError(activity, errorResId));
        }
        clean();
    }

    private void doPostActionsByCancel() {
        sessionStatusCallback.onLoginListener.onCancel();
        clean();
    }

    public static Activity getCallingActivity() {
        return callingActivity;
    }

    /**
     * Only logs. The early return just skips the activity check, and callers still store the
     * listener and navigate afterwards.
     */
    private void initCheckParams(Activity activity, OnLoginListener onLoginListener) {
        if (onLoginListener == null) {
            Logger.e(TAG, "OnLoginListener can't be null.");
            return;
        }
        if (activity == null) {
            Logger.e(TAG, "You must initialize the PaycoIdManager instance with you current Activity");
        }
    }

    public void findId(Activity activity, PaycoIdExtraInfo extraInfo, OnLoginListener onLoginListener) {
        initCheckParams(activity, onLoginListener);
        sessionStatusCallback.onLoginListener = onLoginListener;
        PaycoIdNavigator.goWebViewFindId(activity, extraInfo);
    }

    public void findPassword(Activity activity, PaycoIdExtraInfo extraInfo, OnLoginListener onLoginListener) {
        initCheckParams(activity, onLoginListener);
        sessionStatusCallback.onLoginListener = onLoginListener;
        PaycoIdNavigator.goWebViewFindPassword(activity, extraInfo);
    }

    /**
     * Access Token을 반환한다.
     *
     * @return Access Token
     */
    public String getAccessToken() {
        // Returns an empty string rather than null when no user is logged in, so callers must test
        // for emptiness.
        if (!PaycoIdInstance.getInstance().isLogin()) {
            return "";
        }

        return PaycoIdInstance.getInstance().getAccessToken();
    }

    /**
     * 현재 로그인한 유저의 id를 반환한다.
     *
     * @return 유저의 id
     */
    public String getLoginId() {
        if (!PaycoIdInstance.getInstance().isLogin()) {
            return "";
        }

        return PaycoIdInstance.getInstance().getId();
    }

    /**
     * Access Token을 사용하여 member info를 가져온다.
     *
     * @param accessToken Access token
     * @param clientId    client Id
     * @param listener    {@link OnMemberProfileListener}를 구현한 객체
     */
    public void getMemberProfile(@NonNull String accessToken, @Nullable String clientId,
                                 @NonNull OnMemberProfileListener listener) {
        // The request goes to the API gateway base URL from UrlManager. The listener is not stored
        // in sessionStatusCallback, so this result never passes through onActivityResult.
        new MemberProfileTask(accessToken, clientId, listener).execute(UrlManager.getApiGatewayBaseUrl());
    }

    public void join(Activity activity, PaycoIdExtraInfo extraInfo, OnLoginListener onLoginListener) {
        initCheckParams(activity, onLoginListener);
        sessionStatusCallback.onLoginListener = onLoginListener;
        PaycoIdNavigator.goWebViewJoin(activity, extraInfo);
    }

    public void login(Activity activity, PaycoIdExtraInfo extraInfo, OnLoginListener onLoginListener) {
        // Saved before the parameter checks, so it is set even when those checks log an error.
        callingActivity = activity;
        initCheckParams(activity, onLoginListener);
        sessionStatusCallback.onLoginListener = onLoginListener;
        // Opens the simple-login screen when AccountHelper reports existing simple accounts,
        // otherwise the web login page.
        if (AccountHelper.isExistSimpleAccounts()) {
            PaycoIdNavigator.goSimpleLogin(activity, extraInfo);
        } else {
            PaycoIdNavigator.goWebViewLogin(activity, extraInfo);
        }
    }

    public void logout(OnLogoutListener onLogoutListener) {
        if (onLogoutListener == null) {
            Logger.e(TAG, "OnLogoutListener can't be null");
            return;
        }

        // The listener goes to PaycoIdInstance and is not kept in sessionStatusCallback.
        PaycoIdInstance.getInstance().doLogoutByApi(onLogoutListener);
    }

    public void logoutByEasy(OnLogoutListener onLogoutListener) {
        if (onLogoutListener == null) {
            Logger.e(TAG, "OnLogoutListener can't be null");
            return;
        }

        PaycoIdInstance.getInstance().doLogoutByEasy(onLogoutListener);
    }

    /**
     * Example: requestCode LOGIN with resultCode LOGIN_FAIL calls doPostActions(false, ...) with
     * the login failure message, which clears the extra info, calls onFail and releases the
     * calling activity. Request or result codes that match no branch are ignored.
     */
    public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        try {
            Logger.i(TAG, "SessionManager onActivityResult():requestCode=" + requestCode + "|resultCode="
                    + resultCode);

            // LOGIN and JOIN results share one branch; only the failure message differs.
            if (requestCode == AuthCallbackRequestCodeOffset.LOGIN.toRequestCode()
                    || requestCode == AuthCallbackRequestCodeOffset.JOIN.toRequestCode()) {
                if (resultCode == Activity.RESULT_CANCELED) {
                    doPostActionsByCancel();
                } else if (resultCode == Activity.RESULT_OK) {
                    // The third argument is read only on the failure path, so its value has no
                    // effect here.
                    doPostActions(true, activity, Activity.RESULT_OK);
                } else if (resultCode == AuthCallbackResultCodeOffset.LOGIN_FAIL.toResultCode()) {
                    doPostActions(false, activity, R.string.com_pridalio_android_paycoid_auth_login_fail_msg);
                } else if (resultCode == AuthCallbackResultCodeOffset.JOIN_FAIL.toResultCode()) {
                    doPostActions(false, activity, R.string.com_pridalio_android_paycoid_auth_join_fail_msg);
                }
            } else if (requestCode == AuthCallbackRequestCodeOffset.VIEW_LOGOUT.toRequestCode()) {
                if (resultCode == Activity.RESULT_CANCELED) {
                    sessionStatusCallback.onViewLogoutListener.onCancel();
                } else if (resultCode == AuthCallbackResultCodeOffset.VIEW_LOGOUT_SUCCESS.toResultCode()) {
                    sessionStatusCallback.onViewLogoutListener.onLogout();
                } else if (resultCode == AuthCallbackResultCodeOffset.VIEW_LOGOUT_FAIL.toResultCode()) {
                    sessionStatusCallback.onViewLogoutListener.onFail(makePaycoIdError(activity,
                            R.string.com_pridalio_android_paycoid_auth_logout_fail_msg));
                }
            }
        } catch (Exception e) {
            // Any exception thrown while dispatching, including one from a listener, is logged and
            // swallowed. The method returns true for every request code, handled or not.
            Logger.e(TAG, "SessionManager onActivityResult() error:" + e.getMessage(), e);
        }
        return true;
    }

    public void setPaycoIdManagerConfiguration(PaycoIdManagerConfiguration configuration) {
        // Stored in a static field, so a configuration set through any instance applies to all of
        // them.
        paycoIdManagerConfiguration = configuration;
    }

    public void viewLogout(Activity activity, OnViewLogoutListener onViewLogoutListener,
                           OnPreLogoutListener onPreLogoutListener) {

        if (onViewLogoutListener == null) {
            Logger.e(TAG, "onViewLogoutListener can't be null");
            return;
        }

        if (activity == null) {
            Logger.e(TAG, "You must initialize the PaycoIdManager instance with you current Activity.");
            return;
        }

        // In this case and in the two guards above, the method returns without calling any
        // listener.
        if (!PaycoIdInstance.getInstance().isLogin()) {
            Logger.e(TAG, "You are not logged in before calling viewLogout() method");
            return;
        }

        // A null argument leaves any earlier pre-logout listener in place instead of clearing it.
        if (onPreLogoutListener != null) { // default : null
            sessionStatusCallback.onPreLogoutListener = onPreLogoutListener;
        }

        sessionStatusCallback.onViewLogoutListener = onViewLogoutListener;
        PaycoIdNavigator.viewLogout(activity);
    }

}
