package com.pridalio.android.paycoapplogin.auth;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.pridalio.android.paycoid.base.BaseActivity;
import com.pridalio.android.paycoid.log.Logger;
import com.pridalio.android.paycoid.util.StringUtils;

/**
 * Class declaration for auth app login scheme.
 *
 */
public class AuthAppLoginSchemeActivity extends BaseActivity {

    /**
     * Tag name for logs
     */
    private static final String TAG = AuthAppLoginSchemeActivity.class.getSimpleName();

    private void startAuthActivity(String serviceProviderCode, String clientId, String token, String langTypeStr, String mode) {
        Intent intent = new Intent(AuthAppLoginSchemeActivity.this, AuthAppLoginActivity.class);
        // REORDER_TO_FRONT brings an already running AuthAppLoginActivity forward instead of
        // stacking a new one.
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.putExtra("serviceProviderCode", serviceProviderCode);
        intent.putExtra("clientId", clientId);
        intent.putExtra("token", token);
        intent.putExtra("langTypeStr", langTypeStr);
        intent.putExtra("mode", mode);
        startActivity(intent);
        // Finishes right away so this routing screen does not stay in the back stack.
        finish();
    }

    private void handleSchemeUri() {
        try {
            if (getIntent() == null) {
                finish();
                return;
            }

            Uri uri = getIntent().getData();
            if (uri == null) {
                finish();
                return;
            }

            String scheme = uri.getScheme();
            String host = uri.getHost();

            // The query holds the token, so it is left out of the log.
            Logger.d(TAG, "uri:" + uri.buildUpon().clearQuery().build() + "|scheme:" + scheme + "|host:" + host);

            // A null scheme or host throws here; the outer catch then logs it and finishes.
            if (!scheme.equals("paycoapplogin")) {
                finish();
                return;
            }

            if (!host.equals("pay")) {
                finish();
                return;
            }

            // Query keys map to extras: spc to serviceProviderCode, cid to clientId, t to token,
            // lg to langTypeStr, m to mode.
            String serviceProviderCode = uri.getQueryParameter("spc");
            String clientId = uri.getQueryParameter("cid");
            String token = uri.getQueryParameter("t");
            String langTypeStr = uri.getQueryParameter("lg");
            String mode;
            try {
                mode = uri.getQueryParameter("m");
            } catch (Exception e) {
                Logger.e(TAG, e.getMessage(), e);
                mode = "";
            }

            // These are the same three values AuthAppLoginActivity requires; a link without spc, t
            // or lg goes no further.
            if (StringUtils.isBlank(serviceProviderCode)
                    || StringUtils.isBlank(token)
                    || StringUtils.isBlank(langTypeStr)) {
                finish();
                return;
            }

            // Blank optional values become empty strings, so a link with no cid forwards clientId
            // as "" rather than null.
            clientId = StringUtils.isBlank(clientId) ? "" : clientId;
            mode = StringUtils.isBlank(mode) ? "" : mode;

            // The token is masked in this log line.
            Logger.d(TAG, "serviceProviderCode=" + serviceProviderCode
                    + "|" + "clientId=" + clientId + "|" + "token=***" + "|"
                    + "langTypeStr=" + langTypeStr + "|" + "mode=" + mode);

            startAuthActivity(serviceProviderCode, clientId, token, langTypeStr, mode);
        } catch (Exception e) {
            Logger.e(TAG, e.getMessage(), e);
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handleSchemeUri();
    }
}
