package com.pridalio.android.logger.settings;

import android.content.Context;

import androidx.annotation.NonNull;

import com.pridalio.android.ServiceZone;
import com.pridalio.android.logger.ApiVersion;
import com.pridalio.android.logger.ToastLogLevel;

import java.util.List;

/**
 * 로거 설정 파일에 대한 인터페이스.
 */
public interface LoggerSettings {
    /**
     * 로거의 환경 설정을 로드한다.
     *
     * @param context 컨텍스트
     * @param appVersion 버전 정보
     * @param zone 설정을 로드할 zone
     * @param projectKey 설정을 로드할 프로젝트 키
     */
    void load(@NonNull Context context, @NonNull ApiVersion appVersion, @NonNull ServiceZone zone, @NonNull String projectKey);

    /**
     * @return 크래시 로그의 활성화 여부를 반환한다. 기본값 true
     */
    boolean isCrashLogEnabled();

    /**
     * @return 로거의 api 버전, 기본값 0.0.0
     */
    String getApiVersion();

    /**
     * @return 네트워크 인사이트 url을 반환한다. 기본값 null
     */
    List<String> getNetworkInsightsUrls();

    /**
     * @return 로그레벨 필터에서 사용할 필터 로그 레벨을 반환한다. 디폴트 warn
     */
    ToastLogLevel getFilterLogLevel();

    /**
     * @return 세션로그 활성화 여부를 반환한다. 기본값 true
     */
    boolean isSessionLogEnabled();

    /**
     * @return 중복로그 필터에서 reset타임을 반환한다. 기본값 2
     */
    long getDuplicateLogExpireTime();

    /**
     * @return 설정의 이름
     */
    String getName();

    /**
     * @return 중복로그 필터 활성화 여부를 반환한다. 기본값 false
     */
    boolean isDuplicateLogEnabled();

    /**
     * @return 일반로그 활성화 여부를 반환한다. 기본값 true
     */
    boolean isNormalLogEnabled();

    /**
     * @return 로그 타입 필터에서 사용할 리스트
     */
    List<String> getFilterLogTypes();

    /**
     * @return 로그 타입 필터 활성화 여부를 반환한다. 기본값 false
     */
    boolean isLogTypeFilterEnabled();

    /**
     * @return 로그 레벨 필터 활성화 여부를 반환한다. 기본값 false
     */
    boolean isLogLevelFilterEnabled();

    /**
     * @return 네트워크 인사이트 활성화 여부를 반환한다. 기본값 false
     */
    boolean isNetworkInsightsEnabled();
}
