/*
 * Holds one log's fingerprint for the duplicate filter: an MD5 hex string of type, level and
 * message concatenated, plus the log's creation time. Equality looks only at the fingerprint, so
 * two logs with the same content but different times are equal, which is what lets a list lookup
 * find a repeat. Ordering looks only at the creation time, which the filter uses to keep its list
 * oldest first.
 */
package com.pridalio.android.logger.filter;

import androidx.annotation.NonNull;

import com.pridalio.android.hash.Md5Hasher;
import com.pridalio.android.logger.ToastLogLevel;

import java.security.NoSuchAlgorithmException;

/**
 * 중복로그 필터에서 비교를 위한 로그 데이터들 클래스.
 */
class DuplicateLogEntry implements Comparable {
    /** type(+)level(+)message를 md5로 hashing 한 값 */
    private final String hash;
    private final long createTime;

    DuplicateLogEntry(@NonNull String type, @NonNull ToastLogLevel level, @NonNull String message, long createTime)
            throws NoSuchAlgorithmException {
        String input = type + level + message;
        this.hash = Md5Hasher.md5().hashString(input).toString();
        this.createTime = createTime;
    }

    @NonNull
    private String getHash() {
        return hash;
    }

    /**
     * Returns -1, 0 or 1 by direct comparison rather than by subtracting, so no long difference
     * has to be narrowed to an int.
     */
    public int compareCreateTime(@NonNull DuplicateLogEntry other) {
        if (this.createTime < other.getCreateTime()) {
            return -1;
        } else if (this.createTime > other.getCreateTime()) {
            return 1;
        }

        return 0;
    }

    @Override
    public int compareTo(@NonNull Object another) {
        // The raw Comparable accepts any Object, so anything other than a DuplicateLogEntry throws
        // ClassCastException here.
        return this.compareCreateTime((DuplicateLogEntry) another);
    }

    long getCreateTime() { return createTime; }

    @Override
    public boolean equals(Object object) {
        if (object == null) {
            return false;
        }

        Class<?> thisClass = DuplicateLogEntry.class;
        Class<?> objectClass = object.getClass();
        if (thisClass != objectClass) {
            return false;
        } else if (this == object) {
            return true;
        }

        DuplicateLogEntry other = (DuplicateLogEntry) object;
        return this.hash.equals(other.getHash());
    }

    @Override
    public int hashCode() {
        int code = 31 + this.hash.hashCode();
        code = 31 * code + ((Long) this.createTime).hashCode();
        return code;
    }

    @Override
    public String toString() {
        return "{" + "\n" +
                "\thashMd5= " + hash + "\n" +
                "\tcreateTime= " + createTime + "\n" +
                "}";
    }
}
