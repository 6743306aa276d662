/*
 * Adapts the Naver OAuth login SDK to LoginProvider as a single enum instance. The constructor
 * sets up the SDK with string resources and the app context, and loads any token the SDK already
 * holds. logIn keeps the caller's callback and starts the SDK login activity; the outcome arrives
 * in NaverLoginHandler.run on the main looper rather than through onActivityResult. On success the
 * token is re-read from the SDK and handed to the callback. The profile, and so the email, is
 * fetched from the profile API in the background and filled in later.
 */
package com.milevo.toast.file.login.naver;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;
import com.nhn.android.naverlogin.OAuthLogin;
import com.nhn.android.naverlogin.OAuthLoginHandler;
import com.nhn.android.naverlogin.data.OAuthErrorCode;
import com.milevo.toast.file.R;
import com.milevo.toast.file.application.AppApplication;
import com.milevo.toast.file.common.util.ViewUtils;
import com.milevo.toast.file.login.LoginCallback;
import com.milevo.toast.file.login.LoginProvider;
import com.milevo.toast.file.network.JsonUtil;
import com.pridalio.android.toastappbase.log.BaseLog;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.Callable;

public enum NaverWrapper implements LoginProvider {
    INSTANCE;


    /**
     * Callback of the latest logIn; the handler drops results while it is null.
     */
    private LoginCallback mCallback;

    private OAuthLogin mOauthLoginModule;

    private final NaverLoginHandler loginHandler;

    private NaverAccessToken mAccessToken;

    private NaverProfile mUser;


    NaverWrapper() {
        final String clientId = ViewUtils.getStringById(R.string.naver_client_id);
        final String clientSecret = ViewUtils.getStringById(R.string.naver_client_secret);
        final String appName = ViewUtils.getStringById(R.string.app_name);

        mOauthLoginModule = OAuthLogin.getInstance();
        mOauthLoginModule.init(AppApplication.appContext, clientId, clientSecret, appName);
        mOauthLoginModule.showDevelopersLog(false);

        loginHandler = new NaverLoginHandler(Looper.getMainLooper());

        // Lets a session saved by the SDK in an earlier run count as logged in without a new
        // login.
        mAccessToken = fetchAccessTokenFromSdk();
    }

    private NaverAccessToken fetchAccessTokenFromSdk() {
        if (isUnavailable()) {
            return null;
        }

        final String accessToken = mOauthLoginModule.getAccessToken(AppApplication.appContext);
        final String refreshToken = mOauthLoginModule.getRefreshToken(AppApplication.appContext);
        final long expiresAt = mOauthLoginModule.getExpiresAt(AppApplication.appContext);
        final String tokenType = mOauthLoginModule.getTokenType(AppApplication.appContext);

        // The other three values are taken as the SDK returns them; only a null access token means
        // no session.
        return accessToken != null
                ? new NaverAccessToken(accessToken, refreshToken, expiresAt, tokenType)
                : null;
    }

    private boolean isUnavailable() {
        final boolean isUnavailable = (mOauthLoginModule == null);
        if (isUnavailable) {
            BaseLog.d("Naver Sdk is Unavailable");
        }

        return isUnavailable;
    }



    @Nullable
    @Override
    public String getAccessTokenString() {
        if (isUnavailable()) {
            return null;
        }

        return mAccessToken != null ? mAccessToken.getAccessToken() : null;
    }

    @Nullable
    @Override
    public String getLoginEmail() {
        if (isUnavailable()) {
            return null;
        }

        return mUser != null ? mUser.getEmail() : null;
    }

    @Override
    public boolean isLogIn() {
        if (isUnavailable()) {
            return false;
        }

        // Holds epoch seconds, the unit expiresAt is compared in. For example, 1,700,000,000,123
        // ms gives 1,700,000,000, which must be below expiresAt.
        final long currentMillis = System.currentTimeMillis() / 1000;
        return mAccessToken != null && currentMillis < mAccessToken.getExpiresAt();
    }


    @Override
    public void logIn(final Activity activity, final LoginCallback callback) {
        if (isUnavailable()) {
            if (callback != null) {
                callback.onFail(new NaverException("NaverError", "Naver Sdk is unavailable..."));
            }
            return;
        }

        mCallback = callback;
        // The handler built in the constructor receives the result; mCallback must be set first
        // because run reads it.
        mOauthLoginModule.startOauthLoginActivity(activity, loginHandler);
    }

    @Override
    public void logOut(final Activity activity, final LoginCallback callback) {
        if (isUnavailable()) {
            if (callback != null) {
                callback.onFail(new NaverException("NaverError", "Naver Sdk is unavailable..."));
            }
            return;
        }

        mOauthLoginModule.logout(activity);
        // Local copies are cleared so that isLogIn is false and the email null before the callback
        // runs.
        mAccessToken = null;
        mUser = null;

        if (callback != null) {
            callback.onSuccess(null);
        }
    }


    @Override//  Not Used.
    public void onActivityResult(final Activity activity, final int requestCode, final int resultCode, final Intent data) {
    }


    private final class NaverLoginHandler extends OAuthLoginHandler {

        public NaverLoginHandler(final Looper looper) {
            super(looper);
        }


        private void requestProfile(final NaverAccessToken token) {
            // requestApi blocks on the network, so it runs on the computation scheduler. The
            // result is handled on the main thread, where mUser is also set.
            Single.fromCallable(new Callable<String>() {
                @Override
                public String call() throws Exception {
                    return mOauthLoginModule.requestApi(AppApplication.appContext, token.getAccessToken(), "https://openapi.naver.com/v1/nid/me");
                }
            })
                    .subscribeOn(Schedulers.computation())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeWith(new DisposableSingleObserver<String>() {
                        @Override
                        public void onError(final Throwable t) {
                            BaseLog.d("Naver Profile Api request was failed... : " + t.getMessage());
                        }

                        @Override
                        public void onSuccess(final String response) {
                            final NaverProfileResponse profileResponse = JsonUtil.fromJson(response, NaverProfileResponse.class);
                            // Only a parsed body with message "success" replaces the profile;
                            // anything else is logged and the previous profile is kept.
                            if (profileResponse != null && "success".equals(profileResponse.message)) {
                                mUser = profileResponse.response;
                            } else {
                                BaseLog.d("Naver Profile Api request was failed... : " + profileResponse);
                            }
                        }
                    });
        }


        @Override
        public void run(final boolean success) {

            // With no callback the result is dropped entirely, token included.
            if (mCallback == null) {
                return;
            }

            if (success) {
                mAccessToken = fetchAccessTokenFromSdk();
                // A null token here makes the callable throw, which lands in onError and is only
                // logged.
                requestProfile(mAccessToken);
                // Reported before the profile arrives, so getLoginEmail may still be null inside
                // the callback.
                mCallback.onSuccess(mAccessToken);
            } else {
                final String errorCode = mOauthLoginModule.getLastErrorCode(AppApplication.appContext).getCode();
                final String errorDesc = mOauthLoginModule.getLastErrorDesc(AppApplication.appContext);
                // ACTIVITY_IS_SINGLE_TASK failures are swallowed: the callback gets neither onFail
                // nor onCancel.
                if (!OAuthErrorCode.ACTIVITY_IS_SINGLE_TASK.getCode().equals(errorCode)) {
                    mCallback.onFail(new NaverException(errorCode, errorDesc));
                }
            }
        }
    }


    /**
     * Shape of the profile API reply: result code, message, and the profile under "response".
     */
    private static final class NaverProfileResponse {

        @SerializedName("resultcode")
        String resultCode;

        @SerializedName("message")
        String message;

        @SerializedName("response")
        NaverProfile response;

        @Override
        public String toString() {
            return JsonUtil.toJson(this);
        }
    }

}
