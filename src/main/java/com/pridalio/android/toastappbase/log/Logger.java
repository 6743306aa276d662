/*
 * Contract for a log back end that BaseLog fans every call out to. It has ten level methods, with
 * and without format arguments, and setters for send level, crash-buffer level and size, user
 * fields and the crash data adapter. Two operations send a crash log and a handled exception. In
 * the shown code, BaseLog calls only the three-argument level methods, passing an already prefixed
 * message.
 */
package com.pridalio.android.toastappbase.log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Map;

public interface Logger {
    void v(LogType logType, String tag, String message);

    void v(LogType logType, String tag, String message, Object... args);

    void d(LogType logType, String tag, String message);

    void d(LogType logType, String tag, String message, Object... args);

    void i(LogType logType, String tag, String message);

    void i(LogType logType, String tag, String message, Object... args);

    void w(LogType logType, String tag, String message);

    void w(LogType logType, String tag, String message, Object... args);

    void e(LogType logType, String tag, String message);

    void e(LogType logType, String tag, String message, Object... args);

    void setSendLogLevel(LogLevel sendLogLevel);

    void sendCrashTrackingLog(@Nullable Throwable throwable);

    void setCrashDataAdapter(@Nullable final CrashDataAdapter crashDataAdapter);

    void setCrashTrackingMinLogLevel(LogLevel logLevel);

    void setCrashTrackingLogSize(int singleLogMaxSize, int totalLogsMaxSize);

    void sendHandledExceptionLog(@NonNull String message, @NonNull Throwable t, @Nullable Map<String, Object> attributes);

    void setUserField(@NonNull String fieldName, @Nullable Object fieldValue);

    /**
     * LogNCrashLogger sends the constant's name as the service log type.
     */
    enum LogType {
        ANALYTICS_LOG,
        TRACKING_LOG,
        REPORT_TO_SERVER
    }

}
