package com.pridalio.android.toastappbase.launching;

/**
 * 업데이트 확인 결과를 나타내는 클래스
 *
 */
public enum BaseLaunchingResult {
    /**
     * 업데이트 정책에 대한 정보가 존재하지 않는 경우
     */
    None,

    /**
     * 업데이트를 필수로 요구하는 경우
     */
    Required,

    /**
     * 업데이트를 권장하는 경우
     */
    Recommended,

    /**
     * 앱이 서비스 중지 중인 상태일 경우
     */
    Maintaining;

    /**
     * Enum constants are shared, so this flag belongs to the constant, not to one check. It keeps
     * its last value until set again.
     */
    private boolean hasNotice;

    /**
     * 최신 버전 처리 과정에서 공지가 존재하는 경우 boolean 타입 정보를 전달한다.
     * hasNotice의 default 값은 false이다.
     *
     * @return hasNotice 최신 버전 처리 과정에서의 공지 존재 여부
     */
    public boolean hasNotice() {
        return hasNotice;
    }

    /**
     * 최신 버전 처리 과정에서 공지가 존재하는 경우 boolean 타입 정보를 설정한다.
     */
    public BaseLaunchingResult setHasNotice(boolean hasNotice) {
        this.hasNotice = hasNotice;
        return this;
    }
}
