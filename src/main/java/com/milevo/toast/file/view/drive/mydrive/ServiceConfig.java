/*
 * Maps the provider strings of drive services to SERVICE_TYPE values, each with a display name and
 * a chooser icon. It also runs the dialogs that come before connecting a service. Strings are
 * resolved through the application context at call time. checkDriveConnection may first show a
 * chooser and then call itself again with the chosen name.
 */
package com.milevo.toast.file.view.drive.mydrive;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;

import com.milevo.toast.file.R;
import com.milevo.toast.file.application.AppApplication;
import com.milevo.toast.file.view.base.BaseAppCompatActivity;

/**
 * The drive services a user can connect, and the consent step before connecting one.
 */
public final class ServiceConfig {

    public interface AgreementCallback {
        void onAgreed(String serviceName);
    }

    /**
     * Each constant ties together a provider string resource, a display name resource and a
     * chooser icon; fromProvider matches on the first of these.
     */
    public enum SERVICE_TYPE {
        TOAST(R.string.toast_file_provider, R.string.app_name, R.drawable.btn_actionsheet_toastfile),
        GOOGLE(R.string.google_drive_provider, R.string.service_name_google, R.drawable.ic_gather_google_drive_24),
        ONEDRIVE(R.string.one_drive_provider, R.string.service_name_one_drive, R.drawable.ic_gather_one_drive_24),
        DROPBOX(R.string.dropbox_drive_provider, R.string.service_name_dropbox, R.drawable.ic_gather_dropbox_24);

        @StringRes
        private final int providerRes;
        @StringRes
        private final int nameRes;
        @DrawableRes
        private final int chooserIconRes;

        SERVICE_TYPE(@StringRes int providerRes, @StringRes int nameRes, @DrawableRes int chooserIconRes) {
            this.providerRes = providerRes;
            this.nameRes = nameRes;
            this.chooserIconRes = chooserIconRes;
        }

        /**
         * The name is resolved through AppApplication.appContext on every call, so it follows the
         * app's current resources.
         */
        public String getDefaultServiceName() {
            return AppApplication.appContext.getString(nameRes);
        }

        @DrawableRes
        public int getChooserIconRes() {
            return chooserIconRes;
        }
    }

    private ServiceConfig() {
    }

    /**
     * Unknown or null providers are the app's own drive.
     */
    public static SERVICE_TYPE fromProvider(String provider) {
        // Provider strings are compared in declaration order. The resolved resource is the
        // receiver of equals, so a null provider matches nothing and falls through to TOAST. For
        // example, a provider equal to the dropbox_drive_provider string returns DROPBOX.
        for (SERVICE_TYPE type : SERVICE_TYPE.values()) {
            if (AppApplication.appContext.getString(type.providerRes).equals(provider)) {
                return type;
            }
        }
        return SERVICE_TYPE.TOAST;
    }

    /**
     * Asks for consent to connect serviceName and reports it to callback when the user agrees.
     * Without a service name the user first picks one of the external services.
     */
    public static void checkDriveConnection(BaseAppCompatActivity activity, String serviceName, AgreementCallback callback) {
        // For a missing or finishing activity, no dialog is built and callback is never called.
        if (activity == null || activity.isFinishing()) {
            return;
        }

        if (serviceName == null) {
            // TOAST is left out, so the chooser offers only the three external services.
            SERVICE_TYPE[] services = {SERVICE_TYPE.GOOGLE, SERVICE_TYPE.ONEDRIVE, SERVICE_TYPE.DROPBOX};
            String[] names = new String[services.length];
            for (int i = 0; i < services.length; i++) {
                names[i] = services[i].getDefaultServiceName();
            }
            // The picked default name is passed back in, so the second call reaches the consent
            // dialog. callback later receives that display name, not a provider string.
            new AlertDialog.Builder(activity)
                    .setTitle(R.string.drive_connect_choose_title)
                    .setItems(names, (dialog, which) -> checkDriveConnection(activity, names[which], callback))
                    .show();
            return;
        }

        // callback runs only on OK; cancel just closes the dialog without notifying it.
        new AlertDialog.Builder(activity)
                .setTitle(serviceName)
                .setMessage(activity.getString(R.string.drive_connect_agreement, serviceName))
                .setPositiveButton(R.string.btn_ok, (dialog, which) -> callback.onAgreed(serviceName))
                .setNegativeButton(R.string.btn_cancel, null)
                .show();
    }
}
