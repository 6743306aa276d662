/*
 * Read-only view of a session: whether it has started, and its id, which may be null.
 */
package com.pridalio.android.crash.session;

import androidx.annotation.Nullable;

public interface SessionState {

    /**
     * Returns current session id.
     * @return session id
     */
    @Nullable
    String getSessionId();

    /**
     * Returns true if the session is started
     * @return is started
     */
    boolean isStarted();
}
