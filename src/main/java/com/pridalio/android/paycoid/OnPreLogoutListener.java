package com.pridalio.android.paycoid;

/**
 * A listener interface for processing the results of Payco ID PreLogout.
 */

public interface OnPreLogoutListener extends OnErrorListener {
    /**
     * Callback used by viewLogout to report the pre-logout precondition.
     */
    void onPreconditionLogout();
}
