/*
 * Forwards log lines to ToastLogger and keeps a rolling buffer of recent lines for crash reports.
 * Each level method stamps the message with time and tag. It sends the message when its level
 * reaches sendLogLevel, and appends it to logBuffer when it reaches crashTrackingMinLogLevel; the
 * two thresholds are independent. initLogService must run first: it initializes ToastSdk and
 * ToastLogger, optionally fetches the advertising ID, and installs an uncaught-exception handler.
 * That handler sends the buffer plus the stack trace before passing the crash on. Thresholds, size
 * limits and the saved handler are static and shared by every instance, while each instance has
 * its own buffer.
 */
package com.pridalio.android.toastappbase.log;

import android.app.Application;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pridalio.android.ToastSdk;
import com.pridalio.android.logger.LogEntry;
import com.pridalio.android.logger.ToastLogLevel;
import com.pridalio.android.logger.ToastLogger;
import com.pridalio.android.logger.ToastLoggerConfiguration;
import com.pridalio.android.toastappbase.util.BaseUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

class LogNCrashLogger implements Logger {
    /**
     * Static, so a change made through any instance applies to all of them.
     */
    private static LogLevel sendLogLevel = LogLevel.WARN;
    /**
     * The DEBUG default keeps every level except VERBOSE in the crash buffer.
     */
    private static LogLevel crashTrackingMinLogLevel = LogLevel.DEBUG;
    private final LogBuffer logBuffer = new LogBuffer();
    /**
     * By default, each buffered line is at most 1000 characters including its newline, and the
     * whole buffer at most 10000.
     */
    private static int totalLogsMaxSize = 10000;
    private static int singleLogMaxSize = 1000;
    /**
     * The handler that was the process default before this class installed its own; once it is
     * non-null, installUncaughtHandler does nothing.
     */
    private static Thread.UncaughtExceptionHandler defaultUncaughtHandler;

    @Override
    public void v(LogType logType, String tag, String message) {
        final LogLevel logLevel = LogLevel.VERBOSE;
        // VERBOSE is below both default thresholds, so by default this line is neither sent nor
        // buffered.
        final String newMessage = formatMessage(tag, message);
        sendToService(logType, logLevel, newMessage);
        addToCrashLog(logLevel, newMessage);

    }

    @Override
    public void v(LogType logType, String tag, String message, Object... args) {
        // message is used as the format string, so a literal % in it must be escaped or
        // String.format throws; the same holds for every varargs level method.
        v(logType, tag, String.format(message, args));
    }

    @Override
    public void d(LogType logType, String tag, String message) {
        final LogLevel logLevel = LogLevel.DEBUG;
        // With the defaults WARN and DEBUG, a DEBUG line is buffered for crash reports but not
        // sent to the service.
        final String newMessage = formatMessage(tag, message);
        sendToService(logType, logLevel, newMessage);
        addToCrashLog(logLevel, newMessage);
    }

    @Override
    public void d(LogType logType, String tag, String message, Object... args) {
        d(logType, tag, String.format(message, args));
    }

    @Override
    public void i(LogType logType, String tag, String message) {
        final LogLevel logLevel = LogLevel.INFO;
        final String newMessage = formatMessage(tag, message);
        sendToService(logType, logLevel, newMessage);
        addToCrashLog(logLevel, newMessage);
    }

    @Override
    public void i(LogType logType, String tag, String message, Object... args) {
        i(logType, tag, String.format(message, args));
    }

    @Override
    public void w(LogType logType, String tag, String message) {
        final LogLevel logLevel = LogLevel.WARN;
        final String newMessage = formatMessage(tag, message);
        sendToService(logType, logLevel, newMessage);
        addToCrashLog(logLevel, newMessage);

    }

    @Override
    public void w(LogType logType, String tag, String message, Object... args) {
        w(logType, tag, String.format(message, args));
    }

    @Override
    public void e(LogType logType, String tag, String message) {
        final LogLevel logLevel = LogLevel.ERROR;
        final String newMessage = formatMessage(tag, message);
        sendToService(logType, logLevel, newMessage);
        addToCrashLog(logLevel, newMessage);
    }

    @Override
    public void e(LogType logType, String tag, String message, Object... args) {
        e(logType, tag, String.format(message, args));
    }

    public void initLogService(Application application, String appKey, boolean adIdUsable) {
        // The SDK is initialized before the logger configuration is built and applied with the
        // given app key.
        ToastSdk.initialize(application);
        ToastLogger.initialize(ToastLoggerConfiguration.builder()
                .setAppKey(appKey)
                .setEnabled(true)
                .build());

        if (adIdUsable) {
            requestAdId(application);
        }

        installUncaughtHandler();
    }

    @Override
    public void setSendLogLevel(LogLevel sendLogLevel) {
        LogNCrashLogger.sendLogLevel = sendLogLevel;
    }

    @Override
    public void sendCrashTrackingLog(@Nullable Throwable throwable) {
        // Works on a copy, so the appended stack trace never enters logBuffer.
        final StringBuilder crashLog = new StringBuilder(logBuffer.getLog());

        if (throwable != null) {
            crashLog.append("\n");
            crashLog.append(Log.getStackTraceString(throwable));
        }

        // With an empty buffer and a null throwable, nothing is sent.
        if (!TextUtils.isEmpty(crashLog)) {
            // Uses the category string that sendToService checks for, at DEBUG level.
            sendToService("CRASH_DEBUG", LogLevel.DEBUG, crashLog.toString());
        }
    }

    @Override
    public void sendHandledExceptionLog(@NonNull String message, @NonNull Throwable t, @Nullable Map<String, Object> attributes) {
        ToastLogger.logException(message, t, attributes);
    }

    @Override
    public void setCrashDataAdapter(@Nullable final CrashDataAdapter crashDataAdapter) {
        if (crashDataAdapter == null) {
            ToastLogger.setListener(null);
        } else {
            // The adapter is queried each time the listener runs, so its fields can change after
            // registration.
            ToastLogger.setListener(() -> crashDataAdapter.getUserFields());
        }

    }

    @Override
    public void setCrashTrackingMinLogLevel(LogLevel logLevel) {
        LogNCrashLogger.crashTrackingMinLogLevel = logLevel;
    }

    @Override
    public void setCrashTrackingLogSize(int singleMax, int totalMax) {
        // For example, (500, 2000) is accepted, while (2000, 500) or (0, 100) leaves the old
        // values and logs a warning.
        if (singleMax > 0 && totalMax > 0 && singleMax <= totalMax) {
            LogNCrashLogger.singleLogMaxSize = singleMax;
            LogNCrashLogger.totalLogsMaxSize = totalMax;
            return;
        }
        Log.w("LogNCrash", "setCrashTrackingLogSize(" + singleMax + ", " + totalMax + ") FAIL.\n"
                + "singleLogMaxSize cannot be bigger than totalLogsMaxSize.\n"
                + "original values(" + LogNCrashLogger.singleLogMaxSize + ", " + LogNCrashLogger.totalLogsMaxSize + ") remain.");
    }

    @Override
    public void setUserField(@NonNull String fieldName, @Nullable Object fieldValue) {
        ToastLogger.setUserField(fieldName, fieldValue);
    }

    private String formatMessage(String tag, String message) {
        // Yields text in the pattern "MM-dd HH:mm:ss.SSS " followed by the tag, a space and the
        // message.
        return new StringBuilder(getTimestamp()).append(tag).append(" ").append(message).toString();
    }

    private void handleUncaughtException(final Thread thread, final Throwable throwable) {
        sendCrashTrackingLog(throwable);
        // Hands the crash to the earlier default handler, so normal crash handling still runs.
        defaultUncaughtHandler.uncaughtException(thread, throwable);
    }

    private String getTimestamp() {
        final Date date = new Date();
        // A new formatter on each call means no SimpleDateFormat, which is not thread-safe, is
        // shared across logging threads.
        final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM-dd HH:mm:ss.SSS ", Locale.KOREA);
        return simpleDateFormat.format(date);
    }

    /**
     * VERBOSE and DEBUG both map to the service's DEBUG; the default branch covers any other
     * value.
     */
    private ToastLogLevel toCrashLevel(LogLevel logLevel) {
        switch (logLevel) {
            case VERBOSE:
            case DEBUG:
                return ToastLogLevel.DEBUG;
            case INFO:
                return ToastLogLevel.INFO;
            case WARN:
                return ToastLogLevel.WARN;
            case ERROR:
                return ToastLogLevel.ERROR;
            default:
                return ToastLogLevel.FATAL;
        }
    }

    // Keeps recent messages at or above the crash tracking level for the next crash report.
    private void addToCrashLog(LogLevel logLevel, String message) {
        if (crashTrackingMinLogLevel == null || logLevel == null) {
            return;
        }
        if (TextUtils.isEmpty(message)) {
            return;
        }
        // With the DEBUG threshold, VERBOSE (0) is below DEBUG (1) and is dropped, while DEBUG and
        // above are kept.
        if (logLevel.ordinal() < crashTrackingMinLogLevel.ordinal()) {
            return;
        }
        logBuffer.appendLog(message, singleLogMaxSize, totalLogsMaxSize);
    }

    private void installUncaughtHandler() {
        // Later calls skip the install once a non-null previous handler is saved. The lambda binds
        // this instance, so crashes are reported from its buffer.
        if (LogNCrashLogger.defaultUncaughtHandler == null) {
            LogNCrashLogger.defaultUncaughtHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> handleUncaughtException(thread, throwable));
        }
    }

    private void requestAdId(Application application) {
        // ToastSdk.setAdvertisingId is passed as the callback that receives the lookup result.
        BaseUtil.getAdId(application, ToastSdk::setAdvertisingId);
    }

    /**
     * category is either a LogType, sent as its constant name, or the "CRASH_DEBUG" string from
     * sendCrashTrackingLog.
     */
    private void sendToService(Object category, LogLevel logLevel, String message) {
        if (logLevel == null || sendLogLevel == null) {
            return;
        }
        if (TextUtils.isEmpty(message)) {
            return;
        }
        // Crash reports are sent regardless of the configured send level.
        boolean isCrashLog = category.equals("CRASH_DEBUG");
        // For example, with sendLogLevel WARN (3), an INFO line (2) is dropped and an ERROR line
        // (4) is sent.
        if (!isCrashLog && logLevel.ordinal() < sendLogLevel.ordinal()) {
            return;
        }

        ToastLogLevel crashLevel = toCrashLevel(logLevel);
        ToastLogger.log(LogEntry.builder()
                .setLogType(String.valueOf(category))
                .setLogLevel(crashLevel)
                .setBody(message)
                .build());
    }

}
