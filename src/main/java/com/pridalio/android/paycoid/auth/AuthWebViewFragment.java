/*
 * Runs the sign-in, sign-up, ID and password recovery, simple-account and service-agreement web
 * pages inside a WebView and returns the outcome to the hosting activity. onCreateView reads the
 * arguments, picks the display language and calls checkThirdParty. That method either reads the
 * cached third-party flag or first fetches it from the server. makeInfos then builds the start
 * URL, a fresh authState and the failure code, and initView configures the WebView and loads the
 * URL. AuthWebViewClient asks for phone and SMS permissions on certain pages and catches the
 * redirect URIs. It checks the returned state against authState and hands the code to
 * getUserTokenInfos, or returns the agreement result through setResult.
 */
package com.pridalio.android.paycoid.auth;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import com.pridalio.android.paycoid.env.UrlMakeHelper;
import com.pridalio.android.paycoid.env.UrlManager;
import com.pridalio.android.paycoid.http.HttpExecutor;
import com.pridalio.android.paycoid.http.api.result.ApiResult;
import com.pridalio.android.paycoid.log.Logger;
import com.pridalio.android.paycoid.model.provider.ThirdPartyInfo;
import com.pridalio.android.paycoid.model.user.SimpleToken;
import com.pridalio.android.paycoid.preference.ServiceProviderPreference;
import com.pridalio.android.paycoid.util.ActivityUtils;
import com.pridalio.android.paycoid.util.AppInfoUtils;
import com.pridalio.android.paycoid.util.AuthLocaleUtils;
import com.pridalio.android.paycoid.util.AuthStateUtils;
import com.pridalio.android.paycoid.util.NetworkStateUtils;
import com.pridalio.android.paycoid.util.PaycoIdLoggerUtils;
import com.pridalio.android.paycoid.util.PaycoSmsHandler;
import com.pridalio.android.paycoid.util.PermissionUtils;
import com.pridalio.android.paycoid.util.StringUtils;
import com.pridalio.android.paycoid.util.UiThreadHelper;
import com.pridalio.android.paycoid.util.UriUtils;
import com.pridalio.android.paycoid.util.UrlSchemeUtils;
import com.pridalio.android.paycoid.util.Version;
import com.pridalio.android.paycoid.widget.JsAlert;
import com.pridalio.android.paycoid.widget.PaycoIdAlertDialogBuilder;
import com.pridalio.android.paycoid.widget.TitleMenuView;

import org.json.JSONObject;

/**
 * WebView 를 보여주기 위한 fragment.
 *
 */
public class AuthWebViewFragment extends AuthBaseFragment {
    /**
     * Log tag for every Logger call in this class.
     */
    private static final String TAG = AuthWebViewFragment.class.getSimpleName();
    /**
     * Base for this fragment's permission request codes; its lowest three hex digits are zero, so
     * the small offsets added below sit only in those bits and the base can be found again by
     * masking.
     */
    private static final int BASE_REQUEST_CODE = 0xa443000;
    /**
     * Base plus 1, so bit 0 is set; onRequestPermissionsResult tests this bit to decide whether to
     * fill in the mobile number.
     */
    private static final int READ_PHONE_STATE = BASE_REQUEST_CODE + 1;
    /**
     * Base plus 2 sets only bit 1, so a result for this code never passes the READ_PHONE_STATE
     * mask test.
     */
    private static final int RECEIVE_SMS = BASE_REQUEST_CODE + 2;

    /**
     * Stays null until initView runs, which may happen only after the third-party check returns
     * from the network, so onBackPressed checks for null.
     */
    private WebView webView = null;
    /**
     * Inflated once in onCreateView; initView and showWebViewError look up their child views in
     * it.
     */
    private View rootView;
    /**
     * Application context kept so that onDestroy unregisters the SMS receiver with the same
     * context it was registered with.
     */
    private Context mContext;
    /**
     * Set by makeInfos for the current action type and loaded by initView; empty until makeInfos
     * runs.
     */
    private String url = "";
    //WebView 호출시 authState 값
    private String authState = "";
    //로그인/가입/심플계정노출 여부 구분 값
    private AuthActionType authActionType = null;
    /**
     * Title bar whose left and right buttons are wired in attachEvents and whose centre text
     * follows the page title.
     */
    private TitleMenuView titleMenuView;
    //심플 계정 생성및 ID 정보 조회시 전달 받는 값.
    private SimpleToken simpleToken = null;
    //콜백 결과 값.
    private int successResponseCode = -1;
    //콜백 실패 결과 값.
    private int failResponseCode = 0;
    //로그인 url 에 덧붙일 추가 파라미터
    private PaycoIdExtraInfo paycoIdExtraInfo = null;
    //화면 표시 언어
    private LangType langType = LangType.KOREAN;

    /**
     * Null when onCreateView returned early and again after onDestroy, so every use checks it
     * first.
     */
    @Nullable
    private PaycoSmsHandler mPaycoSmsHandler;

    //js alert, js confirm 을 재정의하기 위한 dialog
    private JsAlert mJsAlert;

    //권한 요청 중 상태인지 저장되는 플래그
    private boolean mIsWaitingPermissionRequest = false;

    /**
     * 이벤트 연결.
     */
    private void attachEvents() {
        // The left button goes through onBackPressed so web history is walked first; the right
        // button closes the whole activity whatever the history holds.
        titleMenuView.setTitleClickListener(new TitleMenuView.TitleClickListener() {
            @Override
            public void onTitleClicked(final TitleMenuView.TitleEventType type) {
                //backbutton 을 클릭했을때.
                if (TitleMenuView.TitleEventType.LEFT.equals(type)) {
                    onBackPressed();
                } else if (TitleMenuView.TitleEventType.RIGHT.equals(type)) { //x button 을 클릭했을때
                    final Activity activity = getActivity();

                    // Skips finish when the fragment is no longer attached or the activity is
                    // already finishing.
                    if (!ActivityUtils.activityNullOrFinishing(activity)) {
                        activity.finish();
                    }
                }
            }
        });
    }

    /**
     * 최대 심플계정을 초과했는지 검증하는 메서드.
     * AuthActionType.SIMPLE_ACCOUNT 인 경우에만 한해서 검증한다. 생성 가능한 수를 초과했을경우 화면을 닫는다.
     */
    private void checkMaxSimpleId() {
        // Runs from onResume, so the limit is checked again each time the screen returns to the
        // foreground, not only at creation.
        if (authActionType == AuthActionType.SIMPLE_ACCOUNT) {
            if (!AccountHelper.isPossibleAddSimpleAccount()) {
                final Activity activity = getActivity();
                if (!ActivityUtils.activityNullOrFinishing(activity)) {
                    activity.finish();
                }
            }
        }
    }

    /**
     * Third party 제휴사인지 아닌지 검증한다.
     */
    private void checkThirdParty() {
        // The preference caches the third-party flag; a null Boolean means it is not yet known and
        // must be fetched before any URL is built.
        final ServiceProviderPreference pref = ServiceProviderPreference.get();
        Boolean isThirdParty = pref.isThirdParty();

        if (isThirdParty == null) {
            // Both callbacks post their work to the UI thread, because they show dialogs and load
            // the WebView.
            checkThirdParty(new HttpExecutor.OnResponseListener<JSONObject>() {
                @Override
                public void onFailure(@NonNull final Exception exception) {
                    UiThreadHelper.runOnUiThread(new Runnable() {
                        public void run() {
                            Logger.e(
                                    TAG,
                                    "MemberApi.getThirdPartyYn() API call not success:" + exception.getMessage());
                            // The error dialog passes 0 to doPostActions when the user confirms
                            // it.
                            showWebViewError(0);
                        }
                    });
                }

                @Override
                public void onSuccess(@NonNull final ApiResult<JSONObject> result) {
                    UiThreadHelper.runOnUiThread(new Runnable() {
                        public void run() {
                            try {
                                // Only "Y" or "N" store the flag and go on to build and load the
                                // URL. Any other value, or an exception while parsing, ends the
                                // flow. makeInfos has not run yet at that point, so
                                // failResponseCode still holds its initial 0.
                                final ThirdPartyInfo thirdPartyInfo = new ThirdPartyInfo(result.getData());
                                if ("Y".equals(thirdPartyInfo.getThirdPartyYn())) {
                                    pref.setThirdParty(true);
                                    makeInfos(authActionType, paycoIdExtraInfo);
                                    initView();
                                } else if ("N".equals(thirdPartyInfo.getThirdPartyYn())) {
                                    pref.setThirdParty(false);
                                    makeInfos(authActionType, paycoIdExtraInfo);
                                    initView();
                                } else {
                                    PaycoIdLoggerUtils.printError(
                                            TAG, result.getData(), "MemberApi.getThirdPartyYn() API call not success:");
                                    doPostActions(failResponseCode);
                                }
                            } catch (Exception e) {
                                PaycoIdLoggerUtils.printError(
                                        TAG, result.getData(), "MemberApi.getThirdPartyYn() API call not success:");
                                doPostActions(failResponseCode);
                            }
                        }
                    });
                }
            });
        } else {
            // With a cached flag the URL is built and loaded at once, with no network call.
            makeInfos(authActionType, paycoIdExtraInfo);
            initView();
        }
    }

    /**
     * isBackButton 파라미터 값이 false 인 경우에는 WebView.clearHistory 를 호출한다.
     *
     * @param url 클리어한 webview 에 시행한 page url 정보
     */
    private void clearWebViewHistory(WebView webView, String url) {
        // Stays null when the URL cannot be parsed or carries no isBackButton parameter, and then
        // history is kept.
        String isBackButton = null;

        try {
            Uri uri = Uri.parse(url);
            isBackButton = uri.getQueryParameter("isBackButton");
        } catch (Exception e) {
            String errorMessage = e.getMessage() + "|| Error URL=" + url;
            Logger.e(TAG, errorMessage, e);
        }

        if (isBackButton != null) {
            //백버튼 visible 혹은 invisible 체크 정보 값 전달 받는다.
            if (isBackButton.trim().equalsIgnoreCase("false")) {
                webView.clearHistory();
            }
        }
    }

    /**
     * 심플계정일 경우 노출시켜야 할 디자인 처리
     */
    private void displaySimpleAccount() {
        //타이틀 영역의 색을 치환
        titleMenuView.setBackgroundColor("#ffffff");
    }

    /**
     * 타이틀 이름을 세팅한다.
     */
    private void displayTitle(String title) {
        //컴포넌트 체크 후 설정.
        if (!isDetached() && getView() != null && getActivity() != null) {
            //웹뷰 에러시 앱 이름으로 설정.
            if (AuthLocaleUtils.getStringLocaleLang(
                    getActivity(), langType, R.string.com_pridalio_android_paycoid_webview_error).equals(title.trim())) {
                // When the page title equals the localized web-view error string, the app name is
                // shown instead; every other title is shown trimmed.
                titleMenuView.setCenterTitle(PaycoIdConfig.getAppName());
            } else {
                titleMenuView.setCenterTitle(title.trim());
            }
        }
    }

    /**
     * 본 화면이 사용할 파라미터 초기화.
     */
    private void initParams() {
        // Reads the same "authActionType" and "authExtraInfo" keys that goLoginByCalling writes;
        // with no arguments both fields keep their null defaults.
        final Bundle bundle = getArguments();

        if (bundle != null) {
            authActionType = (AuthActionType) bundle.getSerializable("authActionType");
            paycoIdExtraInfo = (PaycoIdExtraInfo) bundle.getSerializable("authExtraInfo");
        }
    }

    /**
     * WebView 를 설정하고 url 을 로드한다.
     */
    private void initView() {
        // WebView 가져오기 및 설정 등록
        webView = (WebView) rootView.findViewById(R.id.com_pridalio_android_paycoid_auth_webview);
        // WebView WebViewClient 등록.
        webView.setWebViewClient(new AuthWebViewClient());
        // JavaScript must be on for onJsAlert and onJsConfirm below to be called; DOM storage is
        // enabled as well.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);//wideviewport 를 사용하기위해 필요.
        // Only applied up to API 18; after that the setting is deprecated and the WebView no
        // longer saves passwords.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            webView.getSettings().setSavePassword(false);
        }
        //user-agent 설정
        String userAgentString = AppInfoUtils.getUserAgentString(
                webView, "PAYCOIDSDK", "1.6.8");
        webView.getSettings().setUserAgentString(userAgentString);

        // WebView WebChromeClient 등록
        webView.setWebChromeClient(new WebChromeClient() {
            // Returning true tells the WebView that the app shows the dialog itself. JsAlert
            // receives the JsResult so it can complete the script's call. Only the latest dialog
            // is kept, for dismissal in onDestroy.
            @Override
            public boolean onJsAlert(WebView view, String url, String message, final android.webkit.JsResult result) {
                Logger.d(TAG, "Show javascript alert: " + message);
                mJsAlert = JsAlert.showCheckAlert(view, message, langType, result);
                return true;
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message, final android.webkit.JsResult result) {
                Logger.d(TAG, "Show javascript confirm alert: " + message);
                mJsAlert = JsAlert.showConfirmAlert(view, message, langType, result);
                return true;
            }

            // Keeps the title bar in step with the page title as soon as the title arrives, before
            // onPageFinished also sets it.
            @Override
            public void onReceivedTitle(final WebView view, final String title) {
                displayTitle(title);
                super.onReceivedTitle(view, title);
            }
        });

        // Loads the URL chosen by makeInfos, so makeInfos must have run first.
        webView.loadUrl(url);

    }

    /**
     * Each call creates a new authState, which shouldOverrideUrlLoading later compares with the
     * redirect's state parameter. The login URL is always built first, because the ID and password
     * recovery URLs take it as an argument.
     */
    private void makeInfos(final AuthActionType authActionType, final PaycoIdExtraInfo paycoIdExtraInfo) {
        authState = AuthStateUtils.generateAuthState();
        final Uri.Builder authUriBuilder = UrlManager.getAuthLoginUrl(
                PaycoIdConfig.getServiceProviderCode(),
                PaycoIdConfig.getClientId(), PaycoIdConfig.getAuthRedirectUri(),
                PaycoIdConfig.getTermsParamValue(), langType.getServerCode(), authState).buildUpon();
        // Each extra entry becomes a query parameter. appendQueryParameter adds rather than
        // replaces, so an extra named like an existing parameter appears twice.
        if (paycoIdExtraInfo != null) {
            for (final String key : paycoIdExtraInfo.getExtraInfo().keySet()) {
                Logger.d(TAG, "=====key:" + key + "|value=" + paycoIdExtraInfo.getExtraInfo().get(key));
                authUriBuilder.appendQueryParameter(key, paycoIdExtraInfo.getExtraInfo().get(key));
            }
        }

        // Added after the extras, so the login URL, and the recovery URLs built from it, always
        // end with sdkVersion. The join URL does not get this parameter.
        authUriBuilder.appendQueryParameter("sdkVersion",
                Version.makeVersionAppendingByEnvType("1.6.8",
                        PaycoIdConfig.getEnvType()));
        final String authLoginUrl = authUriBuilder.build().toString();

        // Sets url and failResponseCode for each action type. SERVICE_AGREEMENT leaves
        // failResponseCode at 0, and successResponseCode keeps -1 in every case.
        switch (authActionType) {
            case LOGIN:
                url = authLoginUrl;
                failResponseCode = AuthCallbackResultCodeOffset.LOGIN_FAIL.toResultCode();
                break;
            // The join URL is built separately with the same parameters and extras, but it does
            // not carry sdkVersion.
            case JOIN:
                final Uri.Builder authJoinUriBuilder = UrlManager.getAuthJoinUrl(
                        PaycoIdConfig.getServiceProviderCode(),
                        PaycoIdConfig.getClientId(), PaycoIdConfig.getAuthRedirectUri(),
                        PaycoIdConfig.getTermsParamValue(), langType.getServerCode(), authState).buildUpon();
                if (paycoIdExtraInfo != null) {
                    for (final String key : paycoIdExtraInfo.getExtraInfo().keySet()) {
                        Logger.d(TAG, "=====key:" + key + "|value=" + paycoIdExtraInfo.getExtraInfo().get(key));
                        authJoinUriBuilder.appendQueryParameter(key, paycoIdExtraInfo.getExtraInfo().get(key));
                    }
                }
                url = authJoinUriBuilder.build().toString();
                failResponseCode = AuthCallbackResultCodeOffset.JOIN_FAIL.toResultCode();
                break;
            // Recovery pages take the full login URL, so that URL is passed to UrlManager together
            // with the provider code and language.
            case FIND_ID:
                final String authFindIdUrl = UrlManager.getAuthFindIdUrl(
                        PaycoIdConfig.getServiceProviderCode(), authLoginUrl, langType.getServerCode())
                        .buildUpon().build().toString();
                url = authFindIdUrl;
                failResponseCode = AuthCallbackResultCodeOffset.LOGIN_FAIL.toResultCode();
                break;
            case FIND_PASSWORD:
                final String authFindPwUrl = UrlManager.getAuthFindPasswordUrl(
                        PaycoIdConfig.getServiceProviderCode(), authLoginUrl, langType.getServerCode())
                        .buildUpon().build().toString();
                url = authFindPwUrl;
                failResponseCode = AuthCallbackResultCodeOffset.LOGIN_FAIL.toResultCode();
                break;
            // Uses the simple-account provider code, client ID and terms value, without the extras
            // or sdkVersion.
            case SIMPLE_ACCOUNT:
                url = UrlManager.getAuthLoginUrl(PaycoIdConfig.getSimpleServiceProviderCode(),
                        PaycoIdConfig.getSimpleClientId(),
                        PaycoIdConfig.getAuthRedirectUri(),
                        PaycoIdConfig.getSimpleTermsParamValue(), langType.getServerCode(), authState).buildUpon()
                        .build().toString();
                failResponseCode = AuthCallbackResultCodeOffset.SIMPLE_ACCOUNT_FAIL.toResultCode();
                // Only this action type repaints the title bar.
                displaySimpleAccount();
                break;
            case SERVICE_AGREEMENT:
                //service agreement 정보 추출.
                final Bundle bundle = getArguments();
                if (bundle != null) {
                    simpleToken = (SimpleToken) bundle.getSerializable("simpleToken");
                }
                url = UrlMakeHelper.getTermsUrl(simpleToken.getTermsToken(), langType.getServerCode());
                break;
            default:
        }
    }

    /**
     * WebView Error 공통 Dialog.
     */
    private void showWebViewError(final int resCode) {
        // Skips the dialog when the fragment has no view or activity, or the activity is
        // finishing.
        if (!isDetached() && getView() != null && getActivity() != null) {
            if (!getActivity().isFinishing()) {
                // Shows the empty placeholder view in place of the page while the dialog is up.
                rootView.findViewById(R.id.com_pridalio_android_paycoid_auth_webview_empty).setVisibility(View.VISIBLE);
                int messageString = R.string.com_pridalio_android_paycoid_webview_error_msg;
                // Shows the network-unavailable message instead when there is no data connection.
                if (!NetworkStateUtils.isDataConnected(getActivity())) {
                    messageString = R.string.com_pridalio_android_paycoid_network_state_not_available;
                }

                new PaycoIdAlertDialogBuilder(getActivity())
                        .setMessage(AuthLocaleUtils.getStringLocaleLang(getActivity(), langType, messageString))
                        .setPositiveButton(AuthLocaleUtils.getStringLocaleLang(getActivity(), langType,
                                        R.string.com_pridalio_android_paycoid_confirm),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(final DialogInterface dialog, final int id) {
                                        // The screen only ends when the user confirms; resCode
                                        // goes unchanged to doPostActions.
                                        doPostActions(resCode);
                                    }
                                }
                        )
                        .create()
                        .show();
            }
        }
    }

    /**
     * 다시 로그인 화면을 호출하기 위한 동작.
     */
    public void goLoginByCalling() {
        // Uses the same argument keys that initParams reads and keeps the current extras, so the
        // simple-login screen gets the same extra parameters.
        final Bundle bundle = new Bundle();
        bundle.putSerializable("authActionType", AuthActionType.SIMPLE_LOGIN);
        bundle.putSerializable("authExtraInfo", paycoIdExtraInfo);

        final Activity activity = getActivity();
        // The host activity is cast to AuthActivity, so this works only when the fragment is
        // hosted there.
        if (activity != null) {
            ((AuthActivity) activity).replaceSimpleLogin(bundle);
        }
    }

    /**
     * webview 에서 back 키 입력시 webview 가 가진 stack 의 이전 웹페이지로 돌아간다.
     * 만일 더이상 할 이전 페이지가 없으면 activity 자체에 back 을 전달한다.
     */
    public void onBackPressed() {
        // Back moves through the WebView's own history first; when none is left, or before
        // initView has created the WebView, the activity handles it.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            final Activity activity = getActivity();
            if (activity != null) {
                activity.onBackPressed();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        /*
         * Android 4.4 (API level 19) and later에서만 크롬 디버깅이 가능.
         */
        if (PaycoIdConfig.isDebugEnable() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Remote Chrome debugging of WebViews exists from API 19 on and is switched on only in
            // debug configuration.
            WebView.setWebContentsDebuggingEnabled(true);
        }

        final Activity activity = getActivity();
        // Activity가 이미 종료된 상태이면, View 객체 생성 끝낸다.
        if (ActivityUtils.activityNullOrFinishing(activity)) {
            return null;
        }

        mContext = activity.getApplicationContext();
        // The SMS receiver is registered before any page loads and unregistered in onDestroy.
        mPaycoSmsHandler = new PaycoSmsHandler(activity, PaycoIdInstance.getInstance().getSmsHash());
        mPaycoSmsHandler.registerSmsReceiver(mContext);
        initParams();

        // Simple accounts use the device's system language; every other action uses the configured
        // language.
        if (authActionType == AuthActionType.SIMPLE_ACCOUNT) {
            langType = LangType.getLangType(AuthLocaleUtils.getSystemLocaleLang());
        } else {
            langType = PaycoIdConfig.getLangType();
        }
        rootView = inflater.inflate(R.layout.com_pridalio_android_paycoid_auth_webview, container, false);

        titleMenuView =
                (TitleMenuView) rootView.findViewById(R.id.com_pridalio_android_paycoid_title_menu_view);

        attachEvents();
        // Runs last because it may build the URL and call initView at once, and initView needs
        // rootView and titleMenuView to be set already.
        checkThirdParty();

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismisses any open JavaScript dialog so it does not outlive the fragment.
        if (mJsAlert != null) {
            mJsAlert.dismiss();
            mJsAlert = null;
        }

        if (mPaycoSmsHandler != null) {
            mPaycoSmsHandler.unregisterSmsReceiver(mContext);
        }
        // Cleared in every case, so later permission results and page callbacks skip the handler.
        mPaycoSmsHandler = null;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Ignores requests not made here. For example, code 1 masked with the base gives 0, which
        // is not equal to the base.
        if ((requestCode & BASE_REQUEST_CODE) != BASE_REQUEST_CODE) {
            return;
        }

        // Cleared before the result is inspected, so the next page start may ask for permissions
        // again.
        mIsWaitingPermissionRequest = false;

        // Base plus 1 and base plus 3 both have bit 0 set and pass; base plus 2 does not. The
        // number is filled in only when READ_PHONE_STATE itself was granted.
        if ((requestCode & READ_PHONE_STATE) == READ_PHONE_STATE) {
            for (int index = 0; index < permissions.length; index++) {
                if (permissions[index].equals(Manifest.permission.READ_PHONE_STATE)) {
                    if (grantResults[index] == PackageManager.PERMISSION_GRANTED) {
                        if (mPaycoSmsHandler != null) {
                            mPaycoSmsHandler.callJsByFillMobileNumber(webView);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-checks the simple-account limit whenever the screen resumes.
        checkMaxSimpleId();
    }


    /**
     * WebView 의 event 처리를 위한 WebViewClient class.
     *
     */
    private class AuthWebViewClient extends WebViewClient {

        public AuthWebViewClient() {
        }

        private boolean endsWithUrl(String targetUrl, String appendPath) {
            final Uri targetUri = Uri.parse(targetUrl);

            if (appendPath.equals(targetUri.getEncodedPath())) {
                return true;
            }

            return false;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Clears history only after the page has finished, so the finished page is the one
            // that decides whether back can return.
            clearWebViewHistory(view, url);

            // Blank titles are skipped so the title bar keeps its last text.
            if (StringUtils.isNotBlank(view.getTitle())) {
                displayTitle(view.getTitle());
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);

            if (view == null || url == null) {
                return;
            }

            // While a permission dialog is pending, later pages ask for nothing, so requests do
            // not pile up.
            if (mIsWaitingPermissionRequest) {
                return;
            }

            PermissionUtils.Request request = null;
            // Order matters here. certify.nhn during JOIN asks only for SMS, while the same path
            // in other flows falls through to the last branch and asks for both permissions.
            if (endsWithUrl(url, "/certificate/mobile/certify.nhn") && authActionType == AuthActionType.JOIN) {
                request = new PermissionUtils.Request(
                        RECEIVE_SMS, Manifest.permission.RECEIVE_SMS);
            } else if (endsWithUrl(url, "/joinMobileIdForPay.nhn")) {
                request = new PermissionUtils.Request(
                        READ_PHONE_STATE, Manifest.permission.READ_PHONE_STATE);
            } else if (endsWithUrl(url, "/certificate/mobile/certify.nhn")
                    || endsWithUrl(url, "/joinMobile.nhn")
                    || endsWithUrl(url, "/phoneOwnerFindPwd.nhn")
                    || endsWithUrl(url, "/certificate/phoneOwner/certifyPreprocess.nhn")) {
                // Base plus 3 sets bits 0 and 1, so its result also passes the phone-state test in
                // onRequestPermissionsResult.
                request = new PermissionUtils.Request(
                        BASE_REQUEST_CODE + 3,
                        Manifest.permission.READ_PHONE_STATE,
                        Manifest.permission.RECEIVE_SMS);
            }

            if (request != null) {
                // The waiting flag is set only when a request was actually made, that is, when a
                // permission was missing.
                if (PermissionUtils.requestPermissionsIfPermissionsAbsent(
                        AuthWebViewFragment.this, request)) {
                    mIsWaitingPermissionRequest = true;
                }
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);

            // Any load error shows the shared dialog, and confirming it passes 0 to doPostActions.
            showWebViewError(0);
        }

        @Override
        public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
            if (url == null) {
                view.loadUrl(url);
                return false;
            }

            // Returning false lets the WebView load about:blank itself.
            if (url.startsWith("about:blank")) {
                return false;
            }

            // Intent and market URLs are handed to UrlSchemeUtils instead of loading in the
            // WebView.
            if (UrlSchemeUtils.isIntentOrMarketScheme(url)) {
                UrlSchemeUtils.handlingIntentOrMarketScheme(view, url);
            } else if (url.startsWith(PaycoIdConfig.getAuthRedirectUri())) {
                final Uri uri = Uri.parse(url);
                final String state = uri.getQueryParameter("state");
                if (StringUtils.isBlank(state) || !state.equals(authState)) {
                    Logger.e(TAG, "authState does not match.");
                    if (authActionType == AuthActionType.SIMPLE_ACCOUNT) {
                        final Activity activity = getActivity();
                        if (!ActivityUtils.activityNullOrFinishing(activity)) {
                            displayMsg(AuthLocaleUtils.getStringLocaleLang(
                                    activity, langType, R.string.com_pridalio_android_paycoid_auth_simple_account_fail_msg));
                            activity.finish();
                        }
                    } else {
                        doPostActions(failResponseCode);
                    }
                    return true;
                }

                // The code parameter is the token handed to getUserTokenInfos; when it is missing,
                // the flow fails the same way as a state mismatch.
                final String authToken = uri.getQueryParameter("code");
                if (StringUtils.isBlank(authToken)) {
                    Logger.e(TAG, "AuthWebView response code not found:url=" + url);
                    if (authActionType == AuthActionType.SIMPLE_ACCOUNT) {
                        final Activity activity = getActivity();
                        if (!ActivityUtils.activityNullOrFinishing(activity)) {
                            displayMsg(AuthLocaleUtils.getStringLocaleLang(
                                    activity, langType, R.string.com_pridalio_android_paycoid_auth_simple_account_fail_msg));
                            activity.finish();
                        }
                    } else {
                        doPostActions(failResponseCode);
                    }
                    return true;
                }

                // A blank serviceExtra becomes "" so the trim below cannot fail.
                String serviceExtra = uri.getQueryParameter("serviceExtra");
                if (StringUtils.isBlank(serviceExtra)) {
                    serviceExtra = "";
                }

                // Checked for every action type. When no more simple accounts can be added,
                // simple-account flows close, and the others switch to simple login.
                if (AccountHelper.isPossibleAddSimpleAccount()) {
                    getUserTokenInfos(
                            authToken.trim(),
                            serviceExtra.trim(),
                            failResponseCode,
                            successResponseCode, authActionType, langType);
                } else {
                    if (authActionType == AuthActionType.SIMPLE_ACCOUNT) {
                        final Activity activity = getActivity();
                        if (!ActivityUtils.activityNullOrFinishing(activity)) {
                            activity.finish();
                        }
                    } else {
                        goLoginByCalling();
                    }
                }
            } else if (url.startsWith(PaycoIdConfig.getAuthAgreementRedirectUri())) {
                final Uri uri = Uri.parse(url);
                String status = uri.getQueryParameter("serviceExtra");
                if (StringUtils.isNotBlank(status)) {
                    simpleToken.setExtraInfo(status);
                }

                final Intent intentData = new Intent();
                intentData.putExtra("simpleToken", simpleToken);

                final Activity activity = getActivity();
                if (!ActivityUtils.activityNullOrFinishing(activity)) {
                    activity.setResult(AuthCallbackResultCodeOffset.AGREEMENT_SUCCESS.toResultCode(),
                            intentData);
                    activity.finish();
                }
            } else if (UriUtils.isPaycoScheme(url)) {
                if (mPaycoSmsHandler != null) {
                    mPaycoSmsHandler.callJsByPaycoAuth(url, webView);
                }
            } else {
                // Any other URL is loaded explicitly in the same WebView.
                view.loadUrl(url);
            }

            // True tells the WebView not to load the URL itself, since every branch above has
            // already handled it.
            return true;
        }
    }

}
