/*
 * Grants read access on the URI in an ACTION_SEND intent's EXTRA_STREAM to the package of each
 * activity that can resolve that intent, so the receiving app can open the shared content.
 */
package com.milevo.toast.file.common.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import java.util.List;

public class ShareUtils {
    public static void grantShareUriPermissions(Context context, Intent intent) {
        if (!VersionUtils.isSupported()) {
            return;
        }

        final String action = intent.getAction();
        if (StringUtils.equalsNonNull(action, Intent.ACTION_SEND)) {
            Uri uri = (Uri)intent.getParcelableExtra(Intent.EXTRA_STREAM);
            // MATCH_DEFAULT_ONLY keeps only activities that accept the intent as an implicit
            // launch, which are the ones a share chooser would offer.
            List<ResolveInfo> resolveList = context.getPackageManager()
                    .queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            for (ResolveInfo resolveInfo : resolveList) {
                String packageName = resolveInfo.activityInfo.packageName;
                context.grantUriPermission(packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
        }
    }
}
