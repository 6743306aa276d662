/*
 * Defines the main screen's tabs, each with a default fragment class, a title, a screen name and
 * an icon resource. Declaration order is the tab order, since TabPagerAdapter maps a page position
 * to values()[position]; getFragmentClass can swap in a substitute page for two of the tabs
 * depending on flags.
 */
package com.milevo.toast.file.view.main.tab;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;

import com.milevo.toast.file.R;
import com.milevo.toast.file.application.AppApplication;
import com.milevo.toast.file.view.base.BaseFragment;
import com.milevo.toast.file.view.main.tab.current.CurrentDeviceTabFragment;
import com.milevo.toast.file.view.main.tab.current.preview.SubscriptionEndedFragment;
import com.milevo.toast.file.view.main.tab.drive.DriveTabFragment;
import com.milevo.toast.file.view.main.tab.drive.PreviewDriveTabFragment;
import com.milevo.toast.file.view.navigation.drawer.NavigationDrawerFragment;

public enum TabFragmentType {
    CURRENT_DEVICE(
            CurrentDeviceTabFragment.class,
            R.string.tab_current_device,
            R.string.fa_screen_current_device_tab,
            R.drawable.ic_menu_web_mydevice_drawable
    ),
    DRIVE(
            DriveTabFragment.class,
            R.string.tab_drive,
            R.string.fa_screen_drive_tab,
            R.drawable.ic_menu_web_drive_drawable
    ),
    NAVIGATION(
            NavigationDrawerFragment.class,
            R.string.navigation_tab,
            R.string.fa_screen_rnb_tab,
            R.drawable.ic_menu_web_rnb_drawable
    );

    /**
     * Default page class, used unless getFragmentClass substitutes one.
     */
    private final Class<? extends BaseFragment> fragmentClass;
    @StringRes
    private final int tabTitleRes;
    @StringRes
    private final int screenNameRes;
    @DrawableRes
    private final int iconRes;

    TabFragmentType(
            Class<? extends BaseFragment> fragmentClass,
            @StringRes int tabTitleRes,
            @StringRes int screenNameRes,
            @DrawableRes int iconRes
    ) {
        this.fragmentClass = fragmentClass;
        this.tabTitleRes = tabTitleRes;
        this.screenNameRes = screenNameRes;
        this.iconRes = iconRes;
    }

    /**
     * Resolved from the application context on every call rather than stored.
     */
    public String getTabTitle() {
        return AppApplication.appContext.getString(tabTitleRes);
    }

    /**
     * Each flag affects only its own tab, and NAVIGATION always gets its default class. Example:
     * DRIVE with previewDrive false and endedCurrentDevice true still returns DriveTabFragment.
     */
    public Class<? extends BaseFragment> getFragmentClass(boolean previewDrive, boolean endedCurrentDevice) {
        if (this == DRIVE && previewDrive) {
            return PreviewDriveTabFragment.class;
        } else if (this == CURRENT_DEVICE && endedCurrentDevice) {
            return SubscriptionEndedFragment.class;
        } else {
            return fragmentClass;
        }
    }

    public int getIconRes() {
        return iconRes;
    }

    /**
     * Returns a string resource id, not the string itself, unlike getTabTitle.
     */
    public int getScreenNameRes() {
        return screenNameRes;
    }
}
