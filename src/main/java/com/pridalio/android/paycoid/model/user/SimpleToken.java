/*
 * Serializable value object grouping simpleId, simpleToken, termsToken, extraInfo and an int
 * viewResId, each set and read through plain accessors with no checks.
 */
package com.pridalio.android.paycoid.model.user;

import java.io.Serializable;

public class SimpleToken implements Serializable {
    private String simpleId;
    private String simpleToken;
    private String termsToken;
    private String extraInfo;
    /**
     * viewResId is not set in the constructor, so it stays 0 until setViewResId is called; the
     * strings start empty.
     */
    private int viewResId;

    /**
     * Setters accept null, so the empty-string defaults last only until a caller overwrites them.
     */
    public SimpleToken() {
        this.simpleId = "";
        this.simpleToken = "";
        this.termsToken = "";
        this.extraInfo = "";
    }

    public String getExtraInfo() {
        return this.extraInfo;
    }

    public String getSimpleId() {
        return this.simpleId;
    }

    public String getSimpleToken() {
        return this.simpleToken;
    }

    public String getTermsToken() {
        return this.termsToken;
    }

    public int getViewResId() {
        return this.viewResId;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    public void setSimpleId(String simpleId) {
        this.simpleId = simpleId;
    }

    public void setSimpleToken(String simpleToken) {
        this.simpleToken = simpleToken;
    }

    public void setTermsToken(String termsToken) {
        this.termsToken = termsToken;
    }

    public void setViewResId(int viewResId) {
        this.viewResId = viewResId;
    }
}
