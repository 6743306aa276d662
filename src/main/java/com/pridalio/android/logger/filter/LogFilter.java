package com.pridalio.android.logger.filter;

import androidx.annotation.NonNull;

import com.pridalio.android.logger.LogData;

/**
 * 로그 필터 추상 클래스
 * 각각의 로그필터들은 이 클래스를 상속 받아 구현됨.
 */
public abstract class LogFilter {
    private final String name;
    /**
     * A disabled filter always returns 0: each subclass checks getEnabled() before matching. Only
     * the constructor sets enabled.
     */
    private boolean enabled;

    public LogFilter(@NonNull String name, boolean enabled) {
        this.name = name;
        this.enabled = enabled;
    }

    /**
     * @return 필터가 활성화 상태인지 아닌지 여부를 반환한다.
     */
    public boolean getEnabled() {
        return enabled;
    }

    /**
     * 주어진 로그를 필터링 하여 결과를 반환한다.
     * @param data 필터링할 로그데이터
     * @return 필터 조건에 걸리면 1, 아니면 0
     */
    public abstract int filter(@NonNull LogData data);
}
