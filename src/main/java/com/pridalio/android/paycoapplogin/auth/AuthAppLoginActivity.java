/*
 * Hosts the app login screens: it reads the login extras from its launching intent, finishes when
 * a required one is missing, and repackages them into a bundle for the first fragment. The simple
 * login fragment is chosen when simple accounts already exist, otherwise the web view login; the
 * protected methods let the fragments replace the current screen or push the web view login onto
 * the back stack.
 */
package com.pridalio.android.paycoapplogin.auth;

import android.content.Intent;
import android.os.Bundle;

import com.pridalio.android.paycoid.LangType;
import com.pridalio.android.paycoid.R;
import com.pridalio.android.paycoid.account.AccountHelper;
import com.pridalio.android.paycoid.base.BaseActivity;
import com.pridalio.android.paycoid.base.FragmentHelper;
import com.pridalio.android.paycoid.util.StringUtils;

/**
 * Class declaration for auth app login.
 *
 */
public class AuthAppLoginActivity extends BaseActivity {

    /**
     * Tag name for logs
     */
    private static final String TAG = AuthAppLoginActivity.class.getSimpleName();

    private void launchSimpleLogin(Bundle extras) {
        FragmentHelper.initFragment(AuthAppLoginActivity.this, new AuthAppLoginSimpleFragment(), extras);
    }

    private void launchWebViewLogin(Bundle extras) {
        FragmentHelper.initFragment(AuthAppLoginActivity.this, new AuthWebViewFragment(), extras);
    }

    private void handleLoginIntent() {
        final Intent intent = getIntent();
        if (intent == null) {
            finish();
            return;
        }

        String serviceProviderCode = intent.getStringExtra("serviceProviderCode");
        String clientId = intent.getStringExtra("clientId");
        String token = intent.getStringExtra("token");
        String langTypeStr = intent.getStringExtra("langTypeStr");
        // A missing or blank mode becomes an empty string, so the fragments never receive null for
        // it.
        String mode = StringUtils.isBlank(intent.getStringExtra("mode"))
                ? "" : intent.getStringExtra("mode");

        // clientId is not checked and may be null in the bundle; only these three values are
        // required.
        if (StringUtils.isBlank(serviceProviderCode) || StringUtils.isBlank(token) || StringUtils.isBlank(langTypeStr)) {
            finish();
            return;
        }

        // The raw string is turned into a LangType here and stored as a Serializable under
        // "langType".
        LangType langType = LangType.getLangType(langTypeStr);

        Bundle extras = new Bundle();
        extras.putString("serviceProviderCode", serviceProviderCode);
        extras.putString("clientId", clientId);
        extras.putString("token", token);
        extras.putSerializable("langType", langType);
        extras.putString("mode", mode);

        // With at least one stored simple account the simple login fragment opens; otherwise login
        // starts in the web view.
        if (AccountHelper.isExistSimpleAccounts()) {
            launchSimpleLogin(extras);
        } else {
            launchWebViewLogin(extras);
        }
    }

    protected void startWebViewLoginWithBackStack(Bundle extras) {
        FragmentHelper.initFragmentByBackStack(AuthAppLoginActivity.this, new AuthWebViewFragment(), extras);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.com_pridalio_android_paycoid_base_frame);
        handleLoginIntent();
    }

    protected void replaceSimpleLogin(Bundle extras) {
        FragmentHelper.initFragmentReplace(AuthAppLoginActivity.this, new AuthAppLoginSimpleFragment(), extras);
    }

    protected void replaceWebViewLogin(Bundle extras) {
        FragmentHelper.initFragmentReplace(AuthAppLoginActivity.this, new AuthWebViewFragment(), extras);
    }
}
