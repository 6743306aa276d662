/*
 * Names the kinds of share user, each constant carrying a drawable resource id for its icon. of()
 * turns a name string into a constant and falls back to the first declared constant when the name
 * does not match.
 */
package com.milevo.toast.file.view.drive.share.setting;

import androidx.annotation.DrawableRes;

import com.pridalio.android.toastappbase.log.BaseLog;

public enum ShareUserType {
    PAYCO(2131231597),
    NAVER(2131231593),
    FACEBOOK(2131231588);

    @DrawableRes
    private final int shareIconRes;

    ShareUserType(@DrawableRes int shareIconRes) {
        this.shareIconRes = shareIconRes;
    }

    /**
     * Matching is exact and case-sensitive. A null, unknown or differently cased name makes
     * valueOf throw; the exception is logged and the fallback is returned instead of the error
     * reaching the caller.
     */
    public static ShareUserType of(String typeString) {
        try {
            return valueOf(typeString);
        } catch (Exception e) {
            BaseLog.d("typeString is invalid... [" + typeString + "]. PAYCO type returned alternatively.", e);
            return PAYCO;
        }
    }

    @DrawableRes
    public int getShareIconRes() {
        return shareIconRes;
    }
}
