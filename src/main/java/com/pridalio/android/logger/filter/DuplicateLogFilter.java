/*
 * Flags a log as a repeat when a log with the same type, level and message is still held in a
 * time-ordered list of recent fingerprints. filter first drops entries created before the current
 * time minus expireTime, then looks up the new fingerprint and returns 1 on a match. Otherwise it
 * stores the entry, evicting the oldest when full, and re-sorts by creation time.
 */
package com.pridalio.android.logger.filter;

import androidx.annotation.NonNull;

import com.pridalio.android.logger.LogData;
import com.pridalio.android.logger.ToastLogLevel;

import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * 로그의 타입 및 레벨, 메시지를 기반으로 중복된 로그 여부를 필터링 하는 필터.
 * 최대 2048개의 로그까지 메모리 상에 저장하고 중복 여부를 확인한다.
 */
public class DuplicateLogFilter extends LogFilter {
    /** 최대로 저장할 수 있는 데이터의 수 */
    private final int maxSize;
    private final List<DuplicateLogEntry> entries = new ArrayList<>();
    /** 이 시간(ms)보다 오래된 항목은 지운다. 기본값 2000 */
    private long expireTime;

    public DuplicateLogFilter(boolean enabled) {
        // Defaults are at most 2048 entries and an expiry of 2000 ms.
        this(2048, 2000, enabled);
    }

    DuplicateLogFilter(int maxSize, long expireTime, boolean enabled) {
        super("DuplicateLogFilter", enabled);
        this.maxSize = maxSize;
        this.expireTime = expireTime;
    }

    @Override
    public int filter(@NonNull LogData data) {
        if (!getEnabled()) {
            return 0;
        }
        String type = data.getLogType();
        ToastLogLevel level = data.getLogLevel();
        String message = data.getLogMessage();
        long createTime = data.getCreateTime();

        // 만약 filtering 되지 않는 로그라면
        if (type == null || level == null || message == null || createTime == 0) {
            // Logs missing any of these fields, or with a zero creation time, pass with 0 and are
            // not recorded.
            return 0;
        }

        long currentTime = System.currentTimeMillis();
        Iterator<DuplicateLogEntry> iterator = entries.iterator();
        // Because the list stays oldest first, pruning can stop at the first entry still in date;
        // with current time 10000 and expireTime 2000, entries created before 8000 are removed.
        while (iterator.hasNext()) {
            DuplicateLogEntry entry = iterator.next();
            if (entry.getCreateTime() < currentTime - expireTime) {
                iterator.remove();
            } else {
                break;
            }
        }
        DuplicateLogEntry entry;
        try {
            entry = new DuplicateLogEntry(type, level, message, createTime);
        } catch (NoSuchAlgorithmException e) {
            // If MD5 is unavailable the log passes rather than being dropped.
            return 0;
        }

        // contains relies on equals, which compares fingerprints only; a repeat is not added, so
        // the stored entry keeps its first time and expires from that.
        if (entries.contains(entry)) {
            return 1;
        }

        // After the last sort, index 0 holds the oldest entry.
        if (entries.size() >= maxSize) {
            entries.remove(0);
        }
        entries.add(entry);
        // A log's creation time need not be later than those already held, so re-sorting keeps the
        // oldest-first order that pruning and eviction rely on.
        Collections.sort(entries, new Comparator<DuplicateLogEntry>() {
            @Override
            public int compare(DuplicateLogEntry lhs, DuplicateLogEntry rhs) {
                return lhs.compareCreateTime(rhs);
            }
        });
        return 0;
    }

    /**
     * 중복로그 항목의 만료 시간(ms)을 설정한다.
     *
     * @param expireTime 만료 시간 (기본값 2000)
     */
    public void setExpireTime(long expireTime) {
        this.expireTime = expireTime;
    }

    @Override
    public String toString() {
        return entries.toString();
    }
}
