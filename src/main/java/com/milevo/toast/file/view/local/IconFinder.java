/*
 * Finds icons for local files: an installed app's icon for a folder named after that app, and the
 * icon stored inside an APK. findPackage builds one case-insensitive map from every installed
 * app's package name and label to its package name, the first time a folder is looked up. getIcon
 * maps a path's last segment to a package through that map and caches the icon per package. Both
 * caches are static and live until release(). The methods that touch them are synchronized on the
 * class.
 */
package com.milevo.toast.file.view.local;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.milevo.toast.file.R;
import com.milevo.toast.file.application.AppApplication;
import com.milevo.toast.file.view.ViewType;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Icons for local files: the icon of the installed app a folder belongs to (a folder named after
 * the app's package or label, as under Android/data), and the icon inside an APK file. App
 * lookups are cached until release().
 */
public class IconFinder {

    /**
     * Keys are lower-cased with Locale.ROOT. An app's package name and its label both point to
     * that app's package. It stays null until the first findPackage call.
     */
    private static Map<String, String> packageByName;
    /**
     * Keyed by the real package name, not by the folder name, so a package and a label that match
     * the same app share one icon.
     */
    private static final Map<String, Drawable> iconCache = new HashMap<>();

    private static synchronized String findPackage(String folderName) {
        if (TextUtils.isEmpty(folderName)) {
            return null;
        }
        // Apps are listed only once. An app installed later is seen only after release() clears
        // the map.
        if (packageByName == null) {
            packageByName = new HashMap<>();
            PackageManager pm = AppApplication.appContext.getPackageManager();
            for (ApplicationInfo info : pm.getInstalledApplications(0)) {
                packageByName.put(info.packageName.toLowerCase(Locale.ROOT), info.packageName);
                CharSequence label = pm.getApplicationLabel(info);
                if (label != null) {
                    // Two apps with the same label keep only the one listed last. A label equal to
                    // another app's lower-cased package name replaces that entry too.
                    packageByName.put(label.toString().toLowerCase(Locale.ROOT), info.packageName);
                }
            }
        }
        return packageByName.get(folderName.toLowerCase(Locale.ROOT));
    }

    /** The icon of the app the folder at this path belongs to, or null. */
    public static synchronized Drawable getIcon(String path) {
        // Only the last path segment counts: "/sdcard/Android/data/Com.Example" looks up
        // "com.example". A null path or an empty name gives null.
        String packageName = path == null ? null : findPackage(new File(path).getName());
        if (packageName == null) {
            return null;
        }
        Drawable icon = iconCache.get(packageName);
        if (icon == null) {
            try {
                // A failed lookup returns null and caches nothing, so the next call for that
                // package tries again.
                icon = AppApplication.appContext.getPackageManager().getApplicationIcon(packageName);
                iconCache.put(packageName, icon);
            } catch (PackageManager.NameNotFoundException e) {
                return null;
            }
        }
        return icon;
    }

    /**
     * getFolderIcon, findFolderIcon and findAppIcon all give exactly what getIcon gives.
     */
    public static Drawable getFolderIcon(String path) {
        return getIcon(path);
    }

    public static Drawable findFolderIcon(String path) {
        return getIcon(path);
    }

    public static Drawable findAppIcon(String path) {
        return getIcon(path);
    }

    /** True when no installed app goes with this folder name. */
    public static boolean hasNoIcon(String folderName) {
        // This builds the app map on its first use, like getIcon does.
        return findPackage(folderName) == null;
    }

    public static boolean shouldHideAppIcon(String folderName) {
        return hasNoIcon(folderName);
    }

    /** True for an extension of a known file type; such a name gets its type icon, not an app icon. */
    public static boolean isKnownExtension(String extension) {
        return !TextUtils.isEmpty(extension)
                && MimeTypeMap.getSingleton().hasExtension(extension.toLowerCase(Locale.ROOT));
    }

    public static boolean hasIcon(String extension) {
        return isKnownExtension(extension);
    }

    public static int getFolderIconRes(String fileName, ViewType viewType) {
        // Only the view type picks the resource: LIST gets the mini folder thumbnail, every other
        // type the big blank folder.
        return viewType == ViewType.LIST ? R.drawable.thumbnail_mini_folder : R.drawable.icon_folder_blank_big;
    }

    /** The icon inside an APK file, or null when the file is no readable APK. */
    public static Drawable getApkIcon(Context context, String path) {
        PackageManager pm = context.getPackageManager();
        PackageInfo info = pm.getPackageArchiveInfo(path, 0);
        if (info == null || info.applicationInfo == null) {
            return null;
        }
        // Pointing both source paths at the archive makes loadIcon read the icon from the APK
        // itself, since the app is not installed.
        info.applicationInfo.sourceDir = path;
        info.applicationInfo.publicSourceDir = path;
        return info.applicationInfo.loadIcon(pm);
    }

    /** Forgets the cached apps and icons; they are looked up again when next needed. */
    public static synchronized void release() {
        // Runs under the same class lock as findPackage and getIcon, so a lookup never sees a
        // half-cleared cache.
        packageByName = null;
        iconCache.clear();
    }
}
