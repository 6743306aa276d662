/*
 * Each constant ties one permission kind to a checker and to the layout, icon and strings its
 * agreement screen shows. The checker is built once, when the enum class initialises, and every
 * constant keeps that one instance for the whole process. hasPermission, isTargetApi and
 * requestPermission pass straight through to it, so each checker's own rules decide the result.
 * contains is a null-tolerant membership test over a caller's list of types.
 */
package com.milevo.toast.file.view.setting.permission;

import androidx.annotation.DrawableRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.StringRes;

import com.milevo.toast.file.R;
import com.milevo.toast.file.view.base.BaseAppCompatActivity;
import com.milevo.toast.file.view.setting.permission.checker.BatteryOptimizationChecker;
import com.milevo.toast.file.view.setting.permission.checker.DeviceRegistrationChecker;
import com.milevo.toast.file.view.setting.permission.checker.DrawingOverlayChecker;
import com.milevo.toast.file.view.setting.permission.checker.ExternalStorageChecker;
import com.milevo.toast.file.view.setting.permission.checker.PermissionChecker;
import com.milevo.toast.file.view.setting.permission.checker.SdCardWriteChecker;
import com.milevo.toast.file.view.setting.permission.checker.UsageAccessChecker;
import com.milevo.toast.file.view.setting.permission.checker.UsbWriteChecker;

public enum PermissionType {

    EXTERNAL_STORAGE(
            ExternalStorageChecker.class,
            R.layout.activity_permission_agreement,
            R.drawable.icon_type_permission_storage,
            R.string.type_permission_storage,
            R.string.title_permission_storage,
            R.string.description_permission_storage),
    DEVICE_REGISTRATION(
            DeviceRegistrationChecker.class,
            R.layout.activity_permission_agreement,
            R.drawable.icon_type_permission_device,
            R.string.type_permission_device_registration,
            R.string.title_permission_device_registration,
            R.string.description_permission_device_registration),
    DRAWING_OVERLAYS(
            DrawingOverlayChecker.class,
            R.layout.activity_permission_agreement,
            R.drawable.icon_type_permission_layer,
            R.string.type_permission_drawing_overlay,
            R.string.title_permission_drawing_overlay,
            R.string.description_permission_drawing_overlay),
    /**
     * These four constants pass -1 for the icon and all three strings and rely on their own layout
     * alone, so the four matching getters return -1 for them and a caller must not look those ids
     * up as resources.
     */
    BATTERY_OPTIMIZATION(
            BatteryOptimizationChecker.class,
            R.layout.activity_permission_battery,
            -1,
            -1,
            -1,
            -1),
    SD_CARD_WRITE(
            SdCardWriteChecker.class,
            R.layout.activity_permission_sdcard,
            -1,
            -1,
            -1,
            -1),
    USB_WRITE(
            UsbWriteChecker.class,
            R.layout.activity_permission_usb_storage,
            -1,
            -1,
            -1,
            -1),
    USAGE_ACCESS(
            UsageAccessChecker.class,
            R.layout.activity_permission_usage_access,
            -1,
            -1,
            -1,
            -1);

    @LayoutRes
    private final int   activityLayoutRes;

    @DrawableRes
    private final int   iconRes;

    @StringRes
    private final int   typeRes;

    @StringRes
    private final int   titleRes;

    @StringRes
    private final int   descriptionRes;

    private final PermissionChecker permissionChecker;

    /**
     * The checker class needs an accessible no-arg constructor. A failure here escapes enum
     * initialisation, so the first use of PermissionType throws ExceptionInInitializerError, not
     * this RuntimeException.
     */
    PermissionType(Class<? extends PermissionChecker> checkerClass,
                   @LayoutRes int layoutRes,
                   @DrawableRes int iconRes,
                   @StringRes int typeRes,
                   @StringRes int titleRes,
                   @StringRes int descriptionRes) {
        try {
            this.permissionChecker = checkerClass.newInstance();
        } catch (java.lang.InstantiationException | IllegalAccessException e) {
            throw new RuntimeException("PermissionChecker class couldn't instantiate");
        }

        this.activityLayoutRes = layoutRes;
        this.iconRes = iconRes;
        this.typeRes = typeRes;
        this.titleRes = titleRes;
        this.descriptionRes = descriptionRes;
    }

    public int getActivityLayoutRes() {
        return activityLayoutRes;
    }

    public int getDescriptionRes() {
        return descriptionRes;
    }

    public int getIconRes() {
        return iconRes;
    }

    public int getTitleRes() {
        return titleRes;
    }

    public int getTypeRes() {
        return typeRes;
    }

    /**
     * The activity is only handed to the checker. For example, EXTERNAL_STORAGE ends up calling
     * isExternalStorageGranted and never reads the activity.
     */
    public boolean hasPermission(BaseAppCompatActivity baseAppCompatActivity) {
        return permissionChecker.hasPermission(baseAppCompatActivity);
    }

    public boolean isTargetApi() {
        return permissionChecker.isTargetApi();
    }

    public void requestPermission(BaseAppCompatActivity baseAppCompatActivity) {
        permissionChecker.requestPermission(baseAppCompatActivity);
    }

    /**
     * A null array gives false. Matching is by identity, so a null type is found only if the array
     * holds a null element. For example, {EXTERNAL_STORAGE, USB_WRITE} with USB_WRITE returns true
     * at the second element.
     */
    public static boolean contains(PermissionType[] array, PermissionType type) {
        if (array == null) {
            return false;
        }

        for (PermissionType permissionType : array) {
            if (permissionType == type) {
                return true;
            }
        }

        return false;
    }
}
