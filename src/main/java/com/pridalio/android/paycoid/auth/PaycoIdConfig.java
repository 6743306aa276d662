/*
 * Every getter goes through config(), which reads the configuration held by the PaycoIdManager
 * singleton at call time, so nothing is cached here. The simple-login values are fixed constants,
 * and the only part chosen at run time is which environment pair to use.
 */
package com.pridalio.android.paycoid.auth;

import com.pridalio.android.paycoid.EnvType;
import com.pridalio.android.paycoid.LangType;
import com.pridalio.android.paycoid.PaycoIdExtraInfo;
import com.pridalio.android.paycoid.PaycoIdManager;
import com.pridalio.android.paycoid.PaycoIdManagerConfiguration;

/**
 * Static view of the configuration given to PaycoIdManager.init, plus the fixed values of the
 * simple-login (EASYLOGIN) client. Every getter but isDebugEnable needs init first.
 */
public class PaycoIdConfig {

    /**
     * Reads the manager's configuration fresh on every call. Calling it before PaycoIdManager.init
     * has supplied a configuration leaves nothing valid to read.
     */
    private static PaycoIdManagerConfiguration config() {
        return PaycoIdManager.getInstance().getPaycoIdManagerConfiguration();
    }

    public static String getAppName() {
        return config().getAppName();
    }

    public static String getClientId() {
        return config().getClientId();
    }

    public static String getClientSecret() {
        return config().getClientSecret();
    }

    public static String getServiceProviderCode() {
        return config().getServiceProviderCode();
    }

    public static EnvType getEnvType() {
        return config().getEnvType();
    }

    public static LangType getLangType() {
        return config().getLangType();
    }

    public static PaycoIdExtraInfo getExtraInfo() {
        return config().getExtraInfo();
    }

    public static String getUiColor() {
        return config().getUiColor();
    }

    /**
     * Logger reads this when its class loads, possibly before init, so it must not throw.
     */
    public static boolean isDebugEnable() {
        PaycoIdManager manager = PaycoIdManager.getInstance();
        return manager.isInitialized() && manager.getPaycoIdManagerConfiguration().isDebug();
    }

    public static String getTermsParamValue() {
        // Turns the service-terms boolean into the Yn value used as serviceTermsYn in the login
        // URLs.
        return config().isServiceTerms() ? PaycoIdConstants.VALID : PaycoIdConstants.INVALID;
    }

    public static String getAuthRedirectUri() {
        return PaycoIdConstants.AUTH_REDIRECT_URI;
    }

    public static String getAuthAgreementRedirectUri() {
        return PaycoIdConstants.AUTH_AGREEMENT_REDIRECT_URI;
    }

    public static String getSimpleServiceProviderCode() {
        return PaycoIdConstants.SIMPLE_LOGIN_SERVICE_PROVIDER_CODE;
    }

    public static String getSimpleClientId() {
        // Only REAL gets the real credentials. DEMO and any other environment fall to the alpha
        // pair, even though UrlManager gives DEMO its own base URLs.
        return getEnvType() == EnvType.REAL
               ? PaycoIdConstants.SIMPLE_LOGIN_REAL_CLIENT_ID : PaycoIdConstants.SIMPLE_LOGIN_ALPHA_CLIENT_ID;
    }

    /**
     * Tests the same condition as getSimpleClientId, so the id and the secret always come from the
     * same pair.
     */
    public static String getSimpleClientSecret() {
        return getEnvType() == EnvType.REAL
               ? PaycoIdConstants.SIMPLE_LOGIN_REAL_CLIENT_SECRET : PaycoIdConstants.SIMPLE_LOGIN_ALPHA_CLIENT_SECRET;
    }

    /**
     * The simple-login client shows no service terms of its own.
     */
    public static String getSimpleTermsParamValue() {
        return PaycoIdConstants.INVALID;
    }
}
