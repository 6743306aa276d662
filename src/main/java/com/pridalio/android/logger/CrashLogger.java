/*
 * Routes crash, handled-exception and session logs into one Logger, reusing the one LoggerManager
 * already holds for the app key or creating it with console settings. A ForwardingListener on that
 * logger splits result callbacks: entries typed CRASH or CRASH_FROM_INACTIVATED_STATE go to the
 * CrashUploader, and all others go to the optional LogCallback. In native mode the constructor
 * starts a session, builds the CrashUploader over the logger and that session, and runs each crash
 * reporter, so handled exceptions recorded afterwards carry the session id. Outside native mode
 * the uploader, reporters and session stay null, and handled exceptions go out with no session id.
 */
package com.pridalio.android.logger;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Base64;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pridalio.android.ToastLog;
import com.pridalio.android.ServiceZone;
import com.pridalio.android.SdkUsageAudit;
import com.pridalio.android.crash.CrashAction;
import com.pridalio.android.crash.CrashDumper;
import com.pridalio.android.crash.CrashLog;
import com.pridalio.android.crash.CrashReportSender;
import com.pridalio.android.crash.CrashReporter;
import com.pridalio.android.crash.CrashUploader;
import com.pridalio.android.crash.HandledCrash;
import com.pridalio.android.crash.StackTraceDumper;
import com.pridalio.android.crash.SystemInfoCollector;
import com.pridalio.android.crash.UserFieldsProvider;
import com.pridalio.android.crash.ndk.NativeCrashReporter;
import com.pridalio.android.crash.session.BaseSession;
import com.pridalio.android.crash.session.SessionEvent;
import com.pridalio.android.logger.filter.LogFilter;
import com.pridalio.android.logger.settings.ConsoleSettings;

import java.util.Map;

/**
 * Sends crash, handled-exception and session logs through a shared Logger. When created in native
 * mode, it also starts the session and crash reporters.
 */
class CrashLogger {
    @NonNull
    private final Logger delegate;
    @NonNull
    private final StackTraceDumper throwableSerializer;

    /**
     * Set only in native mode; it receives crash-typed results from ForwardingListener and the
     * user-field provider from setCallback.
     */
    @Nullable
    private CrashUploader crashReporter;
    @Nullable
    private CrashAction[] reporters;
    /**
     * Also set only in native mode; recordException reads its session id only once isStarted() is
     * true.
     */
    @Nullable
    private BaseSession sessionRecorder;

    @Nullable
    private LogCallback listener;  // 크래시가 아닌 로그의 결과 콜백

    /**
     * When a logger already exists for the app key it is reused, and config and a fresh
     * ConsoleSettings are not applied to it; otherwise a new one is built and registered. The
     * listener is attached after the delegate is chosen, so a reused logger gets it too.
     */
    CrashLogger(@NonNull Context context, @NonNull String app, @NonNull ServiceZone config, boolean isNative) {
        if (LoggerManager.getInstance().hasLogger(app)) {
            delegate = LoggerManager.getInstance().getLogger(app);
        } else {
            LoggerSettings settings = new LoggerSettings.LoggerSettingsBuilder()
                    .setAppKey(app)
                    .setSettings(new ConsoleSettings())
                    .setServiceZone(config)
                    .build();

            delegate = LoggerManager.getInstance().createLogger(context, settings);
        }

        // Register listener
        delegate.setListener(new ForwardingListener());

        // Initialize crash callback if enabled
        throwableSerializer = new StackTraceDumper(new SystemInfoCollector(context));
        if (isNative) {
            // The session begins before the CrashUploader is built, so the uploader receives an
            // already started session; SessionCallback dispatches through delegate, which is
            // assigned above.
            sessionRecorder = new SessionCallback();
            sessionRecorder.begin();

            crashReporter = new CrashUploader(delegate, sessionRecorder);
            // Reporters get the application context, and perform() is called on each in array
            // order, with the Java reporter first.
            reporters = createReporters(context.getApplicationContext(), throwableSerializer, crashReporter);
            for (CrashAction a : reporters) {
                a.perform();
            }
        }
    }

    /**
     * An inner class rather than a static one, so that a new session id becomes a SessionEvent
     * sent through the enclosing logger's dispatch.
     */
    private class SessionCallback extends BaseSession {
        @Override
        protected void onSessionIdCreated(@NonNull String sessionId) {
            SessionEvent event = new SessionEvent.Builder()
                    .setSessionId(sessionId)
                    .build();
            dispatch(event);
        }
    }

    /**
     * Returns the Java reporter alone, or the Java reporter followed by the native one when the
     * app's manifest meta-data sets toast_crash_reporter_ndk_enabled to true. If the package info
     * cannot be found, or building the native reporter throws anything, only the Java reporter is
     * returned.
     */
    private static CrashAction[] createReporters(@NonNull Context context, @NonNull CrashDumper dumper,
                                                 @NonNull CrashReportSender sender) {
        // Crash reporter NDK의 초기화 여부 결정
        boolean enableNdkCrashReporting = false;
        try {
            PackageManager packMan = context.getPackageManager();
            ApplicationInfo appInfo = packMan.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metadata = appInfo.metaData;
            // Missing meta-data and an absent key both count as false.
            if (metadata != null && metadata.getBoolean("toast_crash_reporter_ndk_enabled", false)) {
                enableNdkCrashReporting = true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            ToastLog.warn("ToastLoggerService", "Unable to get PackageManager while determining if Crash reporter NDK should be initialized.");
        }

        CrashReporter simpleReporter = CrashReporter.create(dumper, sender);

        if (enableNdkCrashReporting) {
            SdkUsageAudit.trackUsage(context, "crash-reporter-ndk");
            try {
                return new CrashAction[]{
                        simpleReporter,
                        NativeCrashReporter.newDefaultReporter(context, sender),
                };

            } catch (Throwable e) {
                // Falls through to the single-reporter array below, so a failed native setup still
                // leaves Java crash reporting on.
                ToastLog.error("ToastLoggerService", "Failed to initialize NDK crash reporting.");
            }
        }

        return new CrashAction[]{
                simpleReporter,
        };
    }

    /**
     * Has no effect outside native mode, because no CrashUploader exists there.
     */
    void setCallback(@Nullable UserFieldsProvider callback) {
        if (crashReporter != null) {
            crashReporter.setUserFieldsProvider(callback);
        }
    }

    /**
     * 크래시 로그 보내기
     *
     * @param crashLog crash log
     */
    void logRecord(@NonNull CrashLog crashLog) {
        dispatch(crashLog);
    }

    /**
     * Dispatches log data to logger
     *
     * @param logData log data
     */
    void dispatch(@NonNull LogEntry logData) {
        delegate.log(logData);
    }

    /**
     * Sets a value to a field param in the log.
     *
     * @param name  Param name.
     * @param value Param value.
     */
    void setUserField(@NonNull String name, @Nullable Object value) {
        delegate.setUserField(name, value);
    }

    /**
     * Records an exception which was captured on a Java side in Crash (Handled)
     *
     * @param message Message that represents the error.
     * @param error   The exception.
     * @param payload Value that can be added by users.
     */
    void recordException(@NonNull String message, @NonNull Throwable error, @Nullable Map<String, Object> payload) {
        String sessionIdTemp = null;
        // The session id stays null when there is no session (non-native mode) or when it has not
        // started yet.
        if (sessionRecorder != null && sessionRecorder.isStarted()) {
            sessionIdTemp = sessionRecorder.getSessionId();
        }

        final byte[] dump = throwableSerializer.dump(error);
        // NO_WRAP yields a single Base64 line with no line breaks; for example, a three-byte dump
        // becomes four characters.
        final String base64Dump = Base64.encodeToString(dump, Base64.NO_WRAP);

        HandledCrash handledError = new HandledCrash.HandledCrashBuilder()
                .setMessage(message)
                .setDump(base64Dump)
                .setSessionId(sessionIdTemp)
                .setUserFields(payload)
                .build();

        logRecord(handledError);
    }

    private class ForwardingListener implements Logger.LoggerListener {  // 크래시 로그는 crashReporter로, 나머지는 listener로 전달

        /**
         * A null log type does not match, because equalsIgnoreCase(null) is false, so such entries
         * go to the listener.
         */
        private boolean isCrashEvent(@NonNull LogEntry event) {
            final String logType = event.getLogType();

            return "CRASH".equalsIgnoreCase(logType)
                    || "CRASH_FROM_INACTIVATED_STATE".equalsIgnoreCase(logType);
        }

        /**
         * Crash results are dropped when no CrashUploader exists, and they never reach listener.
         */
        private void forwardToNative(@NonNull LogEntry event) {
            if (crashReporter != null) {
                crashReporter.onLogTransferred(event);
            }
        }

        @Override
        public void onAccepted(@NonNull Logger logger, @NonNull LogEntry event) {
            // All four callbacks use the same split and return early for crash entries.
            if (isCrashEvent(event)) {
                forwardToNative(event);
                return;
            }

            if (listener != null) {
                listener.onAccepted(event);
            }
        }

        @Override
        public void onFiltered(@NonNull Logger logger, @NonNull LogEntry event, @NonNull LogFilter filter) {
            if (isCrashEvent(event)) {
                forwardToNative(event);
                return;
            }

            if (listener != null) {
                listener.onFiltered(event, filter);
            }
        }

        @Override
        public void onSent(@NonNull Logger logger, @NonNull LogEntry event) {
            if (isCrashEvent(event)) {
                forwardToNative(event);
                return;
            }

            if (listener != null) {
                listener.onSent(event);
            }
        }

        @Override
        public void onError(@NonNull Logger logger, @NonNull LogEntry event, @NonNull Exception error) {
            if (isCrashEvent(event)) {
                forwardToNative(event);
                return;
            }

            if (listener != null) {
                listener.onError(event, error);
            }
        }
    }
}
