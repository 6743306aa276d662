/*
 * Runs the join web page in a WebView and turns its final redirect into a result for the calling
 * app. onCreateView registers an SMS handler, reads the arguments (initParams), and builds the
 * join URL with a fresh authState (prepareAuthUrl). Only then does it configure and load the
 * WebView (initView), because the URL, user agent and result codes all depend on those arguments.
 * AuthWebViewClient intercepts every navigation. A redirect to the auth redirect URI must carry
 * the matching state and a code, which goes to requestUserToken; a missing state or code reports
 * joinFailResultCode. finishWithOnetimeCode returns the encrypted token with
 * JOIN_PAYCOAPP_SUCCESS. onDestroy dismisses any open JS alert and unregisters the SMS receiver.
 */
package com.pridalio.android.paycologin.auth;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.Nullable;

import com.pridalio.android.paycoid.LangType;
import com.pridalio.android.paycoid.R;
import com.pridalio.android.paycoid.auth.AuthCallbackResultCodeOffset;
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
import com.pridalio.android.paycoid.util.ProgressDialogHelper;
import com.pridalio.android.paycoid.util.StringUtils;
import com.pridalio.android.paycoid.util.UriUtils;
import com.pridalio.android.paycoid.util.UrlSchemeUtils;
import com.pridalio.android.paycoid.widget.JsAlert;
import com.pridalio.android.paycoid.widget.PaycoIdAlertDialogBuilder;
import com.pridalio.android.paycoid.widget.TitleMenuView;

public class AuthWebViewFragment extends OneTimeCodeAuthFragment {
    private static final String TAG = AuthWebViewFragment.class.getSimpleName();
    /**
     * The inflated root. initView and showLoadError look up the WebView and the empty-state view
     * through it.
     */
    private View contentView;

    private TitleMenuView titleMenuView;

    /**
     * Stays null until initView runs, which is why onBackPressed checks it for null.
     */
    private WebView webView = null;
    /**
     * Built by prepareAuthUrl. It must exist before initView, which loads it.
     */
    private String loginUrl; // 가입 URL
    /**
     * Never reassigned. It is passed unchanged to requestUserToken as the success result code.
     */
    private int activityResultCode = Activity.RESULT_OK;
    /**
     * Stays 0 until prepareAuthUrl derives the real value from sdkVersion. Both redirect-failure
     * paths report it through doPostActions.
     */
    private int joinFailResultCode = 0;

    /**
     * Null before onCreateView registers it and after onDestroy, so the payco-scheme branch checks
     * it before use.
     */
    @Nullable
    private PaycoSmsHandler smsHandler;
    /**
     * Holds only the most recent alert, because each new alert overwrites it. onDestroy dismisses
     * whatever is still showing.
     */
    private JsAlert jsAlert;
    /**
     * The application context used to register the SMS receiver, kept so that onDestroy
     * unregisters with that same context.
     */
    private Context appContext;

    private String serviceProviderCode = "";
    private String clientId = "";
    private String clientPackageName = "";
    private String appName = "";
    /**
     * A fresh random value from prepareAuthUrl. The redirect's state parameter must equal it
     * exactly, or the join is reported as failed.
     */
    private String authState = "";
    private String sdkVersion = "";
    private LangType langType = LangType.KOREAN;

    /**
     * Routes every page navigation and load event of the join WebView.
     */
    private class AuthWebViewClient extends WebViewClient {
        public AuthWebViewClient() {
            super();
        }

        /**
         * History is cleared first, if the page asked for it, and then the page title replaces the
         * bar title. Blank titles leave the previous title in place.
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            clearWebViewHistory(view, url);

            if (StringUtils.isNotBlank(view.getTitle())) {
                displayTitle(view.getTitle());
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        /**
         * Any load error reported here opens the error dialog, and confirming that dialog finishes
         * the whole activity.
         */
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            showLoadError();
        }

        @SuppressWarnings("deprecation")
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return handleShouldOverrideUrlLoading(view, url);
        }

        /**
         * Returning false lets the WebView load the URL itself; returning true means the URL was
         * handled here. about:blank passes straight through. Intent and market schemes are
         * delegated, and the redirect URI (matched by prefix, so a query may follow) ends the
         * join. Payco-scheme URLs go to the SMS handler, and every other URL is reloaded in this
         * same WebView.
         */
        @SuppressWarnings("all")
        private boolean handleShouldOverrideUrlLoading(WebView view, String url) {
            if (url == null) {
                view.loadUrl(url);
                return false;
            }

            if (url.startsWith("about:blank")) {
                return false;
            }

            Logger.d(TAG, "redirect URL : " + url);
            if (UrlSchemeUtils.isIntentOrMarketScheme(url)) {
                UrlSchemeUtils.handlingIntentOrMarketScheme(view, url);
            } else if (url.startsWith(PaycoIdConfig.getAuthRedirectUri())) { // 가입 완료 후
                Uri returnUrl = Uri.parse(url);

                // stateParam체크
                String stateParam = returnUrl.getQueryParameter("state");
                // The state check rejects both a missing value and a mismatch. For example, if
                // authState is "abc", a redirect carrying state=abd reports joinFailResultCode and
                // loads nothing.
                if (StringUtils.isBlank(stateParam) || !stateParam.equals(authState)) {
                    Logger.e(TAG, "authState does not match.");
                    doPostActions(joinFailResultCode);
                    return true;
                }

                String code = returnUrl.getQueryParameter("code");
                if (StringUtils.isBlank(code)) {
                    Logger.e(TAG, "AuthWebView response code not found:url=" + url);
                    doPostActions(joinFailResultCode);
                    return true;
                }

                // The client values go into an intent. finishWithOnetimeCode reads these same
                // extra names from the intent it receives, so the keys must stay aligned.
                Intent jsonIntent = createAuthIntent(serviceProviderCode, clientId, clientPackageName, appName, sdkVersion);
                requestUserToken(code.trim(), clientId, jsonIntent, joinFailResultCode, activityResultCode, langType);

            } else if (UriUtils.isPaycoScheme(url)) {
                if (smsHandler != null) {
                    smsHandler.callJsByPaycoAuth(url, webView);
                }
            } else {
                view.loadUrl(url);
            }

            // Every branch except the early returns counts as handled, so the WebView never loads
            // intent, market, payco or redirect URLs on its own.
            return true;
        }
    }

    /**
     * A page can send isBackButton=false in its query to wipe the WebView history, so back no
     * longer reaches earlier pages. The value is trimmed and compared ignoring case, so " False "
     * also counts. If the URL fails to parse, the error is logged and the history is kept.
     */
    private void clearWebViewHistory(WebView view, String url) {
        String isBackButton = null;
        try {
            Uri uri = Uri.parse(url);
            isBackButton = uri.getQueryParameter("isBackButton");
        } catch (Exception e) {
            String errorMsg = e.getMessage() + "|| Error URL=" + url;
            Logger.e(TAG, errorMsg, e);
        }

        if (isBackButton != null && isBackButton.trim().equalsIgnoreCase("false")) {
            view.clearHistory();
        }
    }

    /**
     * The left title button goes back through web history first, via onBackPressed. The right
     * button closes the fragment or the activity.
     */
    private void attachEvents() {
        titleMenuView.setTitleClickListener(new TitleMenuView.TitleClickListener() {
            @Override
            public void onTitleClicked(TitleMenuView.TitleEventType eventType) {
                if (TitleMenuView.TitleEventType.LEFT.equals(eventType)) {
                    onBackPressed();
                } else if (TitleMenuView.TitleEventType.RIGHT.equals(eventType)) {
                    closeFragment();
                }
            }
        });
    }

    /**
     * Skipped once the fragment is detached or has no view or activity, because the title
     * callbacks can arrive late. When the page title equals the localized WebView error string,
     * the app name is shown instead.
     */
    private void displayTitle(String title) {
        if (isDetached() || getView() == null || getActivity() == null)
            return;

        if (AuthLocaleUtils.getStringLocaleLang(getActivity(), langType, R.string.com_pridalio_android_paycoid_webview_error).equals(title.trim())) {
            titleMenuView.setCenterTitle(PaycoIdConfig.getAppName());
        } else {
            titleMenuView.setCenterTitle(title.trim());
        }
    }


    /**
     * Mirrors the activity's defaults, so the fragment still works if shown with partial
     * arguments. Blank client values keep their empty-string defaults.
     */
    private void initParams() {
        Bundle arguments = getArguments();
        if (arguments != null) {
            serviceProviderCode = StringUtils.isNotBlank(arguments.getString("serviceProviderCode")) ?
                    arguments.getString("serviceProviderCode") : "FRIENDS";
            if (StringUtils.isNotBlank(arguments.getString("clientId"))) {
                clientId = arguments.getString("clientId");
            }
            if (StringUtils.isNotBlank(arguments.getString("clientPackageName"))) {
                clientPackageName = arguments.getString("clientPackageName");
            }
            if (StringUtils.isNotBlank(arguments.getString("appName"))) {
                appName = arguments.getString("appName");
            }
            sdkVersion = StringUtils.isNotBlank(arguments.getString("paycoLoginSdkVersion")) ?
                    arguments.getString("paycoLoginSdkVersion") : "1.0.2";
            // A missing or non-LangType argument would give null here, so Korean is used as the
            // fallback.
            langType = (LangType) arguments.getSerializable("langType");
            if (langType == null) {
                langType = LangType.KOREAN;
            }
            Logger.d(TAG, String.format("serviceProviderCode : %s, clientId:%s, clientPackageName:%s, appName:%s, paycoLoginSdkVersion:%s, langType : %s",
                    serviceProviderCode, clientId, clientPackageName, appName, sdkVersion, langType));
        }
    }

    private void initView() {
        webView = (WebView) contentView.findViewById(R.id.com_pridalio_android_paycoid_auth_webview);
        webView.setWebViewClient(new AuthWebViewClient());
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);

        // Together with the wide viewport, this renders pages zoomed out to fit the screen width.
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);

        if (Build.VERSION.SDK_INT <= 18) {
            webView.getSettings().setSavePassword(false);
        }

        // The user agent carries the "PAYCOLOGINSDK" tag and sdkVersion, which is why initParams
        // must run before this.
        String userAgentString = AppInfoUtils.getUserAgentString(webView, "PAYCOLOGINSDK", sdkVersion);
        webView.getSettings().setUserAgentString(userAgentString);

        // Returning true from the alert hooks tells the WebView the dialog is handled here. The
        // JsResult is handed to JsAlert, so the page's script resumes once the user answers.
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                Logger.d(TAG, "Show javascript alert: " + message);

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

        // Relies on prepareAuthUrl having already set loginUrl and authState.
        webView.loadUrl(loginUrl);
    }

    /**
     * Each call creates a new authState, so any redirect carrying an older state will no longer
     * match. The base join URL comes from UrlManager. The calling app's clientId is appended as
     * serviceClientId, along with serviceOfferYn=N and the SDK version.
     */
    private void prepareAuthUrl() {
        authState = AuthStateUtils.generateAuthState();
        Uri.Builder builder = UrlManager.getAuthJoinUrl(
                "EASYLOGIN",
                PaycoIdConfig.getSimpleClientId(),
                PaycoIdConfig.getAuthRedirectUri(),
                PaycoIdConfig.getTermsParamValue(),
                langType.getServerCode(),
                authState).buildUpon();

        builder.appendQueryParameter("serviceOfferYn", "N")
                .appendQueryParameter("serviceClientId", clientId)
                .appendQueryParameter("sdkVersion", sdkVersion);

        loginUrl = builder.build().toString();
        // The failure code depends on the SDK version, so different SDK versions can receive
        // different numeric codes.
        joinFailResultCode = AuthCallbackResultCodeOffset.JOIN_FAIL.toResultCode(sdkVersion);
    }

    /**
     * Shows the empty-state view and a dialog whose message is the network-unavailable text when
     * no data connection exists, and the generic load error otherwise. Confirming the dialog
     * finishes the activity without setting a result.
     */
    private void showLoadError() {
        if (isDetached() || getView() == null || getActivity() == null || getActivity().isFinishing()) {
            return;
        }

        contentView.findViewById(R.id.com_pridalio_android_paycoid_auth_webview_empty).setVisibility(View.VISIBLE);

        int messageResId = R.string.com_pridalio_android_paycoid_webview_error_msg;
        if (!NetworkStateUtils.isDataConnected(getActivity())) {
            messageResId = R.string.com_pridalio_android_paycoid_network_state_not_available;
        }

        // The activity is fetched again and rechecked for finishing before the dialog is built on
        // it.
        final Activity activity = getActivity();
        if (ActivityUtils.activityNullOrFinishing(activity)) {
            return;
        }
        new PaycoIdAlertDialogBuilder(activity)
                .setMessage(AuthLocaleUtils.getStringLocaleLang(activity, langType, messageResId))
                .setPositiveButton(AuthLocaleUtils.getStringLocaleLang(activity, langType, R.string.com_pridalio_android_paycoid_confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.finish();
                    }
                }).create().show();
    }

    /**
     * The encrypted token goes back as "onetimeCode" and iat as "id", along with the client values
     * copied from the intent. The success code is derived from that intent's SDK version. If the
     * activity is already gone or finishing, no result is set.
     */
    @Override
    protected void finishWithOnetimeCode(String encryptedToken, String iat, Intent intent) {
        ProgressDialogHelper.hideProcessingDialog();
        Intent result = new Intent();
        result.putExtra("onetimeCode", encryptedToken);
        result.putExtra("id", iat);

        result.putExtra("serviceProviderCode", intent.getStringExtra("serviceProviderCode"));
        result.putExtra("clientId", intent.getStringExtra("clientId"));
        result.putExtra("clientPackageName", intent.getStringExtra("clientPackageName"));
        result.putExtra("appName", intent.getStringExtra("appName"));
        result.putExtra("paycoLoginSdkVersion", intent.getStringExtra("paycoLoginSdkVersion"));
        Activity activity = getActivity();
        if (!ActivityUtils.activityNullOrFinishing(activity)) {
            activity.setResult(AuthCallbackResultCodeOffset
                    .JOIN_PAYCOAPP_SUCCESS.toResultCode(intent.getStringExtra("paycoLoginSdkVersion")), result);
            activity.finish();
        }
    }

    /**
     * Not an override of a framework method, so a back press reaches it only through the title
     * bar's left button or a direct call. It steps back through web history first and hands off to
     * the activity only when no history is left.
     */
    public void onBackPressed() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            Activity activity = getActivity();
            if (!ActivityUtils.activityNullOrFinishing(activity)) {
                activity.onBackPressed();
            }
        }
    }

    /**
     * The order matters: initParams fills the fields that prepareAuthUrl reads, and both must run
     * before initView loads the page.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // WebView remote debugging is switched on only in debug configuration and on API 19 or
        // later, where the method exists.
        if (PaycoIdConfig.isDebugEnable() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WebView.setWebContentsDebuggingEnabled(true);
        }

        final Activity activity = getActivity();
        // Returns no view when the activity is gone, before any receiver is registered, so
        // onDestroy has nothing to unregister.
        if (ActivityUtils.activityNullOrFinishing(activity)) {
            return null;
        }

        appContext = activity.getApplicationContext();
        smsHandler = new PaycoSmsHandler(activity, PaycoIdInstance.getInstance().getSmsHash());
        // Registered on the application context and paired with the unregister call in onDestroy.
        smsHandler.registerSmsReceiver(appContext);

        initParams();

        contentView = inflater.inflate(R.layout.com_pridalio_android_paycoid_auth_webview, container, false);
        titleMenuView = (TitleMenuView) contentView.findViewById(R.id.com_pridalio_android_paycoid_title_menu_view);
        titleMenuView.setBackgroundColor("#ffffff");
        attachEvents();
        prepareAuthUrl();
        initView();

        return contentView;
    }

    /**
     * Dismissing the alert here keeps it from outliving the fragment. Setting smsHandler to null
     * marks the receiver as released.
     */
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

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * When the platform fragment manager has no back-stack entries, the whole activity finishes.
     * Otherwise only the top entry is popped.
     */
    public void closeFragment() {
        Activity activity = getActivity();
        if (ActivityUtils.activityNullOrFinishing(activity)) {
            return;
        }
        if (activity.getFragmentManager().getBackStackEntryCount() == 0) {
            activity.finish();
        } else {
            activity.getFragmentManager().popBackStack();
        }
    }
}
