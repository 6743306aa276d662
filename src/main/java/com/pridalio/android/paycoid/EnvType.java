package com.pridalio.android.paycoid;

/**
 * Payco ID SDK authentication, environment information
 */
public enum EnvType {
    /**
     * Server environment chosen in the configuration; ALPHA is the default there.
     */
    DEMO, ALPHA, REAL
}
