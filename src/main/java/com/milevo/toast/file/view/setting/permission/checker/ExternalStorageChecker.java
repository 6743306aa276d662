/*
 * Covers broad file access in three API bands: all-files access on R and later, the runtime write
 * permission on Marshmallow to Q, and automatic grant before that. Requests use request code 0.
 * The activity must route that code back into onRequestPermissionsResult, which tells the activity
 * about success or failure. After repeated denials it also sends the user to the app settings
 * page.
 */
package com.milevo.toast.file.view.setting.permission.checker;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.milevo.toast.file.application.ActivityNavigator;
import com.milevo.toast.file.application.AppApplication;
import com.milevo.toast.file.common.util.VersionUtils;
import com.milevo.toast.file.view.base.BaseAppCompatActivity;

public class ExternalStorageChecker implements PermissionChecker {
    // Rationale state seen on the previous denial; app settings open only when it was false both times
    private static boolean rationaleShownBefore = false;

    /**
     * The runtime check goes through the application context, so it needs no activity. Returning
     * true below Marshmallow reflects the install-time grant on those versions.
     */
    public static boolean isExternalStorageGranted() {
        if (VersionUtils.isAndroidROrLater()) {
            return Environment.isExternalStorageManager();
        }

        if (VersionUtils.isMarshmallowOrLater()) {
            return ContextCompat.checkSelfPermission(
                    AppApplication.appContext,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        }

        return true;
    }

    /**
     * Only request code 0, the code used by requestStoragePermission, is handled. Any other code
     * is ignored silently.
     */
    public static void onRequestPermissionsResult(BaseAppCompatActivity baseAppCompatActivity,
                                                  int requestCode,
                                                  @NonNull String[] permissions,
                                                  @NonNull int[] grantResults) {
        if (requestCode == 0) {
            // On R and later the grant arrays are not read at all. The live all-files state is
            // queried instead, because the request went to a settings screen.
            if (VersionUtils.isAndroidROrLater()) {
                if (Environment.isExternalStorageManager()) {
                    baseAppCompatActivity.onStorageChanged();
                } else {
                    baseAppCompatActivity.onSelectModeChanged(false);
                }
            } else {
                // An empty result array, as from an interrupted request, counts as a denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    baseAppCompatActivity.onStorageChanged();
                } else {
                    // A trace, starting with the static flag false. On the first denial the
                    // rationale is true, so the flag becomes true. A denial with "don't ask again"
                    // then gives false with the flag true, so settings stay closed and the flag
                    // drops to false. The next automatic denial finds both false and opens
                    // settings. The flag is static, so this sequence spans all activities for the
                    // process lifetime.
                    boolean shouldShowStorageRationale = shouldShowStorageRationale(baseAppCompatActivity);
                    // The mode flag passed is the inverse of the rationale: true when the system
                    // will no longer explain the request.
                    baseAppCompatActivity.onSelectModeChanged(!shouldShowStorageRationale);

                    if (!shouldShowStorageRationale && !rationaleShownBefore) {
                        ActivityNavigator.openAppSettings(baseAppCompatActivity);
                    }

                    rationaleShownBefore = shouldShowStorageRationale;
                }
            }
        }
    }

    /**
     * Both branches must use request code 0, or onRequestPermissionsResult will drop the answer.
     */
    public static void requestStoragePermission(BaseAppCompatActivity baseAppCompatActivity) {
        if (VersionUtils.isAndroidROrLater()) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION);
            baseAppCompatActivity.startActivityForResult(intent, 0);
        } else {
            ActivityCompat.requestPermissions(baseAppCompatActivity,
                    new String[]{ Manifest.permission.WRITE_EXTERNAL_STORAGE },
                    0);
        }
    }

    public static boolean shouldShowStorageRationale(BaseAppCompatActivity baseAppCompatActivity) {
        return ActivityCompat.shouldShowRequestPermissionRationale(
                baseAppCompatActivity,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Override
    public void requestPermission(BaseAppCompatActivity baseAppCompatActivity) {
        // If access is already held, nothing is requested, so no dialog appears and no callback
        // arrives.
        if (isExternalStorageGranted()) {
            return;
        }

        requestStoragePermission(baseAppCompatActivity);
    }

    @Override
    public boolean isTargetApi() {
        return VersionUtils.isLollipopOrLater();
    }

    @Override
    public boolean hasPermission(BaseAppCompatActivity baseAppCompatActivity) {
        return isExternalStorageGranted();
    }
}
