/*
 * Checks and requests runtime permissions for the current process. hasPermissions needs every
 * listed permission granted. requestPermissionsIfPermissionsAbsent uses it to ask through a
 * framework Fragment only when at least one permission is missing. The request is tagged with the
 * Request's code, so the result can be matched in the fragment's permission callback.
 */
package com.pridalio.android.paycoid.util;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Process;

import androidx.annotation.NonNull;

import com.pridalio.android.paycoid.base.FragmentHelper;

public class PermissionUtils {

    private PermissionUtils() {
    }

    public static boolean hasPermission(@NonNull Context context, @NonNull String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid())
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * An empty list passes, since the loop has nothing to reject.
     */
    public static boolean hasPermissions(@NonNull Context context, @NonNull String... permissions) {
        for (String permission : permissions) {
            if (!hasPermission(context, permission)) {
                return false;
            }
        }
        return true;
    }

    public static boolean requestPermissionsIfPermissionsAbsent(@NonNull Fragment fragment, @NonNull Request request) {
        // Before Android 6.0, permissions are granted at install time, so there is nothing to
        // request and false is returned.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false;
        }

        final Activity activity = FragmentHelper.getActivity(fragment);
        if (activity == null) {
            return false;
        }

        // Returns true only when a request was actually sent; false also covers a fragment with no
        // activity.
        if (!hasPermissions(activity, request.getPermissions())) {
            fragment.requestPermissions(request.getPermissions(), request.getRequestCode());
            return true;
        }
        return false;
    }

    public static class Request {

        private int mRequestCode;
        private String[] mPermissions;

        public Request(int requestCode, String... permissions) {
            mRequestCode = requestCode;
            mPermissions = permissions;
        }

        private String[] getPermissions() {
            return mPermissions;
        }

        private int getRequestCode() {
            return mRequestCode;
        }

        /**
         * A code of zero or less, or no permissions at all, makes the request invalid;
         * requestPermissionsIfPermissionsAbsent does not call this check itself.
         */
        public boolean isValid() {
            return mRequestCode > 0 && mPermissions != null && mPermissions.length > 0;
        }
    }
}
