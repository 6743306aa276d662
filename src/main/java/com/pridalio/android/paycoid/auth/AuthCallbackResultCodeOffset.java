package com.pridalio.android.paycoid.auth;

import com.pridalio.android.paycoid.util.StringUtils;
import com.pridalio.android.paycoid.util.Version;

/**
 * 로그인/가입 결과를 전달받는 페이지에서 사용하는 결과 코드.
 * 서비스 제공자 버전이 1.0.2 이하이면 기존 코드를, 그 외에는 OFFSET 49942를 적용한 코드를 사용한다.
 */
public enum AuthCallbackResultCodeOffset {
    SIMPLE_ACCOUNT_FAIL(0, 200),
    LOGIN_FAIL(1, 201),
    JOIN_FAIL(2, 202),
    AGREEMENT_SUCCESS(3, 203),
    VIEW_LOGOUT_SUCCESS(4, 204),
    VIEW_LOGOUT_FAIL(5, 205),
    /**
     * OP 1회용 ID 기능의 성공 코드
     */
    ONETIME_SUCCESS(6, 2000),
    /**
     * results only when join paycoapp
     */
    JOIN_PAYCOAPP_SUCCESS(7, 2001),
    /**
     * Offset 8 is not assigned in this enum, so ENV_MATCH_FAIL maps to 49951 rather than 49950.
     */
    ENV_MATCH_FAIL(9, 2003),
    ;

    /**
     * Offset result codes are 49942 + offset. For example, SIMPLE_ACCOUNT_FAIL gives 49942 and
     * JOIN_PAYCOAPP_SUCCESS gives 49949. This range does not overlap the request codes 41750 to
     * 41754.
     */
    private static final int CALLBACK_RESPONSE_CODE_OFFSET = 49942;

    private final int offset;
    private final int oldResultCode;

    private AuthCallbackResultCodeOffset(int offset, int oldResultCode) {
        this.offset = offset;
        this.oldResultCode = oldResultCode;
    }

    /**
     * Get old callback result code used for service provider versions 1.0.2 or below
     *
     * @return old callback result code
     */
    public int getOldResultCode() {
        return oldResultCode;
    }

    /**
     * Get callback result code with offset applied
     *
     * @return callback result code
     */
    public int toResultCode() {
        return CALLBACK_RESPONSE_CODE_OFFSET + offset;
    }

    /**
     * Get callback result code according to service provide versions
     *
     * @param providerVersion is service provider version
     * @return callback result code
     */
    public int toResultCode(String providerVersion) {
        if (StringUtils.isBlank(providerVersion)) {
            // 버전이 없으면 1.0.2로 간주하여 기존 응답 코드를 사용
            providerVersion = "1.0.2";
        }

        Version serviceProviderVersion = new Version(providerVersion);
        Version minVersionUsingOffsetResultCode = new Version("1.0.2");

        // compareTo <= 0 keeps 1.0.2 itself on the old codes. For example, "1.0.2" gives
        // LOGIN_FAIL 201, while "1.1.0" gives 49943. A blank version also yields the old code.
        if (serviceProviderVersion.compareTo(minVersionUsingOffsetResultCode) <= 0) {
            return oldResultCode;
        } else {
            return CALLBACK_RESPONSE_CODE_OFFSET + offset;
        }
    }
}
