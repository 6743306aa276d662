package com.pridalio.android.paycoid;

/**
 * A listener interface for processing the results of Payco ID login.
 */
public interface OnLoginListener extends OnErrorListener {
    /**
     * Receives the tokens, expiry and extra info after a successful login.
     */
    void onLogin(PaycoIdExtraResult paycoIdExtraResult);

    void onCancel();
}
