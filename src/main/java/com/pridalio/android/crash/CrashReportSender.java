/*
 * Delivers a finished CrashReport; each implementation decides how and for how long it blocks.
 */
package com.pridalio.android.crash;

import androidx.annotation.NonNull;

public interface CrashReportSender {
    void send(@NonNull CrashReport report);
}
