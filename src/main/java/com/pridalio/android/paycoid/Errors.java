/*
 * Pairs each SDK error with a fixed negative code and a message: -1 is the generic fallback and -2
 * means the network is unavailable.
 */
package com.pridalio.android.paycoid;

/**
 * Error codes the SDK reports through {@link PaycoIdError}.
 */
public enum Errors {
    ERROR(-1, "An unknown error occurred."),
    ERROR_NETWORK(-2, "The network is not available.");

    private final int errorCode;
    private final String errorMessage;

    Errors(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
