/*
 * Adapts one login SDK manager to the app's LoginProvider interface as an enum singleton. The
 * constructor runs once, when INSTANCE is first used. It reads the client credentials, app name,
 * build type and current language from resources and initialises the shared PaycoIdManager with
 * them. logIn and logOut store the caller's LoginCallback in a single shared field and pass this
 * enum as the SDK listener. The SDK's later onLogin, onLogout, onCancel and onFail calls therefore
 * reach whichever callback was stored last. The token and login-id getters read straight from the
 * manager.
 */
package com.milevo.toast.file.login.payco;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;

import androidx.annotation.Nullable;
import androidx.core.os.ConfigurationCompat;
import androidx.core.util.ObjectsCompat;

import com.milevo.toast.file.R;
import com.milevo.toast.file.application.AppApplication;
import com.milevo.toast.file.application.AppSession;
import com.milevo.toast.file.login.LoginCallback;
import com.milevo.toast.file.login.LoginProvider;
import com.pridalio.android.paycoid.EnvType;
import com.pridalio.android.paycoid.LangType;
import com.pridalio.android.paycoid.OnLoginListener;
import com.pridalio.android.paycoid.OnLogoutListener;
import com.pridalio.android.paycoid.PaycoIdError;
import com.pridalio.android.paycoid.PaycoIdExtraResult;
import com.pridalio.android.paycoid.PaycoIdManager;
import com.pridalio.android.paycoid.PaycoIdManagerConfiguration;
import com.pridalio.android.paycoid.util.StringUtils;
import com.pridalio.android.toastappbase.log.BaseLog;

import java.util.Locale;

/**
 * Payco Sdk를 래핑하여 구현한 인스턴스 객체입니다.
 */
public enum PaycoIdWrapper implements LoginProvider, OnLoginListener, OnLogoutListener {
    INSTANCE;

    /**
     * Checked through isUnavailable before the getters, logIn and logOut use it.
     */
    private PaycoIdManager mPaycoIdManager;
    /**
     * Holds the callback from the latest logIn or logOut call. A second call before the SDK
     * answers replaces it, so only the newer caller hears the result. It is never cleared after a
     * result is delivered.
     */
    private LoginCallback mCallback;

    PaycoIdWrapper() {
        Resources resources = AppApplication.appContext.getResources();
        // Takes the first, highest-priority locale in the configuration's list. Its language code
        // sets the SDK's LangType below.
        Locale locale = ConfigurationCompat.getLocales(resources.getConfiguration())
                                           .get(0);
        PaycoIdManagerConfiguration configuration = new PaycoIdManagerConfiguration.Builder()
                .setClientId(resources.getString(R.string.payco_client_id))
                .setClientSecret(resources.getString(R.string.payco_client_secret))
                .setServiceProviderCode(resources.getString(R.string.service_provider_code))
                .setServiceTerms(true)
                .setAppName(resources.getString(R.string.app_name))
                .setDebug(AppSession.isDebuggable())
                .setEnvType(isRealEnv() ? EnvType.REAL : EnvType.ALPHA)
                .setLangType(LangType.getLangType(locale.getLanguage()))
                .build();

        // The manager comes from a shared getInstance and must be initialised with this
        // configuration before any login call reaches it.
        mPaycoIdManager = PaycoIdManager.getInstance();
        mPaycoIdManager.init(AppApplication.appContext, configuration);
    }

    private boolean isRealEnv() {
        String buildType = AppApplication.appContext.getString(R.string.build_type);
        return ObjectsCompat.equals(buildType, "release") ||
               ObjectsCompat.equals(buildType, "beta");
    }

    private boolean isUnavailable() {
        boolean isUnavailable = (mPaycoIdManager == null);
        if (isUnavailable) {
            BaseLog.d("Facebook Sdk is Unavailable");
        }
        return isUnavailable;
    }

    @Nullable
    @Override
    public String getAccessTokenString() {
        if (isUnavailable()) {
            return null;
        }

        return mPaycoIdManager.getAccessToken();
    }

    @Nullable
    @Override
    public String getLoginEmail() {
        if (isUnavailable()) {
            return null;
        }

        return mPaycoIdManager.getLoginId();
    }

    @Override
    public boolean isLogIn() {
        if (isUnavailable()) {
            return false;
        }

        // Logged in means the stored access token is non-blank, so a null, empty or
        // whitespace-only token counts as logged out.
        return StringUtils.isNotBlank(mPaycoIdManager.getAccessToken());
    }

    @Override
    public void logIn(Activity activity, LoginCallback callback) {
        if (isUnavailable()) {
            if (callback != null) {
                callback.onFail(new PaycoIdError("Payco Sdk is unavailable..."));
            }

            return;
        }

        // Stored before the login starts so that the SDK's later answer, arriving through the
        // listener methods below, finds the right callback.
        mCallback = callback;
        mPaycoIdManager.login(activity, this);
    }

    @Override
    public void logOut(Activity activity, LoginCallback callback) {
        if (isUnavailable()) {
            if (callback != null) {
                callback.onFail(new PaycoIdError("Payco Sdk is unavailable..."));
            }

            return;
        }

        mCallback = callback;
        mPaycoIdManager.logout(this);
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        mPaycoIdManager.onActivityResult(activity, requestCode, resultCode, data);
    }

    @Override
    public void onCancel() {
        if (mCallback != null) {
            mCallback.onCancel();
        }
    }

    @Override
    public void onFail(PaycoIdError error) {
        if (mCallback != null) {
            mCallback.onFail(error);
        }
    }

    @Override
    public void onLogin(PaycoIdExtraResult paycoIdExtraResult) {
        if (mCallback != null) {
            mCallback.onSuccess(paycoIdExtraResult);
        }
    }

    @Override
    public void onLogout() {
        if (mCallback != null) {
            // Logout has no result object, so success is reported with null. A LoginCallback
            // shared by both flows must accept a null result.
            mCallback.onSuccess(null);
        }
    }
}
