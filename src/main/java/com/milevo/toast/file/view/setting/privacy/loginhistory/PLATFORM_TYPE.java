/*
 * Maps a LoginHistory's app type and OS type to a platform that carries an icon resource and a
 * name resource for the login-history row. Only app type "APP" with OS "ANDROID", "IOS" or
 * "WINDOWS" gets a specific platform; every other combination becomes BROWSER.
 */
package com.milevo.toast.file.view.setting.privacy.loginhistory;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;

import com.milevo.toast.file.R;
import com.milevo.toast.file.common.util.StringUtils;
import com.milevo.toast.file.model.service.LoginHistory;

public enum PLATFORM_TYPE {

    BROWSER(2131231408, R.string.browser),
    WINDOWS_SOFTWARE(2131231414, R.string.windows_software),
    ANDROID_APP(2131231406, R.string.android_mobile_app),
    IOS_APP(2131231410, R.string.ios_mobile_app);

    private final @DrawableRes int iconRes;
    private final @StringRes int nameRes;

    PLATFORM_TYPE(@DrawableRes int iconRes, @StringRes int nameRes) {
        this.iconRes = iconRes;
        this.nameRes = nameRes;
    }

    /**
     * 플레폼 타입을 얻는다.
     * @param loginHistory login history
     * @return  platform type
     */
    public static PLATFORM_TYPE getPlatformType(LoginHistory loginHistory) {
        final String os = loginHistory.getOsType();

        // For example, app type "APP" with OS "IOS" gives IOS_APP. "APP" with any unlisted OS
        // falls through to BROWSER. Any other app type gives BROWSER without the OS being
        // compared.
        if (StringUtils.equalsNonNull(loginHistory.getAppType(), "APP")) {
            switch (os) {
                case "ANDROID":
                    return ANDROID_APP;
                case "IOS":
                    return IOS_APP;
                case "WINDOWS":
                    return WINDOWS_SOFTWARE;
            }
        }

        return BROWSER;
    }

    public @DrawableRes int getIconRes() {
        return iconRes;
    }

    public @StringRes int getNameRes() {
        return nameRes;
    }
}
