/*
 * Runs a login page inside a WebView and turns the page's redirect into a login result.
 * onCreateView reads the fragment arguments and builds the authorize URL with a fresh random
 * state. It then loads that URL in the WebView. AuthWebViewClient checks each redirect's state and
 * code, then either requests tokens or hands the same arguments to the simple-login screen. When
 * certain pages start loading, it asks for phone-state and SMS permissions. The
 * permissionRequested flag is shared by onPageStarted and onRequestPermissionsResult so that only
 * one request is pending at a time. The SMS receiver is registered in onCreateView and
 * unregistered in onDestroy.
 */
package com.pridalio.android.paycoapplogin.auth;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pridalio.android.paycoid.LangType;
import com.pridalio.android.paycoid.PaycoIdExtraInfo;
import com.pridalio.android.paycoid.R;
import com.pridalio.android.paycoid.account.AccountHelper;
import com.pridalio.android.paycoid.auth.AuthActionType;
import com.pridalio.android.paycoid.auth.PaycoIdConfig;
import com.pridalio.android.paycoid.auth.PaycoIdInstance;
import com.pridalio.android.paycoid.env.UrlManager;
import com.pridalio.android.paycoid.log.Logger;
import com.pridalio.android.paycoid.util.ActivityUtils;
import com.pridalio.android.paycoid.util.AppInfoUtils;
import com.pridalio.android.paycoid.util.AuthLocaleUtils;
import com.pridalio.android.paycoid.util.AuthStateUtils;
import com.pridalio.android.paycoid.util.NetworkStateUtils;
import com.pridalio.android.paycoid.util.PaycoSmsHandler;
import com.pridalio.android.paycoid.util.PermissionUtils;
import com.pridalio.android.paycoid.util.StringUtils;
import com.pridalio.android.paycoid.util.UriUtils;
import com.pridalio.android.paycoid.util.UrlSchemeUtils;
import com.pridalio.android.paycoid.util.Version;
import com.pridalio.android.paycoid.widget.JsAlert;
import com.pridalio.android.paycoid.widget.PaycoIdAlertDialogBuilder;
import com.pridalio.android.paycoid.widget.TitleMenuView;

public class AuthWebViewFragment extends AppLoginFragment {

    private static final String TAG = AppLoginFragment.class.getSimpleName();
    private View rootView;
    private WebView webView;
    /**
     * Set by prepareLoginUrl and loaded by initView; it stays the empty string for any action type
     * other than the webview login.
     */
    private String url;
    private AuthActionType authActionType;
    private String serviceProviderCode;
    private String clientId;
    private String token;
    /**
     * A new random value is generated each time the URL is built; it is sent as the state
     * parameter and must come back unchanged on the redirect.
     */
    private String authState;
    private LangType langType;
    private TitleMenuView titleMenuView;
    /**
     * Holds the latest JavaScript alert or confirm dialog so onDestroy can dismiss it instead of
     * letting it outlive the fragment.
     */
    private JsAlert jsAlert;
    private String mode;
    private Context appContext;
    @Nullable
    private PaycoSmsHandler smsHandler;
    // Set while a permission request started from a page load is pending
    private boolean permissionRequested;

    /**
     * Gives every string field an empty default and langType Korean, so code that runs without
     * arguments still has non-null values, except clientId, which initParams may set to null.
     */
    public AuthWebViewFragment() {
        this.webView = null;
        this.url = "";
        this.authActionType = AuthActionType.APP_LOGIN_BY_WEBVIEW_LOGIN;
        this.serviceProviderCode = "";
        this.clientId = "";
        this.token = "";
        this.authState = "";
        this.langType = LangType.KOREAN;
        this.mode = "";
        this.permissionRequested = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Content debugging is enabled only in debug configuration and only from API 19, where
        // this static method exists.
        if (PaycoIdConfig.isDebugEnable() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WebView.setWebContentsDebuggingEnabled(true);
        }

        Activity activity = getActivity();
        // With no live activity the fragment returns no view and skips all setup, so smsHandler
        // and webView stay null; later code guards against that.
        if (ActivityUtils.activityNullOrFinishing(activity)) {
            return null;
        }

        appContext = activity.getApplicationContext();
        smsHandler = new PaycoSmsHandler(activity, PaycoIdInstance.getInstance().getSmsHash());
        // Registered with the application context; onDestroy unregisters with the same appContext.
        smsHandler.registerSmsReceiver(appContext);

        // This must run before prepareLoginUrl, because the URL embeds langType's server code.
        initParams();

        rootView = inflater.inflate(R.layout.com_pridalio_android_paycoid_auth_webview, container, false);

        titleMenuView = (TitleMenuView) rootView.findViewById(R.id.com_pridalio_android_paycoid_title_menu_view);
        titleMenuView.setBackgroundColor("#ffffff");
        attachEvents();

        // Must precede initView, which loads the url built here.
        prepareLoginUrl(authActionType);

        initView();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // This is re-checked on every resume; if no further simple account may be added, the
        // hosting activity is closed.
        checkMaxSimpleId();
    }

    @Override public void onRequestPermissionsResult(
            int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Returns early when any bit of the mask is missing. All three codes issued in
        // onPageStarted (172240897, 172240898, 172240899) contain these bits and pass this check.
        if ((requestCode & 0xa443000)
                != 172240896
                ) {
            return;
        }

        // Cleared for every code that passed the first check, so the next page start may ask again
        // even if the result is not handled below.
        permissionRequested = false;
        // The mask also needs bit 0. For example, 172240898 & 0xa443001 gives 172240896 and
        // returns here, while 172240897 and 172240899 both give 172240897 and continue.
        if (!((requestCode & 0xa443001)
                == 172240897
                )) {
            return;
        }

        // Only a granted READ_PHONE_STATE triggers the mobile-number fill; the RECEIVE_SMS result
        // is not acted on here.
        for (int i = 0; i < permissions.length; i++) {
            if (permissions[i].equals(Manifest.permission.READ_PHONE_STATE)
                    && (grantResults[i] == PackageManager.PERMISSION_GRANTED)
                    ) {
                if (smsHandler != null) {
                    smsHandler.callJsByFillMobileNumber(webView);
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (jsAlert != null) {
            jsAlert.dismiss();
            jsAlert = null;
        }

        if (smsHandler != null) {
            smsHandler.unregisterSmsReceiver(appContext);
        }
        smsHandler = null;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Blank serviceProviderCode or token keep their "" defaults, clientId is copied as-is and may
     * become null, a missing langType falls back to Korean, and a blank mode becomes "". A null
     * bundle leaves all constructor defaults.
     */
    private void initParams() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            if (StringUtils.isNotBlank(bundle.getString("serviceProviderCode"))) {
                serviceProviderCode = bundle.getString("serviceProviderCode");
            }
            clientId = bundle.getString("clientId");
            if (StringUtils.isNotBlank(bundle.getString("token"))) {
                token = bundle.getString("token");
            }
            langType = (LangType) bundle.getSerializable("langType");
            if (langType == null) {
                langType = LangType.KOREAN;
            }

            mode = StringUtils.isBlank(bundle.getString("mode")) ? "" : bundle.getString("mode");
        }
    }

    private void checkMaxSimpleId() {
        if (!AccountHelper.isPossibleAddSimpleAccount()) {
            final Activity activity = getActivity();
            if (!ActivityUtils.activityNullOrFinishing(activity)) {
                activity.finish();
            }
        }
    }

    /**
     * The left title button goes back through WebView history first; the right one closes the
     * fragment outright.
     */
    private void attachEvents() {
        titleMenuView.setTitleClickListener(new TitleMenuView.TitleClickListener() {
            @Override
            public void onTitleClicked(TitleMenuView.TitleEventType type) {
                if (TitleMenuView.TitleEventType.LEFT.equals(type)) {
                    onBackPressed();
                } else if (TitleMenuView.TitleEventType.RIGHT.equals(type)) {
                    closeFragment();
                }
            }
        });
    }

    private void initView() {

        webView = (WebView) rootView.findViewById(R.id.com_pridalio_android_paycoid_auth_webview);
        webView.setWebViewClient(new AuthWebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        // setSavePassword is only called on API 18 and below.
        if (Build.VERSION.SDK_INT <= 18) {
            webView.getSettings().setSavePassword(false);
        }

        // Builds the user agent from the WebView's own agent plus an SDK token and version.
        String userAgent = AppInfoUtils.getUserAgentString(webView, "PAYCOIDSDK", "1.6.8");
        webView.getSettings().setUserAgentString(userAgent);

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                Logger.d(TAG, "Show javascript alert: " + message);
                // The JsResult is completed by the shown dialog; returning true tells the WebView
                // the app handles the alert, so no default dialog appears.
                jsAlert = JsAlert.showCheckAlert(view, message, langType, result);
                return true;
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
                Logger.d(TAG, "Show javascript confirm alert: " + message);
                jsAlert = JsAlert.showConfirmAlert(view, message, langType, result);
                return true;
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                displayTitle(title);
                super.onReceivedTitle(view, title);
            }
        });
        webView.loadUrl(url);
    }

    /**
     * Only APP_LOGIN_BY_WEBVIEW_LOGIN builds a URL. It takes the base authorize URL from
     * UrlManager and appends serviceOfferYn=N and sdkVersion. Any extra-info entries follow in
     * key-set order.
     */
    private void prepareLoginUrl(AuthActionType authActionType) {
        switch (authActionType) {
            case APP_LOGIN_BY_WEBVIEW_LOGIN:
                authState = AuthStateUtils.generateAuthState();
                Uri.Builder uriBuilder = UrlManager.getAuthLoginUrl(
                        "EASYLOGIN",
                        PaycoIdConfig.getSimpleClientId(),
                        PaycoIdConfig.getAuthRedirectUri(),
                        PaycoIdConfig.getSimpleTermsParamValue(),
                        langType.getServerCode(),
                        authState
                ).buildUpon();
                uriBuilder.appendQueryParameter("serviceOfferYn", "N")
                        .appendQueryParameter("sdkVersion", Version.makeVersionAppendingByEnvType("1.6.8", PaycoIdConfig.getEnvType()));

                PaycoIdExtraInfo info = PaycoIdConfig.getExtraInfo();
                if (info != null) {
                    for (String key : info.getExtraInfo().keySet()) {
                        Logger.d(TAG, "=====key:" + key + "|value=" + info.getExtraInfo().get(key));
                        // Values are read as String, so a non-String value throws
                        // ClassCastException here.
                        uriBuilder.appendQueryParameter(key, info.getExtraInfo().get(key));
                    }
                }

                url = uriBuilder.build().toString();
                break;
            default:
                break;
        }
    }

    /**
     * Does nothing once the fragment has lost its view or activity. If the trimmed title equals
     * the localized WebView error string, the app name is shown instead.
     */
    private void displayTitle(String title) {
        if (isDetached() || getView() == null || getActivity() == null) {
            return;
        }

        if (AuthLocaleUtils.getStringLocaleLang(getActivity(), langType, R.string.com_pridalio_android_paycoid_webview_error).equals(title.trim())) {
            titleMenuView.setCenterTitle(PaycoIdConfig.getAppName());
        } else {
            titleMenuView.setCenterTitle(title.trim());
        }
    }

    /**
     * Passes the current arguments on so the simple-login screen starts with the same provider,
     * client, token, language and mode. The host must be an AuthAppLoginActivity for the cast to
     * succeed.
     */
    public void goLoginByCalling() {
        Bundle bundle = new Bundle();
        bundle.putString("serviceProviderCode", serviceProviderCode);
        bundle.putString("clientId", clientId);
        bundle.putString("token", token);
        bundle.putSerializable("langType", langType);
        bundle.putString("mode", mode);
        Activity activity = getActivity();
        if (!ActivityUtils.activityNullOrFinishing(activity)) {
            ((AuthAppLoginActivity) activity).replaceSimpleLogin(bundle);
        }
    }

    /**
     * Uses the platform FragmentManager back stack. With no entries, the whole activity finishes;
     * otherwise only the top entry is popped.
     */
    public void closeFragment() {
        final Activity activity = getActivity();
        if (ActivityUtils.activityNullOrFinishing(activity)) {
            return;
        }

        if (activity.getFragmentManager().getBackStackEntryCount() == 0) {
            activity.finish();
        } else {
            activity.getFragmentManager().popBackStack();
        }
    }

    /**
     * WebView history is consumed first; only when the page cannot go back is the press passed to
     * the activity.
     */
    public void onBackPressed() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            final Activity activity = getActivity();
            if (!ActivityUtils.activityNullOrFinishing(activity)) {
                activity.onBackPressed();
            }
        }
    }

    /**
     * Reveals the empty placeholder and a dialog whose message depends on connectivity. With no
     * data connection the network message replaces the generic load error, and confirming finishes
     * the activity.
     */
    private void showLoadError() {
        if (isDetached() || getView() == null || getActivity() == null || getActivity().isFinishing()) {
            return;
        }

        rootView.findViewById(R.id.com_pridalio_android_paycoid_auth_webview_empty).setVisibility(View.VISIBLE);
        int resValue = R.string.com_pridalio_android_paycoid_webview_error_msg;
        if (!NetworkStateUtils.isDataConnected(getActivity())) {
            resValue = R.string.com_pridalio_android_paycoid_network_state_not_available;
        }

        new PaycoIdAlertDialogBuilder(getActivity())
                .setMessage(AuthLocaleUtils.getStringLocaleLang(getActivity(), langType, resValue))
                .setPositiveButton(
                        AuthLocaleUtils.getStringLocaleLang(getActivity(), langType, R.string.com_pridalio_android_paycoid_confirm),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                getActivity().finish();
                            }
                        })
                .create().show();
    }

    /**
     * Clears history when the loaded URL carries isBackButton=false, ignoring case and surrounding
     * spaces. For example, "?isBackButton= FALSE" clears it, while "true" or no parameter keeps
     * it. A parse failure is logged and leaves the history untouched.
     */
    private void clearWebViewHistory(final WebView webView, final String url) {
        String isBackButton = null;

        try {
            Uri uri = Uri.parse(url);
            isBackButton = uri.getQueryParameter("isBackButton");
        } catch (Exception e) {
            String msg = e.getMessage() + "|| Error URL=" + url;
            Logger.e(TAG, msg, e);
        }

        if (isBackButton != null && isBackButton.trim().equalsIgnoreCase("false")) {
            webView.clearHistory();
        }
    }

    private class AuthWebViewClient extends WebViewClient {

        private boolean matchesPath(String url, final String path) {
            return path.equals(Uri.parse(url).getEncodedPath());
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            clearWebViewHistory(view, url);

            if (StringUtils.isNotBlank(view.getTitle())) {
                displayTitle(view.getTitle());
            }
        }

        @Override
        public void onPageStarted(WebView view, final String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);

            if ((view == null) || (url == null)) {
                return;
            }

            // No new request is made while one is still pending.
            if (permissionRequested) {
                return;
            }

            PermissionUtils.Request request = null;
            // Branch order matters. The certify path asks only for RECEIVE_SMS when the action is
            // JOIN; otherwise it falls to the last branch and asks for both permissions.
            if (matchesPath(url, "/certificate/mobile/certify.nhn")
                    && AuthWebViewFragment.this.authActionType == AuthActionType.JOIN) {
                request = new PermissionUtils.Request(172240898, Manifest.permission.RECEIVE_SMS);
            } else if (matchesPath(url, "/joinMobileIdForPay.nhn")) {
                request = new PermissionUtils.Request(172240897, Manifest.permission.READ_PHONE_STATE);
            } else if (matchesPath(url, "/certificate/mobile/certify.nhn")
                    || matchesPath(url, "/joinMobile.nhn")
                    || matchesPath(url, "/phoneOwnerFindPwd.nhn")
                    || matchesPath(url, "/certificate/phoneOwner/certifyPreprocess.nhn")
                    ) {
                request = new PermissionUtils.Request(
                        172240899,
                        Manifest.permission.READ_PHONE_STATE,
                        Manifest.permission.RECEIVE_SMS
                );
            }

            if (request != null) {
                // The flag is set only when the helper reports it actually issued a request, so
                // pages whose permissions are already held never block later requests.
                if (PermissionUtils.requestPermissionsIfPermissionsAbsent(AuthWebViewFragment.this, request)) {
                    permissionRequested = true;
                }
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);

            showLoadError();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url == null) {
                view.loadUrl(url);
                return false;
            }

            // about:blank is left to the WebView itself.
            if (url.startsWith("about:blank")) {
                return false;
            }

            if (UrlSchemeUtils.isIntentOrMarketScheme(url)) {
                UrlSchemeUtils.handlingIntentOrMarketScheme(view, url);
            } else if (url.startsWith(PaycoIdConfig.getAuthRedirectUri())) {
                // The redirect is accepted only if the state is non-blank and equal to authState,
                // and the code is non-blank. Each failure shows a failed login result and stops
                // navigation.
                Uri uri = Uri.parse(url);
                String stateResponse = uri.getQueryParameter("state");
                if (StringUtils.isBlank(stateResponse) || !stateResponse.equals(authState)) {
                    Logger.e(TAG, "authState does not match.");
                    showLoginResult(false, langType, mode);
                    return true;
                }
                String code = uri.getQueryParameter("code");
                if (StringUtils.isBlank(code)) {
                    Logger.e(TAG, "AuthWebView response code not found:url=" + url);
                    showLoginResult(false, langType, mode);
                    return true;
                }

                // The code is exchanged only while another simple account may be added; otherwise
                // the flow switches to the simple-login screen.
                if (AccountHelper.isPossibleAddSimpleAccount()) {
                    requestUserTokenInfos(code.trim(), AuthWebViewFragment.this.serviceProviderCode, clientId,
                            AuthWebViewFragment.this.token, langType, mode);
                } else {
                    goLoginByCalling();
                }

            } else if (UriUtils.isPaycoScheme(url)) {
                // URLs in this custom scheme are not loaded; they are handed to the SMS handler,
                // which calls back into the page.
                if (smsHandler != null) {
                    smsHandler.callJsByPaycoAuth(url, webView);
                }
            } else {
                // Every other URL is loaded in this same WebView. The true returned below keeps
                // the WebView from loading it a second time.
                view.loadUrl(url);
            }

            return true;
        }
    }

}
