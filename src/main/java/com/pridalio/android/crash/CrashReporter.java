/*
 * Wires crash capture to crash delivery: perform registers a listener on the UncaughtCrashHook,
 * and each Throwable the hook reports becomes a CrashReport that is passed to the
 * CrashReportSender. Nothing is reported for crashes that happen before perform is called. create
 * supplies a CrashExceptionHandler as the hook.
 */
package com.pridalio.android.crash;

import androidx.annotation.NonNull;

public class CrashReporter implements CrashAction {

    @NonNull
    private final UncaughtCrashHook catcher;

    @NonNull
    private final CrashDumper info;

    @NonNull
    private final CrashReportSender reporter;

    public CrashReporter(@NonNull UncaughtCrashHook catcher, @NonNull CrashDumper info, @NonNull CrashReportSender reporter) {
        this.catcher = catcher;
        this.info = info;
        this.reporter = reporter;
    }

    public static CrashReporter create(@NonNull CrashDumper dumper, @NonNull CrashReportSender sender) {
        return new CrashReporter(new CrashExceptionHandler(), dumper, sender);
    }

    private void reportError(@NonNull Throwable error) {
        // The message is the Throwable's toString, e.g. "java.lang.IllegalStateException: boom";
        // the dump content comes entirely from the CrashDumper for that same Throwable.
        CrashReport report = CrashReport.newBuilder()
                .message(error.toString())
                .style("android-java")
                .symbolMethod("proguard")
                .dump(info.dump(error))
                .build();
        reporter.send(report);
    }

    @Override
    public void perform() {
        UncaughtCrashHook.UncaughtCrashListener listener = new UncaughtCrashHook.UncaughtCrashListener() {
            @Override
            public void onCrash(@NonNull Throwable error) {
                reportError(error);
            }
        };
        catcher.setListener(listener);
    }
}
