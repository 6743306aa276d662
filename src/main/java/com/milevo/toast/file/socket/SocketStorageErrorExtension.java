/*
 * Turns a socket storage failure into an error dialog, as long as its error code is one the app
 * has a message for. checkSocketError reads the code from a SocketStorageException and shows a
 * one-button confirm dialog on the activity's support fragment manager, with message text taken
 * from the application context. For the account, SMB share name and SMB v1 errors, confirming the
 * dialog calls the caller's FinishListener. For the duplicate name, permission and general write
 * errors, the dialog only closes. The boolean result tells the caller whether a dialog was shown
 * or whether it must report the error itself.
 */
package com.milevo.toast.file.socket;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import com.milevo.toast.file.R;
import com.milevo.toast.file.application.AppApplication;
import com.milevo.toast.file.common.view.CommonDialogFragment;
import com.milevo.toast.file.view.base.BaseAppCompatActivity;
import com.milevo.toast.file.view.base.dialog.DialogShower;

/**
 * Socket error code handling extension class
 */
public class SocketStorageErrorExtension {

    /**
     * unable to create object of this class
     */
    private SocketStorageErrorExtension() {

    }

    /**
     * Returns true only after showing a dialog; for example, code 2 (ERROR_DISCONNECT) reaches the
     * default branch and returns false, so the caller still has to handle it.
     */
    public static boolean checkSocketError(
            @Nullable Activity activity,
            @Nullable Throwable throwable,
            @Nullable FinishListener finishListener) {

        // instanceof is false for null, so a null throwable or activity also returns false here,
        // before any cast or dialog work.
        if (!(throwable instanceof SocketStorageException)
                || !(activity instanceof BaseAppCompatActivity)) {

            return false;
        }

        // Titles and messages come from the application-wide context, while the dialog itself is
        // hosted by the activity.
        final Context context = AppApplication.appContext;
        final BaseAppCompatActivity baseActivity = ((BaseAppCompatActivity) activity);
        // The activity's support fragment manager is needed because DialogShower shows the dialog
        // as a fragment.
        final FragmentManager fragmentManager = baseActivity.getSupportFragmentManager();

        switch (((SocketStorageException) throwable).getErrorCode()) {
            // Confirming this dialog hands control back through finishListener, while dismissing
            // it does nothing.
            case SocketConstants.ERROR_ACCOUNT:
                // account setup error

                DialogShower.showConfirmDialog(
                        fragmentManager,
                        baseActivity,
                        context.getString(R.string.title_error_response),
                        context.getString(R.string.error_socket_account_invalid),
                        null,
                        context.getString(R.string.btn_ok),
                        false,
                        new CommonDialogFragment.OnClickListener() {
                            @Override
                            public void onConfirm(boolean neverShowSelected) {
                                // The listener is optional; when it is null, confirming only
                                // closes the dialog.
                                if (finishListener != null) {
                                    finishListener.finish();
                                }
                            }

                            @Override
                            public void onDismiss(boolean neverShowSelected) {

                            }
                        });
                // Returning true tells the caller the error was shown, so it should not report it
                // again.
                return true;

            // No click listener is passed here, so finishListener is never called for this code,
            // even when one is given.
            case SocketConstants.ERROR_WRITE_DUPLICATED:
                // duplicated file name write error

                DialogShower.showConfirmDialog(
                        fragmentManager,
                        baseActivity,
                        context.getString(R.string.title_error_response),
                        context.getString(R.string.error_socket_filename_already_exists),
                        null,
                        context.getString(R.string.btn_ok),
                        false,
                        null);
                return true;

            // Like the duplicate name case, this only informs the user and never calls
            // finishListener.
            case SocketConstants.ERROR_NO_PERMISSION:
                // no permission error

                DialogShower.showConfirmDialog(
                        fragmentManager,
                        baseActivity,
                        context.getString(R.string.title_error_response),
                        context.getString(R.string.error_socket_no_permission),
                        null,
                        context.getString(R.string.btn_ok),
                        false,
                        null);
                return true;

            // Confirming asks the caller to finish through finishListener, the same as the account
            // error.
            case SocketConstants.ERROR_SMB_SHARE_NAME_NEEDED:
                // SMB shared folder name is not found

                DialogShower.showConfirmDialog(
                        fragmentManager,
                        baseActivity,
                        context.getString(R.string.title_error_response),
                        context.getString(R.string.message_enter_share_folder_name),
                        null,
                        context.getString(R.string.btn_ok),
                        false,
                        new CommonDialogFragment.OnClickListener() {
                            @Override
                            public void onConfirm(boolean neverShowSelected) {
                                if (finishListener != null) {
                                    finishListener.finish();
                                }
                            }

                            @Override
                            public void onDismiss(boolean neverShowSelected) {

                            }
                        });
                return true;

            // This follows the same confirm-then-finish path as the account and share name errors.
            case SocketConstants.ERROR_SMB_V1_NOT_SUPPORTED:
                // SMB v1 not supported

                DialogShower.showConfirmDialog(
                        fragmentManager,
                        baseActivity,
                        context.getString(R.string.title_error_response),
                        context.getString(R.string.message_smb_v1_not_supported),
                        null,
                        context.getString(R.string.btn_ok),
                        false,
                        new CommonDialogFragment.OnClickListener() {
                            @Override
                            public void onConfirm(boolean neverShowSelected) {
                                if (finishListener != null) {
                                    finishListener.finish();
                                }
                            }

                            @Override
                            public void onDismiss(boolean neverShowSelected) {

                            }
                        });
                return true;

            // No click listener is passed, so the dialog just closes and finishListener is not
            // called.
            case SocketConstants.ERROR_GENERAL_WRITE:
                // general write error

                DialogShower.showConfirmDialog(
                        fragmentManager,
                        baseActivity,
                        context.getString(R.string.title_error_response),
                        context.getString(R.string.error_socket_write_general),
                        null,
                        context.getString(R.string.btn_ok),
                        false,
                        null);
                return true;

            // Codes with no dialog, such as ERROR_UNKNOWN, ERROR_DISCONNECT,
            // ERROR_EXCEED_MAX_FILE_SIZE and ERROR_GENERAL, leave the switch and fall through to
            // return false.
            default: {}
        }

        // Reached only for unhandled codes; no dialog has been shown.
        return false;
    }

    /**
     * A listener invoked when activity finished.
     */
    public interface FinishListener {

        /**
         * A callback method to be invoked when activity finished.
         */
        void finish();
    }
}
