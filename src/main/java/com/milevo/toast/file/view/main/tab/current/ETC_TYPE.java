/*
 * Describes the extra entries offered on the tab: each constant bundles an icon, an icon
 * background, a title and a message resource, plus the lowest SDK level on which the entry works.
 * isAvailable compares that level with the running device, and showNewIcon adds a
 * preference-driven badge check for a single constant.
 */
package com.milevo.toast.file.view.main.tab.current;

import android.os.Build;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;

import com.milevo.toast.file.R;
import com.milevo.toast.file.application.preferences.GeneralPreferences;

public enum ETC_TYPE {
    SOCKET_STORAGE(2131231728, R.drawable.line_rounded_main_current_etc_icon4_bg,
            R.string.current_tab_socket_storage_title, R.string.current_tab_socket_storage_message, Build.VERSION_CODES.JELLY_BEAN),
    REMOTE(2131231727, R.drawable.line_rounded_main_current_etc_icon2_bg,
            R.string.current_tab_remote_title, R.string.current_tab_remote_message, Build.VERSION_CODES.JELLY_BEAN),
    FTP(2131231726, R.drawable.line_rounded_main_current_etc_icon3_bg,
            R.string.current_tab_ftp_title, R.string.current_tab_ftp_message, Build.VERSION_CODES.O);

    @DrawableRes
    private final int iconRes;
    @DrawableRes
    private final int iconBackgroundRes;

    @StringRes
    private final int titleRes;
    @StringRes
    private final int messageRes;

    /**
     * Compared with Build.VERSION.SDK_INT; for example FTP stores Build.VERSION_CODES.O (26), so
     * on an API 25 device its isAvailable returns false while the two JELLY_BEAN (16) entries
     * return true.
     */
    private final int availableMinOsVersion;

    ETC_TYPE(@DrawableRes int iconRes, @DrawableRes int iconBackgroundRes,
                    @StringRes int titleRes, @StringRes int messageRes,
                    int availableMinOsVersion) {
        this.iconRes = iconRes;
        this.iconBackgroundRes = iconBackgroundRes;
        this.titleRes = titleRes;
        this.messageRes = messageRes;
        this.availableMinOsVersion = availableMinOsVersion;
    }

    public int getIconBackgroundRes() {
        return iconBackgroundRes;
    }

    public int getIconRes() {
        return iconRes;
    }

    public int getMessageRes() {
        return messageRes;
    }

    public int getTitleRes() {
        return titleRes;
    }

    public boolean isAvailable() {
        return Build.VERSION.SDK_INT >= availableMinOsVersion;
    }

    /**
     * Only SOCKET_STORAGE can show the badge, and only while
     * GeneralPreferences.isShowSocketNewIcon() is true; every other constant returns false
     * whatever the preference holds.
     */
    public boolean showNewIcon() {
        if (this == SOCKET_STORAGE && GeneralPreferences.isShowSocketNewIcon()) {
            return true;
        }
        return false;
    }
}
