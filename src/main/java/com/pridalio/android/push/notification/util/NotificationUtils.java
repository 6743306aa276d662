package com.pridalio.android.push.notification.util;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.pridalio.android.common.StringUtil;
import com.pridalio.android.push.PushLog;

import java.security.SecureRandom;
import java.util.Iterator;
import java.util.List;

public final class NotificationUtils {

    private static final String TAG = "a";

    /**
     * Masking with Integer.MAX_VALUE clears the sign bit, so the code is always 0 or positive; for
     * example, -1 becomes 2147483647. A fresh random code makes it unlikely that two
     * PendingIntents match, since a matching one would be updated in place by FLAG_UPDATE_CURRENT.
     */
    public static int randomRequestCode() {
        return new SecureRandom().nextInt() & Integer.MAX_VALUE;
    }

    @NonNull
    public static PendingIntent createLaunchPendingIntent(@NonNull Context context) {
        // Copies the package's launch intent so the added flags do not change the intent returned
        // by the package manager.
        Intent launchIntent = new Intent(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));

        // These flags bring an existing launcher activity to the front instead of stacking a new
        // copy. CLEAR_TOP finishes the activities above it, and SINGLE_TOP hands the intent to the
        // running instance.
        launchIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
            | Intent.FLAG_ACTIVITY_SINGLE_TOP
            | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return PendingIntent.getActivity(context,
            randomRequestCode(),
            launchIntent,
            PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0));
    }

    /**
     * Returns the application icon declared in the manifest. It returns 0 when no icon is set or
     * the lookup throws, so callers must treat 0 as no icon.
     */
    @DrawableRes
    public static int getDefaultSmallIcon(@NonNull Context context) {
        try {
            ApplicationInfo appInfo = context.getPackageManager()
                .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            int icon = appInfo.icon;

            if (icon > 0) {
                return icon;
            }
        } catch (Exception e) {
            PushLog.error(TAG,
                "getDefaultSmallIcon,fail to find icon(icon must be set in <application> of AndroidManifest.xml)!",
                e);
        }
        return 0;
    }

    @NonNull
    public static String getAppName(@NonNull Context context) {
        return context.getApplicationInfo()
            .loadLabel(context.getPackageManager())
            .toString();
    }

    /**
     * Returns the resource id
     *
     * <p>Any directory part and file extension of the name are removed before the lookup.<br/>
     * For example, 'images/small.png' and 'small' both look up the resource 'small'.</p>
     *
     * @param context ApplicationContext
     * @param name    The resource name, or a path
     * @param type    The resource type
     * @return the resource id, or {@code 0} if the resource can not be found.
     */
    public static int getResourceId(@NonNull Context context,
        @Nullable String name, @NonNull String type) {
        if (TextUtils.isEmpty(name)) {
            return 0;
        }
        String separator = System.getProperty("file.separator");

        // Only the part after the last separator is kept, so 'a/b/c.png' becomes 'c.png'. When the
        // property is empty, the name is used whole.
        if (!StringUtil.isNullOrEmpty(separator)) {
            int index = name.lastIndexOf(separator);

            if (index != -1) {
                name = name.substring(index + 1);
            }
        }

        // Only the final extension is removed, so 'icon.big.png' looks up 'icon.big'.
        int ext = name.lastIndexOf(".");
        String imageName = ext >= 0 ? name.substring(0, ext) : name;

        return context.getResources()
            .getIdentifier(imageName, type, context.getPackageName());
    }

    /**
     * Delivers the {@code link} to matching broadcast receivers, or else opens it in a matching
     * activity such as a browser.
     *
     * @param context ApplicationContext
     * @param link    The url to view
     * @return {@code true} if the link was delivered, {@code false} otherwise.
     */
    @SuppressWarnings("deprecation")
    public static boolean openUrl(@NonNull Context context,
        @Nullable String link) {
        //if the context is not Activity, Intent.FLAG_ACTIVITY_NEW_TASK must be added.
        if (StringUtil.isNullOrEmpty(link)) {
            return false;
        }

        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));

        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // Check for receiver for scheme
        List<ResolveInfo> bcaster
            = context.getPackageManager().queryBroadcastReceivers(intent, 0);
        Iterator<ResolveInfo> it = bcaster.iterator();

        // Each matching receiver gets its own explicit broadcast. Receivers whose class cannot be
        // loaded by Class.forName are skipped, but the method still returns true.
        if (bcaster.size() > 0) {
            Class<?> clazz;

            while (it.hasNext()) {
                try {
                    clazz = Class.forName(it.next().activityInfo.name);
                    context.sendBroadcast(intent.setClass(context, clazz).setData(Uri.parse(link)));
                } catch (ClassNotFoundException ignore) {
                    // ignore
                }
            }
            return true;
        }

        // Otherwise open it in a matching activity
        List<ResolveInfo> actList
            = context.getPackageManager().queryIntentActivities(intent, 0);

        // An activity is started only when one resolves, because startActivity with no match
        // throws ActivityNotFoundException.
        if (actList.size() > 0) {
            context.startActivity(intent);
            return true;
        }

        return false;
    }

    /**
     * Maps the -2..2 priority scale to channel importance. The value 1 and any out-of-range value
     * map to IMPORTANCE_HIGH.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    public static int toChannelImportance(int importance) {
        switch (importance) {
            case -2:
                return NotificationManager.IMPORTANCE_MIN;
            case -1:
                return NotificationManager.IMPORTANCE_LOW;
            case 0:
                return NotificationManager.IMPORTANCE_DEFAULT;
            case 2:
                return NotificationManager.IMPORTANCE_MAX;
            default:
                return NotificationManager.IMPORTANCE_HIGH;
        }
    }
}
