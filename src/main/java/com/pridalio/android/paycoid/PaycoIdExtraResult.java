/*
 * Mutable holder of the tokens, their lifetime and the extra pairs handed to
 * OnLoginListener.onLogin. Fields start as null or zero, except extraInfo, which starts as an
 * empty table.
 */
package com.pridalio.android.paycoid;

import java.util.Hashtable;

public class PaycoIdExtraResult {
    private String accessToken;
    private String refreshToken;
    private long expiresIn;
    private Hashtable<String,String> extraInfo = new Hashtable<String,String>();

    public String getAccessToken() {
        return accessToken;
    }

    public long getExpiresIn() {
        return expiresIn;
    }

    public Hashtable<String,String> getExtraInfo() {
        return extraInfo;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public void setAccessToken(final String accessToken) {
        this.accessToken = accessToken;
    }

    public void setExpiresIn(final long expiresIn) {
        this.expiresIn = expiresIn;
    }

    /**
     * Stores the given table itself rather than a copy, and may set it to null.
     */
    public void setExtraInfo(final Hashtable<String,String> aExtraInfo) {
        this.extraInfo = aExtraInfo;
    }

    public void setRefreshToken(final String refreshToken) {
        this.refreshToken = refreshToken;
    }
}
