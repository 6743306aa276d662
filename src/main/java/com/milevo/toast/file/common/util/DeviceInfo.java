/*
 * Reads device and app facts for layout and reporting: the trimmed app version name, a Bluetooth
 * or model name, the screen width and the system bar heights. Most calls go through the static
 * application context; only the navigation bar needs an Activity's window manager. The two bar
 * heights live in static fields shared by every caller, so the first non-zero value computed is
 * kept for the rest of the process.
 */
package com.milevo.toast.file.common.util;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.milevo.toast.file.application.AppApplication;
import com.pridalio.android.toastappbase.log.BaseLog;

/**
 * Both heights are cached statically, with 0 meaning "not computed". A zero result is therefore
 * recomputed on every call.
 */
public class DeviceInfo {
    /**
     * Set by getStatusBarHeight; stays 0 until the framework dimen is found.
     */
    private static int statusBarHeight = 0;
    /**
     * Set by getNavigationBarHeight; holds the first non-zero height any Activity reported.
     */
    private static int navigationBarHeight = 0;

    /**
     * Gives "" when the package is not found. Otherwise the version name loses its last dot
     * segment, e.g. "1.2.3" becomes "1.2".
     */
    public static String getAppVersionName() {
        String appVersion = "";
        PackageInfo packageInfo = null;

        try {
            // The package manager comes from AppApplication.getInstance(), so no caller context is
            // needed.
            PackageManager pm = AppApplication.getInstance().getPackageManager();
            packageInfo = pm.getPackageInfo(AppApplication.getInstance().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            BaseLog.d("Package Exception : " + e.getMessage(), e);
        }

        if (packageInfo != null) {
            appVersion = packageInfo.versionName;
            // 마지막 "." 이후 부분 제거
            appVersion = appVersion.substring(0, appVersion.lastIndexOf("."));
        }

        return appVersion;
    }

    /**
     * Falls back to MANUFACTURER + " " + MODEL when there is no adapter or its name is null or
     * empty.
     */
    public static String getBluetoothName() {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // getDefaultAdapter returns null on a device without Bluetooth, so the name lookup is
        // guarded.
        String bluetoothName = (bluetoothAdapter == null) ? null : bluetoothAdapter.getName();

        if (bluetoothName == null || bluetoothName.isEmpty()) {
            // bluetoothAdapter 가져오는 값이 null또는 빈문자열인 경우 제조사 + 모델명으로 대체
            bluetoothName = StringUtils.concat(Build.MANUFACTURER, " ", Build.MODEL);
        }

        return bluetoothName;
    }


    public static int getScreenWidth() {
        // Width in pixels of the app's current display metrics, so it follows the orientation at
        // the time of the call.
        return AppApplication.appContext.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Android 4.2 미만은 지원하지 않고 0 반환. Activity에서 호출해야 함
     * @return 내비게이션 바 높이
     */
    public static int getNavigationBarHeight(final Activity activity) {
        // Gives 0 both for a null activity and for a device with no bar. A non-zero result is
        // cached and reused for any later activity.
        if(activity == null)        return 0;
        if(navigationBarHeight != 0)        return navigationBarHeight;

        WindowManager windowManager = activity.getWindowManager();

        // getRealMetrics needs API 17; below that the height stays 0.
        if (Build.VERSION.SDK_INT >= 17 ) {
            DisplayMetrics realMetrics = new DisplayMetrics();
            DisplayMetrics metrics = new DisplayMetrics();

            // getMetrics gives the area the app may use, without system decorations, and
            // getRealMetrics the whole display.
            windowManager.getDefaultDisplay().getMetrics(metrics);

            int heightPixels = metrics.heightPixels;

            windowManager.getDefaultDisplay().getRealMetrics(realMetrics);

            int realHeightPixels = realMetrics.heightPixels;

            // This is the full display height minus the height usable by the app, e.g. 2340 - 2214
            // = 126 px.
            if(realHeightPixels > heightPixels) {
                navigationBarHeight = realHeightPixels - heightPixels;
            } else {
                // A bar that takes no height, such as one placed at the side, leaves the two
                // heights equal; this 0 is not treated as cached and is recomputed next call.
                navigationBarHeight = 0;
            }
        }

        return navigationBarHeight;
    }

    /**
     * 모바일의 상태 후드 바의 높이를 반환
     */
    public static int getStatusBarHeight() {
        // If the framework dimen is not found (id 0), the height stays 0 and the lookup is retried
        // on the next call.
        if(statusBarHeight ==0) {
            // The height is looked up by name among the android package's dimen resources; an id
            // of 0 means no such resource.
            int resourceId = AppApplication.appContext.getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                statusBarHeight = AppApplication.appContext.getResources().getDimensionPixelSize(resourceId);
            }
        }

        return statusBarHeight;
    }
}
