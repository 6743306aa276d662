package com.pridalio.android.paycoid;

/**
 * Payco ID SDK Version
 */
public final class PaycoIdSdkVersion {
    /**
     * Payco ID SDK version.
     */
    public static final String BUILD = "1.6.8";
}
