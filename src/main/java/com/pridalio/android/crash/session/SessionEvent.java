/*
 * Builds a log entry that marks a session: its log type and transaction id are both "SESSION", its
 * level is NONE, and the session id is stored under the "SessionID" attribute.
 */
package com.pridalio.android.crash.session;

import androidx.annotation.NonNull;

import com.pridalio.android.common.Preconditions;
import com.pridalio.android.logger.LogEntry;
import com.pridalio.android.logger.ToastLogLevel;

public class SessionEvent extends LogEntry {

    private SessionEvent(@NonNull Builder builder) {
        super(LogEntry.builder().setLogType("SESSION").setLogLevel(ToastLogLevel.NONE).setTransactionId("SESSION").build());

        putAttribute("SessionID", builder.sessionId);
    }

    public static final class Builder {

        private String sessionId;

        public Builder setSessionId(@NonNull String sessionId) {
            this.sessionId = sessionId;
            return this;
        }

        public SessionEvent build() {
            // A missing id is rejected here, so the private constructor always receives a set
            // sessionId.
            Preconditions.checkNotNull(sessionId, "Session id cannot be null.");
            return new SessionEvent(this);
        }
    }
}
