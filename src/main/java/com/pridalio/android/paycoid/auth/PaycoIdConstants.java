/*
 * Collects the string and number constants that the login SDK shares across its classes: request
 * parameter keys, OAuth redirect URIs, API error and return codes, stored-data keys, Y/N and
 * on/off flag values, login types, service provider codes and client credentials per environment.
 * Almost every field is a compile-time final value. ACCOUNT_TYPE and the three SMS host and
 * callback keys are plain mutable statics instead. PaycoIdInstance.init overwrites ACCOUNT_TYPE
 * from a string resource. OS_VERSION and DEVICE_MODEL are read from android.os.Build once, when
 * the class is first loaded.
 */
package com.pridalio.android.paycoid.auth;

import android.os.Build;

/**
 * PAYCO 아이디 SDK 관련 상수값 정의
 */
public class PaycoIdConstants {

    public static final String PAYCO_SERVICE_NAME = "PAYCO";
    public static final String PAYCO_ID_SDK_NAME = "PAYCOIDSDK";
    public static final String PAYCO_LOGIN_SDK_NAME = "PAYCOLOGINSDK";
    public static final String OS_NAME = "Android";
    /**
     * Taken from Build.VERSION.RELEASE when the class loads, so it is a human-readable release
     * string rather than an API level number.
     */
    public static final String OS_VERSION = Build.VERSION.RELEASE;
    public static final String DEVICE_MODEL = Build.MODEL;
    public static final int BUILD_VERSION_CODES_JELLYBEAN = 18;
    public static final int BUILD_VERSION_CODES_KITKAT = 19;
    public static final String PAYCO_LOGIN_SDK_VERSION_1_0_2 = "1.0.2";
    public static final String MEMBER_SERVER_API_VERSION = "1.0";
    public static final String API_ERROR_CODE_AUTH_FAIL = "024";
    public static final String API_ERROR_CODE_NOT_AGREEMENT = "430";
    /**
     * PaycoIdInstance.doLogoutByApi compares the logout response's loginStatus against this value;
     * any other status is only logged.
     */
    public static final String RETURN_CODE_SUCCESS = "0";
    public static final String APPLOGIN_CODE_TYPE = "OAUTH_LOGIN_BY_EASYLOGIN";

    public static final String PARAM_STATE = "state";
    public static final String PARAM_CODE = "code";

    public static final String PARAM_WEBVIEW_HISTORY_FILTERING = "isBackButton";
    /**
     * Paired with PARAM_WEBVIEW_HISTORY_FILTERING as its value; both are strings, so the flag is
     * sent as the text "false" and not as a boolean.
     */
    public static final String PARAM_WEBVIEW_HISTORY_FILTERING_VALUE = "false";

    public static final String LOGIN_WEBVIEW_PARAM_SDK_VERSION_KEY = "sdkVersion";
    /**
     * The two redirect URIs differ only in their path, one for the OAuth callback and one for the
     * agreement callback, so code matching them must compare the whole URI and not just the host.
     */
    public static final String AUTH_REDIRECT_URI = "https://payco/oauth2.0/appCallback";
    public static final String AUTH_AGREEMENT_REDIRECT_URI = "https://payco/agreement/appCallback";
    public static final String PARAM_AUTH_GRANT_TYPE = "authorization_code";

    public static final String DEFAULT_IP = "127.0.0.1";
    public static final String PARAM_HTTP_METHOD_POST = "POST";
    public static final String PARAM_EXTRA_INFO = "serviceExtra";

    /**
     * AuthActivity reads the AuthActionType stored under this key. PaycoIdNavigator puts either a
     * PaycoIdExtraInfo under PARAM_AUTH_EXTRA_INFO or a SimpleToken under
     * PARAM_SIMPLE_TOKEN_OBJECT beside it.
     */
    public static final String PARAM_AUTH_ACTION_TYPE = "authActionType";
    public static final String PARAM_AUTH_EXTRA_INFO = "authExtraInfo";
    public static final String PARAM_SIMPLE_TOKEN_OBJECT = "simpleToken";
    public static final String PARAM_AUTHTOKEN_TYPE = "authtokenType";

    public static final String AID_SID = "payco_app";
    public static final String AID_TOAST_BID_PARAM = "&toast_bid=donotsetcookie";

    public static final int METHOD_GET = 0;
    public static final int METHOD_POST = 1;

    /**
     * Not final on purpose of the shown code: PaycoIdInstance.init replaces it with a string
     * resource, and checkLoginIdExist matches system accounts against the replaced value. This
     * literal only holds until init runs.
     */
    public static String ACCOUNT_TYPE = "com.pridalio.android.paycoaccount";

    public static final String KEY_VERSION = "paycoid_version";
    public static final String KEY_TOKEN = "paycoid_token";
    public static final String KEY_CREATED = "paycoid_created";
    public static final String KEY_UPDATED = "paycoid_updated";

    /**
     * Two pairs of flag spellings, Y/N and on/off. They are separate constants, so a "Y" check
     * does not accept "on".
     */
    public static final String VALID = "Y";
    public static final String ON = "on";
    public static final String INVALID = "N";
    public static final String OFF = "off";

    public static final int MAX_NUM_SIMPLE_ID = 3;
    /**
     * PaycoIdInstance starts its loginType as LOGIN_TYPE_SIMPLE, and setLoginData also sets it.
     * deleteLoginPreference sets it to an empty string, which matches neither type.
     */
    public static final String LOGIN_TYPE_NORMAL = "normal";
    public static final String LOGIN_TYPE_SIMPLE = "simple";

    public static final String THIRD_PARTY_UI_COLOR = "#ffffff";
    public static final String DEFAULT_UI_COLOR = "#ffffff";

    public static final int DEFAULT_VIEW_ID = 100;

    // 간편로그인용 상수값 정의
    public static final String SERVICE_PROVIDER_CODE_BY_TICKETLINK = "TKLINK";
    public static final String SERVICE_PROVIDER_CODE_EASYLOGIN = "EASYLOGIN";
    public static final String SERVICE_PROVIDER_CODE_FRIENDS = "FRIENDS";
    /**
     * An alias of SERVICE_PROVIDER_CODE_EASYLOGIN, so it follows that constant's value.
     */
    public static final String SIMPLE_LOGIN_SERVICE_PROVIDER_CODE = SERVICE_PROVIDER_CODE_EASYLOGIN;
    /**
     * Separate client id and secret pairs for the alpha and real environments. The alpha and real
     * variants are never chosen between here.
     */
    public static final String SIMPLE_LOGIN_ALPHA_CLIENT_ID = "YOUR_ALPHA_CLIENT_ID";
    public static final String SIMPLE_LOGIN_REAL_CLIENT_ID = "YOUR_REAL_CLIENT_ID";
    public static final String SIMPLE_LOGIN_ALPHA_CLIENT_SECRET = "YOUR_ALPHA_CLIENT_SECRET";
    public static final String SIMPLE_LOGIN_REAL_CLIENT_SECRET = "YOUR_REAL_CLIENT_SECRET";
    // 3자 SDK 사용시 추가 파라미터 키
    public static final String ADDITIONAL_PARAM_FOR_3RD_SERVICE_OFFER_YN_KEY = "serviceOfferYn";
    /**
     * Extra parameter keys for a third-party service: one is an offer Y/N flag, the other the
     * service's own client id.
     */
    public static final String ADDITIONAL_PARAM_FOR_3RD_SERVICE_CLIENT_ID_KEY = "serviceClientId";

    /**
     * Mutable statics like ACCOUNT_TYPE, so any class can reassign these host and callback names
     * at runtime.
     */
    public static String AUTH_SMS_INFO_BY_PHONE_NUMBER_HOST = "getPhoneNumber";
    public static String AUTH_SMS_INFO_BY_SMS_AUTH_NUMBER_HOST = "getPaycoSmsAuthInfo";
    public static String AUTH_SMS_INFO_CALLBACK_KEY = "callback";

    /**
     * Groups the page paths by flow: dormant-account certification, password recovery, normal
     * join, simple join and mobile certification. Each path starts with a slash.
     */
    public static class UrlPathForPermission {
        // 휴면계정인증
        public static final String DORMANT_CERTIFY_PATH = "/certificate/phoneOwner/certifyPreprocess.nhn";

        // 비밀번호찾기
        public static final String PHONE_OWNER_FIND_PWD_PATH = "/phoneOwnerFindPwd.nhn";

        // 일반가입
        public static final String JOIN_MOBILE_PATH = "/joinMobile.nhn";

        // 간편가입
        public static final String JOIN_MOBILE_ID_FOR_PAY_PATH = "/joinMobileIdForPay.nhn";

        public static final String CERTIFY_PATH = "/certificate/mobile/certify.nhn";
    }
}
