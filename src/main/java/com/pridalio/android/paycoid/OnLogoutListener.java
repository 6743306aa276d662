package com.pridalio.android.paycoid;

/**
 * A listener interface for processing the results of Payco ID logout.
 */
public interface OnLogoutListener extends OnErrorListener {
    /**
     * Called once the session data has been cleared by logout.
     */
    void onLogout();
}
