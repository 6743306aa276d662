/*
 * Flags a log whose type exactly matches one of a configurable set of type names. The set is a
 * CopyOnWriteArraySet, so duplicate names collapse and filter can iterate a snapshot while
 * setTypes changes it.
 */
package com.pridalio.android.logger.filter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pridalio.android.logger.LogData;

import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * 설정된 로그 타입과 같은 타입의 로그를 필터링한다.
 */
public class LogTypeFilter extends LogFilter {

    private final Set<String> types = new CopyOnWriteArraySet<>();

    public LogTypeFilter(boolean enabled) {
        // The cast selects the single-type constructor, which turns null into no types, so this
        // filter matches nothing until setTypes adds some.
        this("LogTypeFilter", (String) null, enabled);
    }

    public LogTypeFilter(@NonNull String name, @Nullable List<String> types, boolean enabled) {
        super(name, enabled);

        if (types != null) {
            this.types.addAll(types);
        }
    }

    LogTypeFilter(@NonNull String name, @Nullable String type, boolean enabled) {
        this(name, type != null ? Collections.singletonList(type) : null, enabled);
    }

    @Override
    public int filter(@NonNull LogData data) {
        if (!getEnabled()) {
            return 0;
        }

        for (String type : types) {
            // Matching is case-sensitive, and a log with a null type never matches because
            // equals(null) is false.
            if (type.equals(data.getLogType())) {
                return 1;
            }
        }
        return 0;
    }

    /**
     * 로그 타입 필터의 로그 타입을 새로 설정한다.
     *
     * @param types 설정하고자 하는 로그타입들
     */
    public void setTypes(@Nullable List<String> types) {
        // Passing null leaves the filter with no types.
        if (!this.types.isEmpty()) {
            this.types.clear();
        }

        if (types != null) {
            this.types.addAll(types);
        }
    }
}
