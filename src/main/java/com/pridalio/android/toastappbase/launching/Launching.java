package com.pridalio.android.toastappbase.launching;

/**
 * 앱 실행 시 Launching 및 공지 정보와 최신 버전 정보를 확인하는 기능을 제공하는 인터페이스
 *
 */
public interface Launching {

    /**
     * 현 버전 사용자의 최신버전 팝업 닫기 동작을 반영하며, 호출된 시점으로부터 LaunchingInfo에 설정된 POPUP_DELAY 시간 동안은 최신버전 팝업을 표출하지 않는다.
     * 최신버전 팝업을 보여준 후 사용자가 닫기 액션을 할 때에 해당 메서드를 호출해 주어야한다.
     *
     * @param launchingInfo 현재 설정된 Launching 정보
     */
    void postpone(BaseLaunchingInfo launchingInfo);

    /**
     * 사용자가 정기 점검 공지에서 남기기를 선택 했을 때 호출되며 노티스 아이디에 대한 마지막 공지시간이 갱신된다.
     *
     * @param remindInterval 다음 공지를 띄우기까지 필요한 시간 정보
     */
    void postponeNotice(long remindInterval);

    /**
     * Launching 처리 과정에서의 앱 최신 버전 업데이트 유무 결과를 반환한다.
     *
     * @return BaseLaunchingResult 최신 버전 업데이트 유무 결과
     */
    BaseLaunchingResult getUpdateResult();

}
