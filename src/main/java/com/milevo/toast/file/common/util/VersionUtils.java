/*
 * Answers platform questions for the running device. Nearly every method compares the device's API
 * level against one fixed level through atLeast, and methods under the same level heading return
 * identical values whatever their names. The two SD card methods invert the KitKat check. The last
 * three methods read other device facts: the debug log level for one tag, the processor count, and
 * the system's smallest screen width. None of them keep state, so they can be called in any order
 * and on any thread.
 */
package com.milevo.toast.file.common.util;

import android.content.res.Resources;
import android.os.Build;
import android.util.Log;

/**
 * Platform checks. Each group of names below asks the same question: is the device at least at the given API level.
 */
public final class VersionUtils {
    private VersionUtils() {
    }

    private static boolean atLeast(int sdk) {
        // SDK_INT is the level the device is running, so each check is true on that level and
        // every later one. For example, on API 28 the O group is true and the Q group is false.
        return Build.VERSION.SDK_INT >= sdk;
    }

    // API 16 (JELLY_BEAN)
    public static boolean isJellyBeanOrHigher() {
        return atLeast(Build.VERSION_CODES.JELLY_BEAN);
    }

    // API 12 (HONEYCOMB_MR1)
    public static boolean isAtLeastHoneycombMr1() {
        return atLeast(Build.VERSION_CODES.HONEYCOMB_MR1);
    }

    // API 18 (JELLY_BEAN_MR2)
    public static boolean isMultipleSelectionSupported() {
        // Returns the same value as supportsMultipleSelection below; changing the level of one
        // does not move the other.
        return atLeast(Build.VERSION_CODES.JELLY_BEAN_MR2);
    }

    public static boolean supportsMultipleSelection() {
        return atLeast(Build.VERSION_CODES.JELLY_BEAN_MR2);
    }

    // API 19 (KITKAT)
    public static boolean isAtLeastKitKat() {
        // All six methods in this KitKat group return the same value; each hard-codes the level
        // separately.
        return atLeast(Build.VERSION_CODES.KITKAT);
    }

    public static boolean isKitKatOrHigher() {
        return atLeast(Build.VERSION_CODES.KITKAT);
    }

    public static boolean isKitKatOrLater() {
        return atLeast(Build.VERSION_CODES.KITKAT);
    }

    public static boolean isDocumentSupported() {
        return atLeast(Build.VERSION_CODES.KITKAT);
    }

    public static boolean isFileChooserSupported() {
        return atLeast(Build.VERSION_CODES.KITKAT);
    }

    public static boolean supportsImmersiveMode() {
        return atLeast(Build.VERSION_CODES.KITKAT);
    }

    // API 21 (LOLLIPOP)
    public static boolean isLollipopOrLater() {
        // Every method from here down to the API 23 heading tests the same Lollipop level, each on
        // its own.
        return atLeast(Build.VERSION_CODES.LOLLIPOP);
    }

    public static boolean isLollipopOrAbove() {
        return atLeast(Build.VERSION_CODES.LOLLIPOP);
    }

    public static boolean isLollipopOrHigher() {
        return atLeast(Build.VERSION_CODES.LOLLIPOP);
    }

    public static boolean isAtLeastLollipop() {
        return atLeast(Build.VERSION_CODES.LOLLIPOP);
    }

    public static boolean isSafSupported() {
        return atLeast(Build.VERSION_CODES.LOLLIPOP);
    }

    public static boolean isStorageAccessSupported() {
        return atLeast(Build.VERSION_CODES.LOLLIPOP);
    }

    public static boolean isDocumentFileSupported() {
        return atLeast(Build.VERSION_CODES.LOLLIPOP);
    }

    public static boolean supportsSdCardWrite() {
        return atLeast(Build.VERSION_CODES.LOLLIPOP);
    }

    public static boolean isExternalWriteSupported() {
        return atLeast(Build.VERSION_CODES.LOLLIPOP);
    }

    public static boolean supportsStatusBarColor() {
        return atLeast(Build.VERSION_CODES.LOLLIPOP);
    }

    public static boolean isUsageAccessSupported() {
        return atLeast(Build.VERSION_CODES.LOLLIPOP);
    }

    public static boolean isSupported() {
        return atLeast(Build.VERSION_CODES.LOLLIPOP);
    }

    public static boolean isNewerVersion() {
        return atLeast(Build.VERSION_CODES.LOLLIPOP);
    }

    public static boolean isAboveThreshold() {
        return atLeast(Build.VERSION_CODES.LOLLIPOP);
    }

    public static boolean isSupportedVersion() {
        return atLeast(Build.VERSION_CODES.LOLLIPOP);
    }

    public static boolean isAppleLoginSupported() {
        return atLeast(Build.VERSION_CODES.LOLLIPOP);
    }

    // API 23 (M)
    public static boolean isMarshmallowOrLater() {
        // True on API 23 and up; getNetworkType relies on this exact method before asking for
        // network capabilities.
        return atLeast(Build.VERSION_CODES.M);
    }

    public static boolean isAtLeastMarshmallow() {
        return atLeast(Build.VERSION_CODES.M);
    }

    public static boolean isAtLeastApi23() {
        return atLeast(Build.VERSION_CODES.M);
    }

    public static boolean isRuntimePermissionRequired() {
        return atLeast(Build.VERSION_CODES.M);
    }

    public static boolean supportsLightStatusBar() {
        return atLeast(Build.VERSION_CODES.M);
    }

    // API 24 (N)
    public static boolean isAtLeastNougat() {
        return atLeast(Build.VERSION_CODES.N);
    }

    public static boolean isNougatOrAbove() {
        return atLeast(Build.VERSION_CODES.N);
    }

    public static boolean isNougatOrLater() {
        return atLeast(Build.VERSION_CODES.N);
    }

    public static boolean requiresFileProvider() {
        return atLeast(Build.VERSION_CODES.N);
    }

    public static boolean isUriPermissionRequired() {
        return atLeast(Build.VERSION_CODES.N);
    }

    public static boolean supportsDocumentMove() {
        return atLeast(Build.VERSION_CODES.N);
    }

    public static boolean isDocumentMoveSupported() {
        return atLeast(Build.VERSION_CODES.N);
    }

    // API 26 (O)
    public static boolean isOreoOrLater() {
        return atLeast(Build.VERSION_CODES.O);
    }

    public static boolean isOreoOrAbove() {
        return atLeast(Build.VERSION_CODES.O);
    }

    public static boolean isOreoOrHigher() {
        return atLeast(Build.VERSION_CODES.O);
    }

    public static boolean isAtLeastOreo() {
        return atLeast(Build.VERSION_CODES.O);
    }

    public static boolean supportsFileTime() {
        return atLeast(Build.VERSION_CODES.O);
    }

    public static boolean isCacheCleanRestricted() {
        return atLeast(Build.VERSION_CODES.O);
    }

    public static boolean isRecentSdk() {
        return atLeast(Build.VERSION_CODES.O);
    }

    public static boolean supportsMediaSizeQuery() {
        return atLeast(Build.VERSION_CODES.O);
    }

    public static boolean useBinaryUnits() {
        return atLeast(Build.VERSION_CODES.O);
    }

    /**
     * Like useBinaryUnits, these two return only the API 26 check and read no setting.
     */
    public static boolean getSizeFormatOption() {
        return atLeast(Build.VERSION_CODES.O);
    }

    public static boolean getSizeUnitOption() {
        return atLeast(Build.VERSION_CODES.O);
    }

    // API 29 (Q)
    public static boolean isAtLeastQ() {
        return atLeast(Build.VERSION_CODES.Q);
    }

    public static boolean usesScopedStorage() {
        return atLeast(Build.VERSION_CODES.Q);
    }

    // API 30 (R)
    public static boolean isAndroidROrLater() {
        return atLeast(Build.VERSION_CODES.R);
    }

    public static boolean needsWritePermission() {
        return atLeast(Build.VERSION_CODES.R);
    }

    public static boolean isTargetApi() {
        return atLeast(Build.VERSION_CODES.R);
    }

    // API 33 (TIRAMISU)
    public static boolean isAtLeastTiramisu() {
        // TIRAMISU is a compile-time constant inlined into the class, so this needs SDK 33 to
        // compile but runs on any device.
        return atLeast(Build.VERSION_CODES.TIRAMISU);
    }

    // Before KitKat an app could write to the SD card by path; later only through a granted tree.
    public static boolean canWriteSdCardDirectly() {
        // The negation makes this true only on API 18 and below, the reverse of every KitKat check
        // above.
        return !atLeast(Build.VERSION_CODES.KITKAT);
    }

    public static boolean hasSdcardWritePermission() {
        // Gives the same answer as canWriteSdCardDirectly; no granted permission is checked.
        return canWriteSdCardDirectly();
    }

    public static boolean isDebugLogEnabled() {
        // Log.isLoggable reads the level set for the tag "ToastFile". DEBUG is off by default and
        // is switched on through a log.tag system property.
        return Log.isLoggable("ToastFile", Log.DEBUG);
    }

    public static boolean isHighPerformanceDevice() {
        // availableProcessors reports what the VM sees at call time, which can vary between calls;
        // four or more counts as true.
        return Runtime.getRuntime().availableProcessors() >= 4;
    }

    public static boolean isTablet() {
        // Resources.getSystem() carries the system configuration rather than the app's, so
        // app-level configuration overrides do not affect this. For example, a phone whose
        // smallest width is 411dp gives false.
        return Resources.getSystem().getConfiguration().smallestScreenWidthDp >= 600;
    }
}
