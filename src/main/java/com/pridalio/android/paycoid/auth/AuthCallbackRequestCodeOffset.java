package com.pridalio.android.paycoid.auth;

import com.pridalio.android.paycoid.util.StringUtils;
import com.pridalio.android.paycoid.util.Version;

/**
 * 요청 페이지(로그인/가입 페이지)에서 결과를 받을 때 사용하는 requestCode.
 * 서비스 제공자 버전이 1.0.2 이하이면 기존 코드를, 그 외에는 OFFSET 41750을 적용한 코드를 사용한다.
 */
public enum AuthCallbackRequestCodeOffset {
    LOGIN(0, 100),
    JOIN(1, 101),
    AGREEMENT(2, 102),
    VIEW_LOGOUT(3, 103),
    /**
     * OP 1회용 ID 기능의 요청 코드
     */
    ONETIME(4, 1000),
    ;

    /**
     * Offset codes are 41750 + offset. For example, LOGIN gives 41750 and ONETIME gives 41754.
     */
    private static final int CALLBACK_REQUEST_CODE_OFFSET = 41750;

    private final int offset;
    private final int oldRequestCode;

    private AuthCallbackRequestCodeOffset(int offset, int oldRequestCode) {
        this.offset = offset;
        this.oldRequestCode = oldRequestCode;
    }

    public int getOldRequestCode() {
        return oldRequestCode;
    }

    public int toRequestCode() {
        return CALLBACK_REQUEST_CODE_OFFSET + offset;
    }

    public int toRequestCode(String providerVersion) {
        if (StringUtils.isBlank(providerVersion)) {
            // 버전이 없으면 1.0.2로 간주하여 기존 요청 코드를 사용
            providerVersion = "1.0.2";
        }

        Version serviceProviderVersion = new Version(providerVersion);
        Version minVersionUsingOffsetRequestCode = new Version("1.0.2");

        // Version 1.0.2 itself and older get the old code. For example, "1.0.2" gives LOGIN 100,
        // while "1.0.3" gives 41750. A blank version is treated as 1.0.2.
        if (serviceProviderVersion.compareTo(minVersionUsingOffsetRequestCode) <= 0) {
            return oldRequestCode;
        }
        else {
            return CALLBACK_REQUEST_CODE_OFFSET + offset;
        }
    }
}
