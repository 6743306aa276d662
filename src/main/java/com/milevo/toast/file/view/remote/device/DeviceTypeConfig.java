/*
 * Maps device OS type strings to display names, icons and guide texts (Type), groups the types
 * into mobile and desktop categories (DeviceCategory), and maps storage icon-type strings to
 * icons, colors and progress drawables (DeviceStorageType). Lookups fall back to defaults for
 * unknown strings: MOBILE_ETC for OS types and AOS_MEMORY for icon types. The category and storage
 * enums read resources through AppApplication.appContext in their constructors, so that context
 * must be set before either enum is first used.
 */
package com.milevo.toast.file.view.remote.device;

import android.graphics.drawable.Drawable;

import androidx.annotation.ColorInt;
import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;

import com.milevo.toast.file.R;
import com.milevo.toast.file.application.AppApplication;
import com.milevo.toast.file.common.util.StringUtils;
import com.milevo.toast.file.remote.model.Device;

import java.util.Arrays;
import java.util.List;

public class DeviceTypeConfig {

    /**
     * osType is the string compared against a device's OS type. Four of the six types pass -1 in
     * place of a guide string resource.
     */
    public enum Type {
        ANDROID("ANDROID", R.string.display_name_aos_type, R.drawable.ic_connect_device_android, -1),
        IOS("IOS", R.string.display_name_ios_type, R.drawable.ic_connect_device_android, -1),
        WINDOWS("WINDOWS", R.string.display_name_windows_type, R.drawable.ic_connect_device_window, R.string.remote_device_window_guide),
        MAC("MAC_OS", R.string.display_name_mac_type, R.drawable.ic_connect_device_window, -1),
        MOBILE_ETC("MOBILE_ETC_OS", R.string.device_type_mobile, R.drawable.ic_connect_device_android, R.string.remote_device_mobile_guide),
        DESKTOP_ETC("DESKTOP_ETC_OS", R.string.device_type_pc, R.drawable.ic_connect_device_window, -1),
        ;

        private String osType;
        @StringRes
        private int displayNameRes;
        @DrawableRes
        private int iconRes;
        @StringRes
        private int guideRes;

        Type(final String osType, @StringRes final int displayNameRes, @DrawableRes final int iconRes, @StringRes final int guideRes)
        {
            this.osType = osType;
            this.displayNameRes = displayNameRes;
            this.iconRes = iconRes;
            this.guideRes = guideRes;
        }

        @StringRes
        public int getDisplayNameRes()
        {
            return displayNameRes;
        }

        @StringRes
        public int getGuideRes()
        {
            return guideRes;
        }

        @DrawableRes
        public int getIconRes()
        {
            return iconRes;
        }

        public String getOsType()
        {
            return osType;
        }
    }

    /**
     * Each category lists its member Types, and together the two categories cover all six. The
     * type string is resolved once, when the enum is initialised.
     */
    public enum DeviceCategory {
        MOBILE(R.drawable.ic_sidemenu_mobile, R.color.mobile_usage, R.string.device_type_mobile, Type.ANDROID, Type.IOS, Type.MOBILE_ETC),
        DESKTOP(R.drawable.ic_sidemenu_desktop, R.color.desktop_usage, R.string.device_type_pc, Type.WINDOWS, Type.MAC, Type.DESKTOP_ETC),
        ;

        private final String typeString;
        @ColorRes
        private final int usageColorRes;
        @DrawableRes
        private final int categoryMenuIconRes;
        private final List<Type> mDeviceType;

        /**
         * The varargs become a fixed-size list through Arrays.asList.
         */
        DeviceCategory(@DrawableRes final int categoryMenuIconRes, @ColorRes final int usageColorRes, @StringRes final int typeStringRes, final Type... deviceTypes)
        {
            this.categoryMenuIconRes = categoryMenuIconRes;
            this.usageColorRes = usageColorRes;
            this.typeString = AppApplication.appContext.getString(typeStringRes);
            mDeviceType = Arrays.asList(deviceTypes);
        }

        @DrawableRes
        public int getMenuIconRes()
        {
            return categoryMenuIconRes;
        }

        public String getTypeString()
        {
            return typeString;
        }

        @ColorRes
        public int getUsageColorRes()
        {
            return usageColorRes;
        }

        public boolean hasType(Type type)
        {
            return mDeviceType.contains(type);
        }
    }

    /**
     * iconType is the lookup key. The color resource is turned into a color value once, at enum
     * initialisation.
     */
    public enum DeviceStorageType {
        AOS_MEMORY("aosmemory", 2131231335, R.color.aos_memory, R.drawable.aosmemory_progress_bar),
        SD_CARD("sdcard", 2131231343, R.color.sd_card, R.drawable.sdcard_progress_bar),
        AOS_USB("aosusb", 2131231339, R.color.main_current_storage_usb, R.drawable.aos_usb_progress_bar),
        USB("usb", 2131231344, R.color.usb, R.drawable.usb_progress_bar),
        WIN_INIT_DISK("wininthd", 2131231348, R.color.win_init_disk, R.drawable.win_init_disk_progress_bar),
        WIN_EXT_DISK("winexthd", 2131231342, R.color.win_ext_disk, R.drawable.win_ext_disk_progress_bar),
        NETWORK("network", 2131231377, R.color.win_init_disk, R.drawable.win_init_disk_progress_bar),
        ;

        private final String iconType;
        @DrawableRes
        private final int iconRes;
        @ColorInt
        private final int color;
        @DrawableRes
        private final int progressDrawableRes;

        DeviceStorageType(String iconType, @DrawableRes int iconRes, @ColorRes final int color, @DrawableRes final int progressDrawableRes)
        {
            this.iconType = iconType;
            this.iconRes = iconRes;
            this.color = ContextCompat.getColor(AppApplication.appContext, color);
            this.progressDrawableRes = progressDrawableRes;
        }

        @ColorInt
        public int getColor()
        {
            return color;
        }

        @DrawableRes
        public int getIconRes()
        {
            return iconRes;
        }

        public String getIconType()
        {
            return iconType;
        }

        /**
         * Fetches the drawable from the application context on each call instead of keeping one
         * instance.
         */
        public Drawable getProgressDrawable()
        {
            return ContextCompat.getDrawable(AppApplication.appContext, progressDrawableRes);
        }
    }

    /**
     * An unknown osType maps to MOBILE_ETC and so to MOBILE; because every Type belongs to a
     * category, the result here is never null.
     */
    public static DeviceCategory getCategoryByOsType(final String osType)
    {
        return getCategoryByType(getTypeByOsType(osType));
    }

    /**
     * Returns null only when no category contains the type, as with a null type.
     */
    public static DeviceCategory getCategoryByType(Type type)
    {
        for (DeviceCategory category : DeviceCategory.values()) {
            if (category.hasType(type)) {
                return category;
            }
        }
        return null;
    }

    /**
     * The match is case-sensitive: "usb" gives USB, but "USB" or null falls back to AOS_MEMORY.
     */
    public static DeviceStorageType getStorageTypeByIconType(final String iconType)
    {
        if (iconType != null) {
            for (DeviceStorageType type : DeviceStorageType.values()) {
                if (type.getIconType().equals(iconType)) {
                    return type;
                }
            }
        }

        return DeviceStorageType.AOS_MEMORY;
    }

    /**
     * Case-sensitive match on the OS type string; Mac devices must send "MAC_OS", not "MAC". A
     * null or unmatched value gives MOBILE_ETC.
     */
    public static Type getTypeByOsType(final String osType)
    {
        for (Type type : Type.values()) {
            if (type.getOsType().equals(osType)) {
                return type;
            }
        }

        return Type.MOBILE_ETC;
    }

    /**
     * Comparing from the constant side means a null osType gives false.
     */
    public static boolean isAndroidOsType(final String osType)
    {
        return Type.ANDROID.getOsType().equals(osType);
    }

    public static boolean isIosDevice(Device device)
    {
        return device == null ? false : Type.IOS.getOsType().equals(device.getOsType());
    }

    public static boolean isIosOsType(final String osType)
    {
        return Type.IOS.getOsType().equals(osType);
    }

    /**
     * A null osType returns false before the lookup.
     */
    public static boolean isWindowsOsType(final String osType)
    {
        return osType != null && getTypeByOsType(osType) == Type.WINDOWS;
    }

    /**
     * True for the Windows OS type when fullPath is null or "/".
     */
    public static boolean isWindowsRootPath(final String osType, final String fullPath)
    {
        return StringUtils.equalsNonNull(Type.WINDOWS.getOsType(), osType)
                && (fullPath == null || StringUtils.isEqual(fullPath, "/"));
    }
}
