/*
 * Flags a log by comparing its level against a configurable level, DEBUG unless setLevel changes
 * it.
 */
package com.pridalio.android.logger.filter;

import androidx.annotation.NonNull;

import com.pridalio.android.logger.LogData;
import com.pridalio.android.logger.ToastLogLevel;

/**
 * 설정된 로그 레벨을 기준으로 로그를 필터링한다.
 */
public class LogLevelFilter extends LogFilter {

    private static final ToastLogLevel DEFAULT_LEVEL = ToastLogLevel.DEBUG;

    @NonNull
    private ToastLogLevel level;

    public LogLevelFilter(boolean enabled) {
        this("LogLevelFilter", DEFAULT_LEVEL, enabled);
    }

    LogLevelFilter(@NonNull String name, @NonNull ToastLogLevel level, boolean enabled) {
        super(name, enabled);
        this.level = level;
    }

    @Override
    public int filter(@NonNull LogData data) {
        ToastLogLevel level = data.getLogLevel();

        // A log without a level, or any log while disabled, passes with 0.
        if (level == null || !getEnabled()) {
            return 0;
        }

        // The decision comes from ToastLogLevel.includes, called on the log's level with the
        // configured level as argument; 1 when it holds.
        return level.includes(this.level) ? 1 : 0;
    }

    /**
     * 로그 필터의 로그 레벨 값을 바꿔준다.
     *
     * @param level 적용할 로그 레벨
     */
    public void setLevel(@NonNull ToastLogLevel level) {
        this.level = level;
    }
}
