package com.pridalio.android.toastappbase.launching;

/**
 * Launching 문서에서 TOAST Launching 서버로부터 앱 정보 업데이트 성공 및 실패 시의 이벤트를 통지하기 위해 사용되는 콜백 인터페이스
 *
 */
public interface BaseLaunchingExListener<T>{
    /**
     * Launching 문서를 성공적으로 파싱하여 앱 정보 업데이트에 성공한 경우 호출된다.
     *
     * @param baseLaunchingResult Launching 문서에 저장된 업데이트 정책과 현재 앱 버전 비교 결과 정보
     * @param baseLaunchingInfo Launching 문서에 저장된 최신 버전 및 공지 정보
     * @param data Launching 문서를 통해 사용자가 지정한 객체 정보
     */
    void onUpdateCheckSucceed(BaseLaunchingResult baseLaunchingResult, BaseLaunchingInfo baseLaunchingInfo, T data);


    /**
     * Launching 처리 과정에서 실패가 발생한 경우 호출된다.
     *
     * @param error Launching 처리 과정에서 발생한 에러
     */
    void onUpdateCheckFailed(BaseLaunchingError error);

}
