/*
 * Base activity for the SDK screens. It offers a network-connection check, a localized network
 * message, and a check that the environment passed by the launching intent matches the one
 * PaycoIdConfig was initialized with.
 */
package com.pridalio.android.paycoid.base;

import android.app.Activity;
import android.content.Intent;

import com.pridalio.android.paycoid.EnvType;
import com.pridalio.android.paycoid.LangType;
import com.pridalio.android.paycoid.auth.PaycoIdConfig;
import com.pridalio.android.paycoid.log.Logger;
import com.pridalio.android.paycoid.util.NetworkStateUtils;
import com.pridalio.android.paycoid.util.PaycoIdUtils;
import com.pridalio.android.paycoid.util.StringUtils;

public class BaseActivity extends Activity {
    protected static final String PAYCO_LOGIN_ENV_TYPE_KEY = "paycoLoginEnvType";
    protected static final String PAYCO_ID_ENV_TYPE_KEY = "paycoIdEnvType";
    private static final String TAG = BaseActivity.class.getSimpleName();

    /**
     * 현재 네트워크 연결이 되어있는지 여부를 반환한다.
     * 
     * @return boolean
     */
    public boolean isDataConnected() {
        return NetworkStateUtils.isDataConnected(this);
    }

    /**
     * 호출된 {@link Activity}의 환경과 초기화된 {@link PaycoIdConfig}의 {@link EnvType}이 일치하는지 여부를 반환한다.
     * 
     * @param intent Activity를 호출하기 위해 전달받은 인텐트
     * @return boolean
     */
    public boolean isMatchedEnvType(Intent intent) {
        // Only the login env key is read. An absent or blank value leaves nothing to compare, so
        // the method returns true.
        String previousEnvTypeString = intent.getStringExtra(PAYCO_LOGIN_ENV_TYPE_KEY);
        if (StringUtils.isNotBlank(previousEnvTypeString)) {
            EnvType currentEnvType = PaycoIdConfig.getEnvType();
            // EnvType.valueOf throws IllegalArgumentException unless the extra is an exact
            // constant name, and this method does not catch it.
            EnvType previousEnvType = EnvType.valueOf(previousEnvTypeString);
            if (currentEnvType != previousEnvType) {
                Logger.d(TAG, "EnvType does not match (PaycoId: " + currentEnvType + ", PaycoLogin: "
                        + previousEnvType + ").");
                return false;
            }
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    public void showMsgNetworkAvailable(LangType langType) {
        PaycoIdUtils.showMsgNetworkAvailableOnUiThread(this, langType);
    }

}
