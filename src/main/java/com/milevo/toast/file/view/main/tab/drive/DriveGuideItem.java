/*
 * Lists the three cloud drive providers offered as guide entries, each tying a provider name
 * string, a service name string and a guide icon drawable. DriveTabAdapter compares the provider
 * string with each registered drive's provider to decide whether the guide entry is still shown.
 */
package com.milevo.toast.file.view.main.tab.drive;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;

import com.milevo.toast.file.R;

public enum DriveGuideItem
{
    GOOGLE_DRIVE(R.string.google_drive_provider, R.string.google_drive_fixed_service_name, 2131231716),
    ONE_DRIVE(R.string.one_drive_provider, R.string.one_drive_fixed_service_name, 2131231718),
    DROP_BOX(R.string.dropbox_drive_provider, R.string.dropbox_drive_fixed_service_name, 2131231714);
    @DrawableRes
    private final int guideIconRes;

    @StringRes
    private final int providerRes;

    @StringRes
    private final int serviceNameRes;

    /**
     * Arguments come in the order provider, service name, icon, which differs from the field
     * declaration order.
     */
    DriveGuideItem(@StringRes int providerRes, @StringRes int serviceNameRes, @DrawableRes int guideIconRes)
    {
        this.providerRes = providerRes;
        this.serviceNameRes = serviceNameRes;
        this.guideIconRes = guideIconRes;
    }

    public int getGuideIconRes()
    {
        return guideIconRes;
    }

    public int getProviderRes()
    {
        return providerRes;
    }

    public int getServiceNameRes()
    {
        return serviceNameRes;
    }
}
