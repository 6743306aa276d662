package com.milevo.toast.file.application;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.content.pm.Signature;

/**
 * The app's own Application under Robolectric. A device's package is always signed and the sign-in
 * SDK reads the first signature at start; Robolectric's package has none, so one is given first.
 */
public class TestAppApplication extends AppApplication {

    @Override
    public void onCreate() {
        PackageInfo info = shadowOf(getPackageManager()).getInternalMutablePackageInfo(getPackageName());
        info.signatures = new Signature[]{new Signature("308201a130820109a003020102")};
        super.onCreate();
    }
}
