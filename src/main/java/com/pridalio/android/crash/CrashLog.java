/*
 * Wraps crash data in a LogEntry at FATAL level, with a new random UUID as transaction ID for each
 * log, so two crash logs never land in one series. The dump, session ID, style and symbolication
 * method are added as extra attributes.
 */
package com.pridalio.android.crash;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pridalio.android.logger.LogEntry;
import com.pridalio.android.logger.ToastLogLevel;

import java.util.Map;
import java.util.UUID;

/**
 * A crash log: logType "CRASH" (or a subtype), level FATAL, the Base64 dump and the session ID.
 */
public class CrashLog extends LogEntry {

    protected CrashLog(@NonNull String logType, @NonNull String message, @NonNull String base64Dump,
                       @Nullable String sessionId, @Nullable Map<String, Object> userFields,
                       @Nullable String style, @Nullable String symbolMethod) {
        super(logType, ToastLogLevel.FATAL, message, UUID.randomUUID().toString(), userFields);
        // These are stored after super() has set the base keys. A null session ID, style or method
        // is kept as a null value under its key.
        putAttribute("dmpData", base64Dump);
        putAttribute("SessionID", sessionId);
        putAttribute("dmpReport", style);
        putAttribute("SymMethod", symbolMethod);
    }

    public CrashLog(@NonNull String message, @NonNull String base64Dump, @Nullable String sessionId,
                    @Nullable Map<String, Object> userFields, @Nullable String style, @Nullable String symbolMethod) {
        // Uncaught crashes use this public form with type "CRASH". HandledCrash goes through the
        // protected constructor with its own type.
        this("CRASH", message, base64Dump, sessionId, userFields, style, symbolMethod);
    }
}
