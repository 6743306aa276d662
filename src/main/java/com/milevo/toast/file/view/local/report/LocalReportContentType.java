/*
 * Lists the four storage-report categories, each with its title, icon, empty-state text and
 * delete-dialog resources. Two checks on the platform helper shape the set. The cache-clean
 * restriction hides only CACHE_FOLDER, both in the list and in the two isAvailable checks. The
 * Lollipop check picks the unused-app title once, when the enum class loads. It also maps
 * main-screen fragment types onto these categories.
 */
package com.milevo.toast.file.view.local.report;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;

import com.google.common.collect.Iterables;
import com.milevo.toast.file.R;
import com.milevo.toast.file.common.util.VersionUtils;
import com.milevo.toast.file.view.main.ContentMainFragmentType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The local report content type.
 *
 */

public enum LocalReportContentType {

    /***
     * Massive file.
     *
     */
    MASSIVE_FILE(R.string.massive_file_title, R.drawable.icon_large_file, R.string.massive_file_empty,
                 R.string.massive_file_delete_title, R.string.massive_file_delete_message),

    /**
     * Cache folder.
     *
     */
    CACHE_FOLDER(R.string.cache_folder_title, R.drawable.icon_cache_file, R.string.cache_folder_empty,
                 R.string.cache_folder_delete_title, R.string.cache_folder_delete_message),

    /**
     * Unused app.
     *
     */
    UNUSED_APP(VersionUtils.isLollipopOrLater() ? R.string.unused_app_title : R.string.unused_app_title_kitkat,
               R.drawable.icon_unused_app, R.string.unused_app_empty, -1, -1),

    /**
     * Duplicated file.
     *
     */
    DUPLICATE_FILE(R.string.duplicate_file_title, R.drawable.icon_duplicate_file,
                   R.string.duplicate_file_empty, R.string.duplicate_file_delete_title,
                   R.string.duplicate_file_delete_message);

    /**
     * The remaining fields hold resource ids. UNUSED_APP stores -1 for both delete resources.
     */
    @StringRes
    public final int menuTitleRes;
    @DrawableRes
    public final int iconRes;
    @StringRes
    public final int emptyStringRes;
    @StringRes
    public final int deleteTitleRes;
    @StringRes
    public final int deleteMessageRes;

    LocalReportContentType(@StringRes int menuTitleRes, @DrawableRes int iconRes, @StringRes int emptyStringRes,
                           @StringRes int deleteTitleRes, @StringRes int deleteMessageRes) {
        this.menuTitleRes = menuTitleRes;
        this.iconRes = iconRes;
        this.emptyStringRes = emptyStringRes;
        this.deleteTitleRes = deleteTitleRes;
        this.deleteMessageRes = deleteMessageRes;
    }

    /**
     * Get Available Local Report Content Type.
     * @return available local report content type list
     */
    public static LocalReportContentType[] getAvailableLocalReportContentType() {
        // When the restriction is off, all four constants are returned in declaration order.
        // Otherwise a mutable copy is filtered, so only CACHE_FOLDER drops out, leaving three.
        if (VersionUtils.isCacheCleanRestricted()) {
            List<LocalReportContentType> contentTypes = new ArrayList<>(Arrays.asList(values()));

            Iterables.removeIf(contentTypes, type -> type != null && !type.isAvailable());
            return contentTypes.toArray(new LocalReportContentType[0]);
        }
        return values();
    }

    /**
     * Gets LocalReportContentType by ContentMainFragmentType.
     * @param contentMainFragmentType Content Main fragment type
     * @return LocalReportContentType
     */
    public static LocalReportContentType getTypeByContentMainFragmentType(ContentMainFragmentType contentMainFragmentType) {
        switch (contentMainFragmentType) {
            case LOCAL_MASSIVE_FILE:
                return MASSIVE_FILE;
            case LOCAL_CACHE_FOLDER:
                return CACHE_FOLDER;
            case LOCAL_UNUSED_APP:
                return UNUSED_APP;
            case LOCAL_DUPLICATE_FILE:
                return DUPLICATE_FILE;
            default:
                // Fragment types outside the four local ones map to null.
                return null;
        }
    }

    /**
     * Whether the local report content type is available or not
     * @return available or not
     */
    public boolean isAvailable() {
        // Every type except CACHE_FOLDER is always available.
        return this != CACHE_FOLDER || !VersionUtils.isCacheCleanRestricted();
    }

    /**
     * Whether the local report content type is available or not
     * @param contentType content type string
     * @return available or not
     */
    public static boolean isAvailable(String contentType) {
        // Matches by constant name, so null or any string other than "CACHE_FOLDER" counts as
        // available.
        return !CACHE_FOLDER.name().equals(contentType) || !VersionUtils.isCacheCleanRestricted();
    }
}
