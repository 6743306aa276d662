/*
 * Routes app log calls to logcat and to a list of Logger back ends held in static state. The short
 * v/d/i/w/e overloads fill in the default log type and tag, or turn a Throwable into its stack
 * text. They then pass into one three-argument method per level. That method prefixes the caller's
 * thread, class, method and line, writes to logcat only when debuggable, and forwards to every
 * non-null registered Logger. init, called on the single enum instance, registers a
 * LogNCrashLogger, broadcasts the log source field and send level to the loggers, and sets the
 * default tag from the app label. The other static setters reach only the loggers registered at
 * call time, except the send level, which is also stored and reapplied by init.
 */
package com.pridalio.android.toastappbase.log;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The enum supplies one instance for the init methods, but all state is static. Before init, with
 * debuggable false and no loggers, log calls produce nothing except the empty-message notice.
 */
public enum BaseLog {
    instance;

    private static final String DEFAULT_EMPTY_LOG_MESSAGE = "log message is empty.";
    private static final String LOG_SOURCE_KEY = "OS";
    /**
     * Back ends in registration order; every log call and setter walks this list, and the log
     * methods and setSendLogLevel skip null entries.
     */
    private static final List<Logger> loggerList = new ArrayList<Logger>();
    private static String defaultLogSource = "Android";
    private static String defaultTag = "BaseLog";
    /**
     * Stored so a level set before init is handed to the LogNCrashLogger that init creates;
     * BaseLog itself never filters by level.
     */
    private static LogLevel minimumLogLevelToSend = LogLevel.WARN;
    private static Logger.LogType defaultLogType = Logger.LogType.ANALYTICS_LOG;
    /**
     * False until init; while false, nothing reaches logcat except the empty-message notice.
     */
    private static boolean debuggable = false;

    /**
     * Uses the default source "Android" and turns advertising-ID lookup on.
     */
    public void init(final Application application, final String appKey, final boolean debuggable) {
        init(application, appKey, BaseLog.defaultLogSource, debuggable);
    }

    /**
     * Turns advertising-ID lookup on.
     */
    public void init(final Application application, final String appKey, final String logSource, final boolean debuggable) {
        init(application, appKey, logSource, debuggable, true);
    }

    /**
     * Uses the default log source with the caller's advertising-ID choice.
     */
    public void init(final Application application, final String appKey, final boolean debuggable, final boolean adIdUsable) {
        init(application, appKey, BaseLog.defaultLogSource, debuggable, adIdUsable);
    }

    // Builds " <threadId> <Class> : <method>() : <line> :: " for the first stack frame outside BaseLog.
    private static String prefix() {
        Exception exception = new Exception();
        // The first frame is prefix() itself, followed by the BaseLog overload chain, so the loop
        // must skip every BaseLog frame to reach the app's call site.
        StackTraceElement[] trace = exception.getStackTrace();
        StackTraceElement relevantCaller = null;
        for (StackTraceElement anElement : trace) {
            String className = anElement.getClassName();
            // Matches a substring of the full class name, so nested or lambda classes of BaseLog
            // are skipped too.
            if (className != null && className.contains(BaseLog.class.getSimpleName())) {
                continue;
            }
            relevantCaller = anElement;
            break;
        }
        StringBuilder sb = new StringBuilder();
        // If every frame belongs to BaseLog, the prefix is the empty string.
        if (relevantCaller != null) {
            long threadId = Thread.currentThread().getId();
            final String[] classNameWithPackage = relevantCaller.getClassName().split("\\.");
            final String className = classNameWithPackage[classNameWithPackage.length - 1].split("\\$")[0];
            sb.append(" ").append(threadId).append(" ").append(className).append(" : ")
                    .append(relevantCaller.getMethodName()).append("() : ")
                    .append(relevantCaller.getLineNumber()).append(" :: ");
        }
        return sb.toString();
    }

    /**
     * Each short overload fills the default log type and tag, then calls the three-argument method
     * of its level. Throwable forms pass Log.getStackTraceString output, and
     * message-plus-Throwable forms join the message and stack text with a newline.
     */
    public static void v(String message) {
        BaseLog.v(BaseLog.defaultLogType, BaseLog.defaultTag, message);
    }

    public static void v(Throwable throwable) {
        BaseLog.v(BaseLog.defaultLogType, BaseLog.defaultTag, Log.getStackTraceString(throwable));
    }

    public static void v(String tag, String message) {
        BaseLog.v(BaseLog.defaultLogType, tag, message);
    }

    public static void v(Logger.LogType logType, String message) {
        BaseLog.v(logType, BaseLog.defaultTag, message);
    }

    public static void v(String message, Throwable throwable) {
        BaseLog.v(BaseLog.defaultLogType, BaseLog.defaultTag, message + "\n" + Log.getStackTraceString(throwable));
    }

    public static void d(String message) {
        BaseLog.d(BaseLog.defaultLogType, BaseLog.defaultTag, message);
    }

    public static void d(Throwable throwable) {
        BaseLog.d(BaseLog.defaultLogType, BaseLog.defaultTag, Log.getStackTraceString(throwable));
    }

    public static void d(String tag, String message) {
        BaseLog.d(BaseLog.defaultLogType, tag, message);
    }

    public static void d(Logger.LogType logType, String message) {
        BaseLog.d(logType, BaseLog.defaultTag, message);
    }

    public static void d(String message, Throwable throwable) {
        BaseLog.d(BaseLog.defaultLogType, BaseLog.defaultTag, message + "\n" + Log.getStackTraceString(throwable));
    }

    public static void i(String message) {
        BaseLog.i(BaseLog.defaultLogType, BaseLog.defaultTag, message);
    }

    public static void i(Throwable throwable) {
        BaseLog.i(BaseLog.defaultLogType, BaseLog.defaultTag, Log.getStackTraceString(throwable));
    }

    public static void i(String tag, String message) {
        BaseLog.i(BaseLog.defaultLogType, tag, message);
    }

    public static void i(Logger.LogType logType, String message) {
        BaseLog.i(logType, BaseLog.defaultTag, message);
    }

    public static void i(String message, Throwable throwable) {
        BaseLog.i(BaseLog.defaultLogType, BaseLog.defaultTag, message + "\n" + Log.getStackTraceString(throwable));
    }

    public static void w(String message) {
        BaseLog.w(BaseLog.defaultLogType, BaseLog.defaultTag, message);
    }

    public static void w(Throwable throwable) {
        BaseLog.w(BaseLog.defaultLogType, BaseLog.defaultTag, Log.getStackTraceString(throwable));
    }

    public static void w(String tag, String message) {
        BaseLog.w(BaseLog.defaultLogType, tag, message);
    }

    public static void w(Logger.LogType logType, String message) {
        BaseLog.w(logType, BaseLog.defaultTag, message);
    }

    public static void w(String message, Throwable throwable) {
        BaseLog.w(BaseLog.defaultLogType, BaseLog.defaultTag, message + "\n" + Log.getStackTraceString(throwable));
    }

    public static void e(String message) {
        BaseLog.e(BaseLog.defaultLogType, BaseLog.defaultTag, message);
    }

    public static void e(Throwable throwable) {
        BaseLog.e(BaseLog.defaultLogType, BaseLog.defaultTag, Log.getStackTraceString(throwable));
    }

    public static void e(String tag, String message) {
        BaseLog.e(BaseLog.defaultLogType, tag, message);
    }

    public static void e(Logger.LogType logType, String message) {
        BaseLog.e(logType, BaseLog.defaultTag, message);
    }

    public static void e(String message, Throwable throwable) {
        BaseLog.e(BaseLog.defaultLogType, BaseLog.defaultTag, message + "\n" + Log.getStackTraceString(throwable));
    }

    /**
     * Same pattern in all five level methods: the prefix is added once, so logcat and every logger
     * receive identical text.
     */
    public static void v(Logger.LogType logType, String tag, String message) {
        // A null or empty message is replaced by a fixed notice in logcat at debug level, whatever
        // debuggable is, and nothing is forwarded to any logger.
        if (TextUtils.isEmpty(message)) {
            Log.d(tag, DEFAULT_EMPTY_LOG_MESSAGE);
            return;
        }
        // The stack walk runs on every non-empty call, even when no logger is registered and
        // debuggable is false.
        message = prefix() + message;
        if (BaseLog.debuggable) {
            Log.v(tag, message);
        }
        // Loggers are called in registration order, and each applies its own level filtering.
        for (Logger logger : loggerList) {
            if (logger == null) {
                continue;
            }
            logger.v(logType, tag, message);
        }
    }

    public static void d(Logger.LogType logType, String tag, String message) {
        if (TextUtils.isEmpty(message)) {
            Log.d(tag, DEFAULT_EMPTY_LOG_MESSAGE);
            return;
        }
        message = prefix() + message;
        if (BaseLog.debuggable) {
            Log.d(tag, message);
        }
        for (Logger logger : loggerList) {
            if (logger == null) {
                continue;
            }
            logger.d(logType, tag, message);
        }
    }

    public static void i(Logger.LogType logType, String tag, String message) {
        if (TextUtils.isEmpty(message)) {
            Log.d(tag, DEFAULT_EMPTY_LOG_MESSAGE);
            return;
        }
        message = prefix() + message;
        if (BaseLog.debuggable) {
            Log.i(tag, message);
        }
        for (Logger logger : loggerList) {
            if (logger == null) {
                continue;
            }
            logger.i(logType, tag, message);
        }
    }

    public static void w(Logger.LogType logType, String tag, String message) {
        if (TextUtils.isEmpty(message)) {
            Log.d(tag, DEFAULT_EMPTY_LOG_MESSAGE);
            return;
        }
        message = prefix() + message;
        if (BaseLog.debuggable) {
            Log.w(tag, message);
        }
        for (Logger logger : loggerList) {
            if (logger == null) {
                continue;
            }
            logger.w(logType, tag, message);
        }
    }

    public static void e(Logger.LogType logType, String tag, String message) {
        if (TextUtils.isEmpty(message)) {
            Log.d(tag, DEFAULT_EMPTY_LOG_MESSAGE);
            return;
        }
        message = prefix() + message;
        if (BaseLog.debuggable) {
            Log.e(tag, message);
        }
        for (Logger logger : loggerList) {
            if (logger == null) {
                continue;
            }
            logger.e(logType, tag, message);
        }
    }

    /**
     * Each call overwrites debuggable and adds one more LogNCrashLogger to loggerList.
     */
    public void init(final Application application, final String appKey, final String logSource, final boolean debuggable, final boolean adIdUsable) {
        BaseLog.debuggable = debuggable;

        final LogNCrashLogger toastLoggerWrapper = new LogNCrashLogger();
        toastLoggerWrapper.initLogService(application, appKey, adIdUsable);
        // The logger must be in the list before the two broadcasts below, or it would miss the
        // source field and send level.
        BaseLog.loggerList.add(toastLoggerWrapper);

        // Also reaches custom loggers added before init.
        setUserField(LOG_SOURCE_KEY, logSource);

        setSendLogLevel(minimumLogLevelToSend);

        // If the package lookup fails, defaultTag keeps its previous value, initially "BaseLog".
        setDefaultTag(application);
    }

    private void setDefaultTag(Application application) {
        try {
            final PackageManager pm = application.getPackageManager();
            final ApplicationInfo applicationInfo = pm.getApplicationInfo(application.getPackageName(), 8192);
            defaultTag = (String) pm.getApplicationLabel(applicationInfo);
        } catch (final PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * An added logger receives only later calls and settings; earlier user fields and trace
     * settings are not replayed to it.
     */
    public static void addCustomLogger(@NonNull Logger logger) {
        loggerList.add(logger);
    }

    /**
     * A null throwable still makes LogNCrashLogger send its buffered lines.
     */
    public static void sendTraceLog(@Nullable Throwable throwable) {
        for (Logger logger : loggerList) {
            logger.sendCrashTrackingLog(throwable);
        }
    }

    public static void setUserField(@NonNull String fieldName, @Nullable Object fieldValue) {
        for (Logger logger : loggerList) {
            logger.setUserField(fieldName, fieldValue);
        }
    }

    /**
     * Passing null clears the listener in LogNCrashLogger.
     */
    public static void setCrashDataAdapter(@Nullable final CrashDataAdapter crashDataAdapter) {
        for (Logger logger : loggerList) {
            logger.setCrashDataAdapter(crashDataAdapter);
        }
    }

    /**
     * LogNCrashLogger ignores the pair unless both values are positive and the single size is not
     * above the total.
     */
    public static void setTraceLogSize(int singleLogMaxSize, int totalLogsMaxSize) {
        for (Logger logger : loggerList) {
            logger.setCrashTrackingLogSize(singleLogMaxSize, totalLogsMaxSize);
        }
    }

    /**
     * LogNCrashLogger does not send levels below this one to the service.
     */
    public static void setSendLogLevel(@NonNull LogLevel sendLogLevel) {
        BaseLog.minimumLogLevelToSend = sendLogLevel;

        for (Logger logger : loggerList) {
            if (logger == null) {
                continue;
            }
            logger.setSendLogLevel(BaseLog.minimumLogLevelToSend);
        }
    }

    /**
     * Sets which levels LogNCrashLogger keeps in its crash buffer.
     */
    public static void setTraceLogLevel(LogLevel logLevel) {
        for (Logger logger : loggerList) {
            logger.setCrashTrackingMinLogLevel(logLevel);
        }
    }

    public static void sendHandledExceptionLog(@NonNull String message, @NonNull Throwable t) {
        // Sends no extra attributes.
        sendHandledExceptionLog(message, t, null);
    }

    public static void sendHandledExceptionLog(@NonNull String message, @NonNull Throwable t, @Nullable Map<String, Object> attributes) {
        for (Logger logger : loggerList) {
            logger.sendHandledExceptionLog(message, t, attributes);
        }
    }

    /**
     * Same as setTraceLogLevel.
     */
    @Deprecated
    public static void setCrashTrackingLogLevel(LogLevel logLevel) {
        setTraceLogLevel(logLevel);
    }

    @Deprecated
    public static void setCrashTrackingLogSize(int singleLogMaxSize, int totalLogsMaxSize) {
        setTraceLogSize(singleLogMaxSize, totalLogsMaxSize);
    }
}
