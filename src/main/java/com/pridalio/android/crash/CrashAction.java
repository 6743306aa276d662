/*
 * Callers start crash watching by invoking perform; implementations decide how.
 */
package com.pridalio.android.crash;

/** A crash reporter that starts watching for crashes when performed. */
public interface CrashAction {
    void perform();
}
