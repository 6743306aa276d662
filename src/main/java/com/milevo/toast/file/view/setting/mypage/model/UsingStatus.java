package com.milevo.toast.file.view.setting.mypage.model;

/**
 * Status shown for a subscription row. The mapper gives null for ended contracts.
 */
public enum UsingStatus {
    REGULAR_PAYMENT,    // 정기결제 중
    WILL_BE_CANCELED,   // 이용 만료 예정
    WILL_BE_CHANGED,    // 결제 상품 변경 예정
    FREE,               // 무료 상품 이용 중
    EVENT               // 이벤트 상품 이용 중
}
