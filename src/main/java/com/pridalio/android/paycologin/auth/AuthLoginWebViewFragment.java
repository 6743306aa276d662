/*
 * Shows the sign-in page in a WebView and ends the flow when the page redirects to the auth
 * redirect URI. A matching state with a non-blank code goes to requestUserToken; anything else
 * goes to doPostActions with failResultCode. onCreateView builds everything in a fixed order: SMS
 * handler registration, arguments, layout and title bar, URL, then WebView setup and load. While
 * pages load, AuthWebViewClient asks for phone and SMS permissions on certain paths, and
 * onRequestPermissionsResult completes that exchange through smsHandler. onDestroy undoes the SMS
 * registration and closes any open JavaScript dialog.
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
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pridalio.android.paycoid.LangType;
import com.pridalio.android.paycoid.R;
import com.pridalio.android.paycoid.account.AccountHelper;
import com.pridalio.android.paycoid.auth.AuthActionType;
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
import com.pridalio.android.paycoid.util.PermissionUtils;
import com.pridalio.android.paycoid.util.StringUtils;
import com.pridalio.android.paycoid.util.UriUtils;
import com.pridalio.android.paycoid.util.UrlSchemeUtils;
import com.pridalio.android.paycoid.util.Version;
import com.pridalio.android.paycoid.widget.JsAlert;
import com.pridalio.android.paycoid.widget.PaycoIdAlertDialogBuilder;
import com.pridalio.android.paycoid.widget.TitleMenuView;

/**
 * OTAC(One Time Auth Code) 발급을 위한 인증 웹뷰 프래그먼트.
 */
@SuppressWarnings("deprecation")
public class AuthLoginWebViewFragment extends OneTimeCodeAuthFragment {
    private static final String TAG = AuthLoginWebViewFragment.class.getSimpleName();

    /**
     * Application context saved in onCreateView; the SMS receiver is registered and unregistered
     * with this same object.
     */
    private Context appContext;
    /**
     * Null until initView runs, which onBackPressed checks for.
     */
    private WebView webView = null;
    private View rootView;
    /**
     * Holds only the latest JavaScript dialog; a new alert replaces the handle, so onDestroy
     * dismisses only the last one.
     */
    private JsAlert jsAlert;
    /**
     * The auth URL that loadAuthUrl builds; it stays "" for any other action type.
     */
    private String url = "";

    private TitleMenuView titleMenuView;

    /**
     * Never reassigned here, so loadAuthUrl always builds the login URL.
     */
    private AuthActionType actionType = AuthActionType.AUTH_ONETIME_BY_WEBVIEW_LOGIN;
    private int requestCode = -1; // 사용자의 토큰 응답을 받기위한 Request Code
    private int failResultCode = 0; // 사용자의 토큰 응답을 받기위한 실패 Result Code
    
    /**
     * Empty until loadAuthUrl runs; a redirect is accepted only if its state equals this.
     */
    private String authState = ""; //요청과 콜백간의 유효성 검증을 위한 인증 상태 토큰

    @Nullable
    private PaycoSmsHandler smsHandler; // WebView(Web Server)와 Android App 간의 브릿지 역할(SMS 관련)

    /**
     * These defaults stand when getArguments() is null. With arguments, serviceProviderCode and
     * loginSdkVersion get fallbacks, and the other blank values stay "".
     */
    private String serviceProviderCode = "";
    private String clientId = "";
    private String clientPackageName = "";
    private String appName = "";
    private String loginSdkVersion = "";
    /**
     * Used for every localized string and for the server language code; KOREAN until initParams
     * reads the argument.
     */
    private LangType langType = LangType.KOREAN;

    /**
     * Blocks repeated permission requests from onPageStarted until a matching permission result
     * arrives.
     */
    private boolean permissionRequested = false;

    /**
     * Leaves this screen regardless of WebView history: pops one fragment back-stack entry, or
     * finishes the activity when the stack is empty.
     */
    public void navigateBack() {

        Activity activity = getActivity();
        if (ActivityUtils.activityNullOrFinishing(activity)) {
            return;
        }

        // This counts the framework FragmentManager, not a support one.
        if (activity.getFragmentManager().getBackStackEntryCount() == 0) {
            activity.finish();
        } else {
            activity.getFragmentManager().popBackStack();
        }
    }

    /**
     * Network 오류나 인증페이지 호출에 실패한 경우 보여지는 error dialog.
     */
    private void showErrorDialog() {

        // 프래그먼트 상태체크
        if (isDetached() || getView() == null || getActivity() == null || getActivity().isFinishing()) {
            return;
        }

        // Reveals the empty placeholder under the dialog so a failed page is not left showing.
        rootView.findViewById(R.id.com_pridalio_android_paycoid_auth_webview_empty).setVisibility(View.VISIBLE);

        int errorMessage = R.string.com_pridalio_android_paycoid_webview_error_msg;
        // The network message replaces the generic error only when there is no data connection.
        if (!NetworkStateUtils.isDataConnected(getActivity())) {
            errorMessage = R.string.com_pridalio_android_paycoid_network_state_not_available;
        }

        PaycoIdAlertDialogBuilder dialog = new PaycoIdAlertDialogBuilder(getActivity());
        dialog.setMessage(AuthLocaleUtils.getStringLocaleLang(getActivity(), langType, errorMessage))
                .setPositiveButton(AuthLocaleUtils.getStringLocaleLang(getActivity(), langType,
                        R.string.com_pridalio_android_paycoid_confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Confirming always finishes the host activity, ending the auth flow.
                        getActivity().finish();
                    }
                })
                .create().show();
    }

    /**
     * Hooks up the title bar's two buttons; it needs titleMenuView, so onCreateView calls it only
     * after the layout is inflated.
     */
    private void attachEvents() {

        titleMenuView.setTitleClickListener(new TitleMenuView.TitleClickListener() {
            @Override
            public void onTitleClicked(TitleMenuView.TitleEventType titleEventType) {
                // LEFT walks back through WebView history first; RIGHT leaves immediately through
                // navigateBack.
                if (TitleMenuView.TitleEventType.LEFT.equals(titleEventType)) {
                    onBackPressed();
                } else if (TitleMenuView.TitleEventType.RIGHT.equals(titleEventType)) {
                    navigateBack();
                }
            }
        });
    }

    /**
     * Runs on every resume and closes the screen once no further simple account can be added.
     */
    private void checkMaxSimpleId() {
        // AccountHelper decides; when it says no more accounts fit, the screen closes even if a
        // page is mid-flow.
        boolean possible = AccountHelper.isPossibleAddSimpleAccount();
        if (!possible) {
            // 추가 가능한 계정이 초과된 경우
            Activity activity = getActivity();

            if (ActivityUtils.activityNullOrFinishing(activity)) {
                return;
            }

            activity.finish();
        }
    }

    private void clearWebViewHistory(WebView webView, String urlAddress) {
        // isBackButton=false 가 있을때만 clearHistory 호출하도록한다.
        String isBackButton = null;
        // A URL that fails to parse is only logged, and the history is kept.
        try {
            Uri uri = Uri.parse(urlAddress);
            // getQueryParameter decodes the value, and a repeated parameter yields its first
            // value.
            isBackButton = uri.getQueryParameter("isBackButton");
        } catch (Exception e) {
            Logger.e(TAG, e.getMessage() + "|| Error URL=" + urlAddress, e);
        }

        // History is cleared only for isBackButton=false, matched case-insensitively after
        // trimming; a missing or other value keeps it.
        if (isBackButton != null && isBackButton.trim().equalsIgnoreCase("false")) {
            // E.g. "?isBackButton= FALSE" clears the history; canGoBack is then false, so
            // onBackPressed hands back to the activity.
            webView.clearHistory();
        }
    }

    /**
     * Sets the header from a page title. onReceivedTitle and onPageFinished both call it, so a
     * page usually sets the same header twice.
     */
    private void displayTitle(String title) {

        // 프래그먼트 상태체크
        if (isDetached() || getView() == null || getActivity() == null) {
            return;
        }

        // A page whose title equals the localized error title shows the app name instead.
        if (AuthLocaleUtils.getStringLocaleLang(getActivity(), langType, R.string.com_pridalio_android_paycoid_webview_error).equals(title.trim())) {
            titleMenuView.setCenterTitle(PaycoIdConfig.getAppName());
        } else {
            titleMenuView.setCenterTitle(title.trim());
        }

    }

    private void initParams() {
        Bundle args = getArguments();
        // Without arguments every field keeps its initializer default.
        if (args != null) {
            if (StringUtils.isNotBlank(args.getString("serviceProviderCode"))) {
                serviceProviderCode = args.getString("serviceProviderCode");
            } else {
                // A blank or missing serviceProviderCode falls back to "FRIENDS".
                serviceProviderCode = "FRIENDS";
            }

            // clientId, clientPackageName and appName keep their current value ("" at first) when
            // the argument is blank.
            if (StringUtils.isNotBlank(args.getString("clientId"))) {
                clientId = args.getString("clientId");
            }

            if (StringUtils.isNotBlank(args.getString("clientPackageName"))) {
                clientPackageName = args.getString("clientPackageName");
            }

            if (StringUtils.isNotBlank(args.getString("appName"))) {
                appName = args.getString("appName");
            }

            if (StringUtils.isNotBlank(args.getString("paycoLoginSdkVersion"))) {
                loginSdkVersion = args.getString("paycoLoginSdkVersion");
            } else {
                // A blank version falls back to "1.0.2"; it feeds both sdkVersion and the fail
                // result code.
                loginSdkVersion = "1.0.2";
            }

            // Only an absent key gives null here; a value of another Serializable type makes the
            // cast throw ClassCastException.
            langType = (LangType) args.getSerializable("langType");
            // A missing or non-LangType value becomes KOREAN.
            if (langType == null) {
                langType = LangType.KOREAN;
            }

        }
    }

    private void initView() {

        webView = (WebView) rootView.findViewById(R.id.com_pridalio_android_paycoid_auth_webview);
        // AuthWebViewClient sees every navigation of this view: redirects, permission prompts and
        // load errors.
        webView.setWebViewClient(new AuthWebViewClient());
        // Without JavaScript the onJsAlert and onJsConfirm handlers below would never fire.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // Together with the wide viewport, lays the page out at its declared viewport width and
        // zooms out to fit the screen.
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        // setSavePassword is applied only up to API 18.
        if (Build.VERSION.SDK_INT <= 18) {
            webView.getSettings().setSavePassword(false);
        }

        // Appends a fixed SDK tag, the default agent plus " PAYCOIDSDK/1.6.8", regardless of
        // loginSdkVersion.
        String userAgent = AppInfoUtils.getUserAgentString(webView, "PAYCOIDSDK", "1.6.8");
        webView.getSettings().setUserAgentString(userAgent);

        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                Logger.d(TAG, "Show javascript alert: " + message);
                // Returning true suppresses the WebView's own dialog; JsAlert receives the
                // JsResult, and the handle is kept so onDestroy can dismiss it.
                jsAlert = JsAlert.showCheckAlert(view, message, langType, result);
                return true;
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
                Logger.d(TAG, "Show javascript confirm alert: " + message);
                // Like the alert, but JsAlert receives the JsResult to confirm or cancel.
                jsAlert = JsAlert.showConfirmAlert(view, message, langType, result);
                return true;
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                // The title bar follows the page title as soon as it is known, before the page
                // finishes loading.
                displayTitle(title);
                super.onReceivedTitle(view, title);
            }

        });

        // url must already be set by loadAuthUrl; otherwise the empty string is loaded.
        webView.loadUrl(url);
    }

    /**
     * Builds the URL without loading it; initView does the loading.
     */
    private void loadAuthUrl(AuthActionType authActionType) {

        // Only AUTH_ONETIME_BY_WEBVIEW_LOGIN builds a URL, and actionType is never reassigned
        // here.
        switch (authActionType) {
            case AUTH_ONETIME_BY_WEBVIEW_LOGIN:


                // AuthState 생성 후 요청시 전달
                authState = AuthStateUtils.generateAuthState();

                // A fresh authState is generated per load and sent as the state parameter; the
                // redirect must echo it exactly.
                Uri.Builder builder = UrlManager.getAuthLoginUrl("EASYLOGIN",
                        PaycoIdConfig.getSimpleClientId(),
                        PaycoIdConfig.getAuthRedirectUri(),
                        PaycoIdConfig.getSimpleTermsParamValue(),
                        langType.getServerCode(),
                        authState).buildUpon();

                // Appended after the parameters UrlManager set, so it comes near the end of the
                // query, followed only by sdkVersion.
                builder.appendQueryParameter("serviceOfferYn", "N");

                // Depends on loginSdkVersion, so initParams has to run first.
                String normalizedVersion = Version.makeVersionAppendingByEnvType(loginSdkVersion, PaycoIdConfig.getEnvType());

                builder.appendQueryParameter("sdkVersion", normalizedVersion);

                // appendQueryParameter has already encoded each value, so this string is ready for
                // loadUrl.
                url = builder.build().toString();

                // 요청 페이지에 따라 페이코 로그인 결과 코드 offset 을 다르게 지정한다.
                this.failResultCode = AuthCallbackResultCodeOffset.LOGIN_FAIL.toResultCode(loginSdkVersion);

                break;
            // Other action types leave url empty and failResultCode 0.
            default:
                break;
        }
    }

    /**
     * 백 버튼이 눌러졌을 경우, 웹뷰의 히스토리가 존재하면 뒤로 이동
     */
    public void onBackPressed() {

        // 히스토리 이동(back)
        if (webView != null && webView.canGoBack()) {
            // Goes back one page inside the WebView; the fragment stays on screen.
            webView.goBack();
        } else {

            Activity activity = getActivity();
            if (ActivityUtils.activityNullOrFinishing(activity)) {
                return;
            }

            // With no WebView history the activity decides what back means.
            activity.onBackPressed();
        }

    }


    /*fragment lifecycle*/

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The superclass's view is not used; this method returns its own inflated rootView.
        super.onCreateView(inflater, container, savedInstanceState);

        // Static setting, so it affects every WebView in the process; the API exists from KitKat.
        if (PaycoIdConfig.isDebugEnable() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WebView.setWebContentsDebuggingEnabled(true);
        }

        Activity activity = getActivity();

        if (ActivityUtils.activityNullOrFinishing(activity)) {
            // Returning early leaves every field unset; onDestroy tolerates the null smsHandler
            // and jsAlert.
            return null;
        }

        this.appContext = activity.getApplicationContext();

        // SMS 처리 핸들러 생성
        smsHandler = new PaycoSmsHandler(activity, PaycoIdInstance.getInstance().getSmsHash());
        // Registered with the application context, and onDestroy unregisters with the same one.
        smsHandler.registerSmsReceiver(appContext);

        // 프래그먼트 전달 파라미터 처리
        initParams();

        // Order matters: initParams sets langType and loginSdkVersion for loadAuthUrl, and
        // loadAuthUrl sets url before initView loads it.
        rootView = inflater.inflate(R.layout.com_pridalio_android_paycoid_auth_webview, container, false);

        titleMenuView = (TitleMenuView) rootView.findViewById(R.id.com_pridalio_android_paycoid_title_menu_view);
        // White title bar background, passed as a colour string.
        titleMenuView.setBackgroundColor("#ffffff");

        // 이벤트 연결
        attachEvents();

        // 페이코 계정 추가 인증 페이지 URL 설정
        loadAuthUrl(actionType);

        // 웹뷰 설정 및 로드
        initView();

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Dismisses a JavaScript dialog that would otherwise outlive the fragment.
        if (jsAlert != null) {
            jsAlert.dismiss();
            jsAlert = null;
        }

        if (smsHandler != null) {
            // A null smsHandler means onCreateView returned early, so there is nothing to
            // unregister.
            smsHandler.unregisterSmsReceiver(appContext);
        }

        // Once cleared, shouldOverrideUrlLoading and onRequestPermissionsResult skip their
        // smsHandler calls.
        smsHandler = null;

    }

    @Override
    public void onPause() {
        // Nothing is paused here; the SMS receiver stays registered until onDestroy.
        super.onPause();

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // requestCode 를 통해 분기한다.
        // requestCode >> integer = 32bit = 4byte
        // 0b1010 0100 0100 0011 0000 XXXX XXXX XXXX
        //    Module Code Offset      Scenario Code Permission Code
        if ((requestCode & 0xa443000) != 172240896) {
            // Any code missing a bit of 0xa443000 (172240896) is not this module's, and
            // permissionRequested stays true.
            return;
        }

        // 클릭 처리 가능하도록 셋팅
        permissionRequested = false;

        // 전화번호 자동입력의 경우
        boolean isFillMobileRequestCode = (requestCode & 0xa443001) == 172240897;
        // Passes for 0xa443001 (172240897) and 0xa443003 (172240899), which both contain bit 0,
        // but not for 0xa443002 (172240898).
        if (isFillMobileRequestCode) {
            // Walks permissions and grantResults as parallel arrays and checks only
            // READ_PHONE_STATE, so in the combined request a denied RECEIVE_SMS changes nothing.
            // Empty arrays from an interrupted request skip the loop, yet the flag is already
            // cleared.
            for (int i = 0; i < permissions.length; i++) {
                if (permissions[i].equals("android.permission.READ_PHONE_STATE")) {
                    // 0 is PackageManager.PERMISSION_GRANTED.
                    if (grantResults[i] == 0) {
                        if (smsHandler != null) {
                            // Hands the WebView to smsHandler only after a granted phone-state
                            // result; skipped once onDestroy has cleared smsHandler.
                            smsHandler.callJsByFillMobileNumber(webView);
                        }
                    }
                }
            }
            // A denied permission just ends here; the page stays as is.
            return;
        }

    }

    @Override
    public void onResume() {
        super.onResume();

        checkMaxSimpleId();

    }


    /*inner class*/

    private class AuthWebViewClient extends WebViewClient {
        public AuthWebViewClient() {
        }

        /**
         * Compares only the encoded path, exactly; query and host are ignored.
         */
        private boolean isPathEqual(String url, String targetPath) {
            Uri uri = Uri.parse(url);
            // getEncodedPath can be null, and equals then returns false. E.g.
            // "/joinMobile.nhn?x=1" matches "/joinMobile.nhn", but "/joinMobile.nhn/" does not.
            return targetPath.equals(uri.getEncodedPath());
        }

        @Override
        public void onPageFinished(final WebView view, String url) {
            super.onPageFinished(view, url);
            // Runs after every page load, so a page carrying isBackButton=false wipes the history
            // behind it.
            clearWebViewHistory(view, url);
            // A blank title is skipped, so the header keeps its previous text instead of going
            // empty.
            if (StringUtils.isNotBlank(view.getTitle())) {
                displayTitle(view.getTitle());
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);

            // A null view or URL ends the check before any permission logic.
            if (view == null || url == null) {
                return;
            }

            // 권한 요청 처리 중인지 여부 확인
            if (permissionRequested) {
                // While a permission dialog is pending no second request is made;
                // onRequestPermissionsResult clears the flag.
                return;
            }

            // 전화번호 자동입력
            PermissionUtils.Request addMobileNumberRequest = null;

            // The first matching path wins, so the certify page gets the SMS-only request only for
            // JOIN.
            if (isPathEqual(url, "/certificate/mobile/certify.nhn") && actionType == AuthActionType.JOIN) {
                addMobileNumberRequest = new PermissionUtils.Request(172240898, "android.permission.RECEIVE_SMS");
            } else if (isPathEqual(url, "/joinMobileIdForPay.nhn")) {
                addMobileNumberRequest = new PermissionUtils.Request(172240897, "android.permission.READ_PHONE_STATE");
            } else if (isPathEqual(url, "/certificate/mobile/certify.nhn")
                    || isPathEqual(url, "/joinMobile.nhn")
                    || isPathEqual(url, "/phoneOwnerFindPwd.nhn")
                    || isPathEqual(url, "/certificate/phoneOwner/certifyPreprocess.nhn")) {
                // Both permissions go in one request, so a single onRequestPermissionsResult call
                // answers both.
                addMobileNumberRequest = new PermissionUtils.Request(172240899,
                        "android.permission.READ_PHONE_STATE",
                        "android.permission.RECEIVE_SMS");
            }

            if (addMobileNumberRequest != null && PermissionUtils.requestPermissionsIfPermissionsAbsent(AuthLoginWebViewFragment.this, addMobileNumberRequest)) {
                // Set only when a request was actually launched; already-granted permissions leave
                // the flag false.
                permissionRequested = true;
                return;
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // Each reported error shows its own dialog. The framework calls this deprecated
            // overload for failures of the main page.
            showErrorDialog();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String alteredUrl) {
            // 1. Server 와 App 간의 브릿지 역할
            // URL 값 결정
            String url = alteredUrl;
            if (url == null) {
                view.loadUrl(url);
                return false;
            }

            // Returning false lets the WebView load about:blank itself.
            if (url.startsWith("about:blank")) {
                return false;
            }

            // Branches are checked in order, so intent and market schemes win even if they start
            // with the redirect URI.
            if (UrlSchemeUtils.isIntentOrMarketScheme(url)) {
                UrlSchemeUtils.handlingIntentOrMarketScheme(view, url);
            } else if (url.startsWith(PaycoIdConfig.getAuthRedirectUri())) {

                // Response URL이 이동되면 아래 파리미터에 authState가 포함되었는지, 값이 요청 시와 동일한지 검사
                Uri uri = Uri.parse(url);

                // authState 체크
                String state = uri.getQueryParameter("state");
                boolean isStateBlank = StringUtils.isBlank(state);
                // A blank or mismatched state reports failure without reading code.
                if (isStateBlank || !state.equals(authState)) {
                    Logger.e(TAG, "authState does not match.");
                    doPostActions(failResultCode);
                    return true;
                }

                // Read only after the state check passed; it is trimmed before use below, so
                // surrounding spaces are dropped.
                final String code = uri.getQueryParameter("code");

                // 로그인 결과 account의 code가(오류 상태에서도) 비어있는 경우 State 처리없이 failResultCode return
                if (StringUtils.isBlank(code)) {
                    Logger.e(TAG, "AuthWebView response code not found:url=" + url);
                    doPostActions(failResultCode);
                    return true;
                }

                // Reached only with a matching state and a non-blank code.
                Intent intent = createAuthIntent(serviceProviderCode, clientId, clientPackageName, appName, loginSdkVersion);

                // requestCode goes out as -1, its initial value, since nothing in this class
                // assigns it; failResultCode is the value loadAuthUrl set.
                requestUserToken(code.trim(), clientId, intent, failResultCode, requestCode, langType);


            } else if (UriUtils.isPaycoScheme(url)) {
                // Payco scheme URLs never load in the WebView; they go to smsHandler with the
                // fragment's webView, and are dropped once smsHandler is null.
                if (smsHandler != null) {
                    smsHandler.callJsByPaycoAuth(url, webView);
                }
            } else {
                // Other URLs are loaded explicitly and true is returned, so every handled
                // navigation goes through this method.
                view.loadUrl(url);
            }
            // True tells the WebView not to load the URL itself; every branch above has either
            // handled the URL or loaded it explicitly.
            return true;
        }


    }
}
