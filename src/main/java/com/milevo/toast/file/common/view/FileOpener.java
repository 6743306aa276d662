/*
 * Hands a file path to another app: APKs go to the package installer, and other files go to an
 * ACTION_VIEW viewer with a MIME type taken from the file name. resolveUri picks a DocumentFile
 * URI for SD card or USB paths when that is supported, and otherwise the URI from FileUriResolver.
 * Each launch path catches its own failure, logs it and shows a not-found-application toast
 * instead of throwing. After a successful start it sets the user-leave preference.
 */
package com.milevo.toast.file.common.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import androidx.core.util.ObjectsCompat;
import androidx.documentfile.provider.DocumentFile;

import com.milevo.toast.file.R;
import com.milevo.toast.file.application.AppApplication;
import com.milevo.toast.file.application.preferences.GeneralPreferences;
import com.milevo.toast.file.common.file.DocumentFileHelper;
import com.milevo.toast.file.common.file.FileUriResolver;
import com.milevo.toast.file.common.file.PathUtils;
import com.milevo.toast.file.common.util.VersionUtils;
import com.milevo.toast.file.remote.RemoteConfig;
import com.pridalio.android.toastappbase.log.BaseLog;

public class FileOpener {
    private static Uri resolveUri(Context context, String path) {
        Uri uri;
        // A DocumentFile URI is used only when the platform supports it and the path lies on
        // an SD card or USB storage.
        boolean isNewDrive = VersionUtils.isDocumentFileSupported() && RemoteConfig.isExternalStoragePath(RemoteConfig.toRemotePath(path));
        if (isNewDrive) {
            // Exceptions while resolving reach the callers' catch blocks and end in the toast.
            DocumentFile documentFile = DocumentFileHelper.getDocumentFile(context, path);
            uri = documentFile.getUri();

        } else {
            uri = FileUriResolver.getFileUri(context, path);
        }
        return uri;
    }

    private static void openFile(Context context, String path, String mime) {
        try {
            Uri uri = resolveUri(context, path);

            Intent intent = new Intent(Intent.ACTION_VIEW);
            // Needed because context may be a non-Activity context such as the application.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (VersionUtils.isUriPermissionRequired()) {
                // The viewer gets both read and write grants on the URI; the install path grants
                // read only.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            }
            intent.setDataAndType(uri, mime);
            context.startActivity(intent);
            // Only reached when startActivity didn't throw.
            GeneralPreferences.setUserLeave(true);
        } catch (Throwable error) {
            BaseLog.d("startFileViewer: " + error);
            ToastHelper.showToast(AppApplication.appContext.getString(R.string.error_not_found_application));
        }
    }

    public static void openFileByName(Context context, String path, String filename) {
        String mime = PathUtils.getMimeType(filename);
        // ObjectsCompat.equals tolerates a null MIME type for unknown extensions, and such a file
        // then goes to openFile.
        if (ObjectsCompat.equals(mime, MimeTypeMap.getSingleton().getMimeTypeFromExtension("apk"))) {
            installApk(context, path, mime);
        } else {
            openFile(context, path, mime);
        }
    }

    private static void installApk(Context context, String path, String mime) {
        try {
            Uri uri = resolveUri(context, path);

            Intent intent;
            if (VersionUtils.isUriPermissionRequired()) {
                // Here the URI is set without a type, while the other branch sends ACTION_VIEW
                // with the APK MIME type.
                intent = new Intent(Intent.ACTION_INSTALL_PACKAGE);
                // setFlags replaces any existing flags, so the read grant is added after it.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setData(uri);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(uri, mime);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }

            context.startActivity(intent);
            GeneralPreferences.setUserLeave(true);
        } catch (Exception e) {
            BaseLog.d("startInstallAPK: " + e);
            ToastHelper.showToast(AppApplication.appContext.getString(R.string.error_not_found_application));
        }
    }
}
