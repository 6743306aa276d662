/*
 * Five severities in ascending order; comparisons elsewhere use their ordinal positions.
 */
package com.pridalio.android.toastappbase.log;

public enum LogLevel {
    VERBOSE,
    DEBUG,
    INFO,
    WARN,
    ERROR
}
