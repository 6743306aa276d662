/*
 * Lists the slide banners, each with a drawable resource and the lowest Android API level that may
 * show it. makeBannerList filters a chosen set against the device's SDK_INT. handleBannerClick
 * turns a tap into navigation: FTP opens the FTP screen, and WEB_DRIVE opens the main activity on
 * the drive tab, or on the preview drive tab for a preview login.
 */
package com.milevo.toast.file.view.main.banner;

import android.app.Activity;
import android.os.Build;

import androidx.annotation.DrawableRes;

import com.milevo.toast.file.application.ActivityNavigator;
import com.milevo.toast.file.login.LoginConfig;
import com.milevo.toast.file.view.main.BaseMainActivity;
import com.milevo.toast.file.view.main.ContentMainFragmentType;

import java.util.ArrayList;
import java.util.List;

public enum Banner {
    FTP(2131230834, 26),
    WEB_DRIVE(2131230833, 16);

    @DrawableRes
    private final int drawableRes;
    private final int availableMinOsVersion;

    Banner(@DrawableRes int drawableRes, int availableMinOsVersion) {
        this.drawableRes = drawableRes;
        this.availableMinOsVersion = availableMinOsVersion;
    }

    /**
     * Keeps the given order and drops unavailable entries, and no arguments give an empty list. On
     * API 24, makeBannerList(FTP, WEB_DRIVE) returns only WEB_DRIVE, since 24 < 26.
     */
    public static List<Banner> makeBannerList(Banner... items) {
        List<Banner> list = new ArrayList<>();

        for (Banner item : items) {
            if (item.isAvailable()) {
                list.add(item);
            }
        }

        return list;
    }

    @DrawableRes
    public int getDrawableRes() {
        return drawableRes;
    }

    public void handleBannerClick(Activity activity) {
        if (activity == null) {
            return;
        }

        boolean isPreview = LoginConfig.isPreviewLogin();

        switch (this) {
            case FTP:
                ActivityNavigator.openFtp(activity, 0);
                break;
            case WEB_DRIVE:
                // A WEB_DRIVE tap from inside a main activity does nothing.
                if (activity instanceof BaseMainActivity) {
                    return;
                }
                ActivityNavigator.openMainActivity(activity, 0, null,
                    isPreview ? ContentMainFragmentType.PREVIEW_DRIVE_TAB : ContentMainFragmentType.DRIVE_TAB, null);
                break;
        }
    }

    public boolean isAvailable() {
        return Build.VERSION.SDK_INT >= availableMinOsVersion;
    }
}
