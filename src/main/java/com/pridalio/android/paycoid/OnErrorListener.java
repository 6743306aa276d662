/*
 * Failure callback that the login, logout and profile listeners inherit.
 */
package com.pridalio.android.paycoid;

public interface OnErrorListener {
    void onFail(PaycoIdError error);
}
