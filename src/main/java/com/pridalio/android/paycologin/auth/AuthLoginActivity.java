/*
 * Hosts the login flow. It applies the same environment check, extra defaults and required-field
 * check as the join activity, then builds one argument Bundle. The Bundle goes to
 * SimpleLoginFragment when AccountHelper reports stored simple accounts, and to
 * AuthLoginWebViewFragment otherwise. Three other helpers also show AuthLoginWebViewFragment with
 * the same Bundle. They differ only in which FragmentHelper method attaches it: initFragment,
 * initFragmentByBackStack or initFragmentReplace.
 */
package com.pridalio.android.paycologin.auth;

import android.content.Intent;
import android.os.Bundle;

import com.pridalio.android.paycoid.LangType;
import com.pridalio.android.paycoid.R;
import com.pridalio.android.paycoid.account.AccountHelper;
import com.pridalio.android.paycoid.auth.AuthCallbackResultCodeOffset;
import com.pridalio.android.paycoid.auth.PaycoIdConfig;
import com.pridalio.android.paycoid.base.BaseActivity;
import com.pridalio.android.paycoid.base.FragmentHelper;
import com.pridalio.android.paycoid.util.StringUtils;

public class AuthLoginActivity extends BaseActivity {
    private static final String TAG = AuthLoginActivity.class.getSimpleName();

    /**
     * Shown when stored simple accounts exist, using the same argument Bundle as the web login.
     */
    private void startAccountLoginFragment(Bundle bundle) {
        SimpleLoginFragment fragment = new SimpleLoginFragment();
        FragmentHelper.initFragment(this, fragment, bundle);
    }

    private void startWebLoginFragment(Bundle bundle) {
        AuthLoginWebViewFragment fragment = new AuthLoginWebViewFragment();
        FragmentHelper.initFragment(this, fragment, bundle);
    }

    /**
     * Protected, unlike the two private starters, and attaches through
     * FragmentHelper.initFragmentByBackStack instead of initFragment.
     */
    protected void startWebLoginWithBackStack(Bundle bundle) {
        AuthLoginWebViewFragment fragment = new AuthLoginWebViewFragment();
        FragmentHelper.initFragmentByBackStack(this, fragment, bundle);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.com_pridalio_android_paycoid_base_frame);

        Intent intent = getIntent();
        if (intent != null) {

            // The check comes before reading any extras, so a caller in the wrong environment
            // always receives ENV_MATCH_FAIL together with this side's environment name.
            if (!isMatchedEnvType(intent)) { //환경이 매칭 안되는 케이스
                Intent reIntent = new Intent();
                reIntent.putExtra("paycoIdEnvType", PaycoIdConfig.getEnvType().name());
                setResult(AuthCallbackResultCodeOffset.ENV_MATCH_FAIL.toResultCode(), reIntent);
                finish();
                return;
            }

            // Because a blank provider code is replaced with "FRIENDS", the required-field test at
            // 131 can only fail on clientId, clientPackageName or appName.
            String serviceProviderCode = StringUtils.isBlank(intent.getStringExtra("serviceProviderCode")) ?
                    "FRIENDS" : intent.getStringExtra("serviceProviderCode");
            String clientId = intent.getStringExtra("clientId");
            String clientPackageName = intent.getStringExtra("clientPackageName");
            String appName = intent.getStringExtra("appName");
            // The version defaults to "1.0.2" and the language to Korean's code when the extras
            // are blank. LangType.getLangType then maps the code to the enum passed on below.
            String paycoLoginSdkVersion = (StringUtils.isBlank(intent.getStringExtra("paycoLoginSdkVersion"))) ?
                    "1.0.2" : intent.getStringExtra("paycoLoginSdkVersion");
            LangType langType = LangType.getLangType((StringUtils.isBlank(intent.getStringExtra("langCode"))) ?
                    LangType.KOREAN.getCode() : intent.getStringExtra("langCode"));

            // All four values must be non-blank to show any fragment. If one is missing, the
            // activity finishes without setting a result.
            if (!StringUtils.isBlank(serviceProviderCode) && !StringUtils.isBlank(clientId) && !StringUtils.isBlank(clientPackageName) && !StringUtils.isBlank(appName)) {
                Bundle bundle = new Bundle();
                bundle.putString("serviceProviderCode", serviceProviderCode);
                bundle.putString("clientId", clientId);
                bundle.putString("clientPackageName", clientPackageName);
                bundle.putString("appName", appName);
                bundle.putString("paycoLoginSdkVersion", paycoLoginSdkVersion);
                bundle.putSerializable("langType", langType);

                // Stored simple accounts choose the account-picker fragment. With none, the user
                // goes straight to the web login page.
                if (AccountHelper.isExistSimpleAccounts()) {
                    startAccountLoginFragment(bundle);
                } else {
                    startWebLoginFragment(bundle);
                }
            } else
                finish();
        } else {
            finish();
        }
    }

    /**
     * The third way to show the web login: the same fragment and Bundle, attached through
     * FragmentHelper.initFragmentReplace.
     */
    protected void replaceWebViewLogin(Bundle bundle) {
        AuthLoginWebViewFragment fragment = new AuthLoginWebViewFragment();
        FragmentHelper.initFragmentReplace(this, fragment, bundle);
    }

}
