/*
 * Turns app UI values into calls on FirebaseAnalyticsLogger. Tab types become screen views, report
 * content types and cloud service names become analytics events, and banners become custom click
 * events. Every method is static and keeps no state, so calls can come from anywhere in any order.
 */
package com.milevo.toast.file.common.firebase.helper;

import android.app.Activity;

import com.milevo.toast.file.common.firebase.FirebaseAnalyticsCustomClickEventType;
import com.milevo.toast.file.common.firebase.FirebaseAnalyticsEventType;
import com.milevo.toast.file.common.firebase.FirebaseAnalyticsLogger;
import com.milevo.toast.file.view.local.report.LocalReportContentType;
import com.milevo.toast.file.view.main.banner.Banner;
import com.milevo.toast.file.view.main.tab.TabFragmentType;

public class AnalyticsEventLogger {

    /**
     * A null tab type still records a screen view, with a null name; otherwise the tab's
     * screen-name string resource is logged.
     */
    public static void setScreenName(Activity activity, TabFragmentType tabFragmentType) {
        if (tabFragmentType == null) {
            FirebaseAnalyticsLogger.logScreenView(activity, null);
            return;
        }

        FirebaseAnalyticsLogger.logScreenViewByResId(activity, tabFragmentType.getScreenNameRes());
    }

    public static void logLocalStorageReport(LocalReportContentType type) {
        if (type == null) {
            return;
        }

        // Each of the four handled report content types maps to its own storage-report event,
        // which is then sent by one logEvent call.
        FirebaseAnalyticsEventType firebaseAnalyticsEventType = null;
        switch (type) {
            case MASSIVE_FILE:
                firebaseAnalyticsEventType = FirebaseAnalyticsEventType.LOCAL_STORAGE_REPORT_BIG_FILE;
                break;

            case UNUSED_APP:
                firebaseAnalyticsEventType = FirebaseAnalyticsEventType.LOCAL_STORAGE_REPORT_DEL_APP;
                break;

            case CACHE_FOLDER:
                firebaseAnalyticsEventType = FirebaseAnalyticsEventType.LOCAL_STORAGE_REPORT_CACHE_FILE;
                break;

            case DUPLICATE_FILE:
                firebaseAnalyticsEventType = FirebaseAnalyticsEventType.LOCAL_STORAGE_REPORT_DUPLICATE_FILE;
                break;
        }
        FirebaseAnalyticsLogger.logEvent(firebaseAnalyticsEventType);
    }

    /**
     * The banner must not be null, since switching on a null enum throws NullPointerException;
     * banners other than FTP and WEB_DRIVE log nothing.
     */
    public static void logBannerClick(Banner banner) {
        switch (banner) {
            case FTP:
                FirebaseAnalyticsLogger.logCustomClick(FirebaseAnalyticsCustomClickEventType.LOCAL_BANNER_FTP);
                break;
            case WEB_DRIVE:
                FirebaseAnalyticsLogger.logCustomClick(FirebaseAnalyticsCustomClickEventType.LOCAL_BANNER_DRIVE);
                break;
        }
    }

    /**
     * Substrings are matched case-sensitively and in order, and only the first hit is logged, so a
     * value containing both "google" and "one" counts as Google Drive; a value matching none logs
     * nothing.
     */
    public static void logHomeAddCloudService(String generalType) {
        if (generalType.contains("google")) {
            FirebaseAnalyticsLogger.logEvent(FirebaseAnalyticsEventType.HOME_COMPLETE_ADD_GOOGLE_DRIVE);
        } else if (generalType.contains("one")) {
            FirebaseAnalyticsLogger.logEvent(FirebaseAnalyticsEventType.HOME_COMPLETE_ADD_ONEDRIVE);
        } else if (generalType.contains("drop")) {
            FirebaseAnalyticsLogger.logEvent(FirebaseAnalyticsEventType.HOME_COMPLETE_ADD_DROPBOX);
        }
    }
}
