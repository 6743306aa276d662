package com.pridalio.android.paycoid;

/**
 * A listener interface for processing the results of Payco ID Logout view.
 */

public interface OnViewLogoutListener extends OnErrorListener {
    /**
     * Logout from the dialog flow; onCancel reports a dismissed dialog.
     */
    void onLogout();
    void onCancel();
}
