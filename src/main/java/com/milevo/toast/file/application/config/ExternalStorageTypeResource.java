/*
 * Maps each ExternalStorageType to the UI resources for that storage kind: a display-name string
 * and two icons, one for list view and one for tile view. A value of 0 means the resource is
 * absent, and getStorageName turns that into an empty string.
 */
package com.milevo.toast.file.application.config;

import android.content.Context;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;

import com.milevo.toast.file.R;
import com.milevo.toast.file.common.file.ExternalStorageType;

public enum ExternalStorageTypeResource {
    EXTERNAL_STORAGE(R.string.external_storage_name, 0, 0),
    SD_CARD(R.string.sdcard_name, com.milevo.toast.file.R.drawable.r_ic_browse_memory_card, com.milevo.toast.file.R.drawable.r_ic_memory_card),
    USB(R.string.type_usb_storage_name, R.drawable.r_ic_browse_usb, R.drawable.r_ic_usb),
    UNKNOWN(0, 0, 0);

    @StringRes
    private final int storageNameRes;
    @DrawableRes
    private final int listViewIconRes;
    @DrawableRes
    private final int tileViewIconRes;

    ExternalStorageTypeResource(@StringRes int storageNameRes, @DrawableRes int listViewIconRes,
                                @DrawableRes int tileViewIconRes) {
        this.storageNameRes = storageNameRes;
        this.listViewIconRes = listViewIconRes;
        this.tileViewIconRes = tileViewIconRes;
    }

    /**
     * Picks the constant with the same ordinal, so both enums must declare their constants in the
     * same order and have at least as many here. For example, USB at index 2 there resolves to USB
     * here.
     */
    public static ExternalStorageTypeResource findExternalStorageTypeResource(ExternalStorageType storageType) {
        return values()[storageType.ordinal()];
    }

    public @DrawableRes
    int getListViewIconRes() {
        return listViewIconRes;
    }

    public String getStorageName(Context context) {
        // UNKNOWN has no name resource and returns "" instead of calling getString with id 0.
        return (storageNameRes != 0) ? context.getString(storageNameRes) : "";
    }

    public @DrawableRes
    int getTileViewIconRes() {
        return tileViewIconRes;
    }
}
