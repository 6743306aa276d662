/*
 * Runs file operations on remote or local entries described by FileInfo: delete, rename, new
 * folder, copy, move, compress, extract, share and playlist toggle. Most operations first show a
 * dialog through DialogShower, such as a folder chooser, a confirmation or a name editor. The
 * dialog's callback clears the activity's selection and sends the request through the
 * RemoteRequestManager singleton, using AppSession's current device id. Delete and rename first
 * pass checkWritePermission. When it fails, the file is parked in DriveDeviceState so the action
 * can resume after permission is granted, and confirmDelete clears that parked file.
 * handleActionSheetAction ties these together, dispatching each action-sheet item id to the
 * matching operation.
 */
package com.milevo.toast.file.view.base.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.core.app.ShareCompat;
import androidx.fragment.app.FragmentManager;

import com.google.common.collect.Iterables;
import com.milevo.toast.file.R;
import com.milevo.toast.file.application.ActivityNavigator;
import com.milevo.toast.file.application.AppApplication;
import com.milevo.toast.file.application.AppSession;
import com.milevo.toast.file.application.preferences.ParcelablePreferences;
import com.milevo.toast.file.common.file.FileUriResolver;
import com.milevo.toast.file.common.file.PathUtils;
import com.milevo.toast.file.common.view.CommonDialogFragment;
import com.milevo.toast.file.common.view.CommonEditTextDialogFragment;
import com.milevo.toast.file.common.view.ToastHelper;
import com.milevo.toast.file.drive.asyncjob.AsyncJobConfig;
import com.milevo.toast.file.mediaplayer.MediaSessionConnection;
import com.milevo.toast.file.network.DriveDeviceState;
import com.milevo.toast.file.remote.RemoteConfig;
import com.milevo.toast.file.remote.model.FileInfo;
import com.milevo.toast.file.remote.request.RemoteRequestManager;
import com.milevo.toast.file.updownload.UpDownloadConfig;
import com.milevo.toast.file.view.GATHER_TYPE;
import com.milevo.toast.file.view.base.BaseAppCompatActivity;
import com.milevo.toast.file.view.local.folderchooser.DeviceFolderChooserDialogFragment;
import com.milevo.toast.file.view.navigation.bottomsheet.actionsheet.ActionSheetConfig;
import com.milevo.toast.file.view.setting.permission.PermissionType;
import com.milevo.toast.file.view.setting.permission.SDCardWritePermissionKind;
import com.pridalio.android.toastappbase.log.BaseLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * Executes file operations (delete, rename, copy, move, compress, extract, create folder).
 * Requests are sent through RemoteRequestManager.
 */
public class FileActionHelper {

    /**
     * The storage permission types still needed for the files come from AppSession. An empty set
     * means nothing is missing and the method returns true. A non-empty set opens the permission
     * agreement screen with those types and the operation kind, and the method returns false. The
     * caller must then stop.
     */
    private static boolean checkWritePermission(List<FileInfo> fileList, BaseAppCompatActivity activity, SDCardWritePermissionKind type) {
        Set<PermissionType> storageType = AppSession.getStorageTypePermissions(fileList);
        boolean storagePermission = !storageType.isEmpty();
        if (storagePermission) {
            ActivityNavigator.openPermissionAgreementWithKind(activity, 0,
                    Iterables.toArray(storageType, PermissionType.class), type);
        }
        return !storagePermission;
    }

    /**
     * Shows device folder chooser dialog and sends compress file request.
     *
     * @param fm         FragmentManager for showing dialogs.
     * @param activity   The activity.
     * @param directory  Source directory.
     * @param fileList   List of FileInfo to compress.
     */
    public static void compressFiles(final FragmentManager fm, final BaseAppCompatActivity activity, String directory, final List<FileInfo> fileList) {
        // Compression needs at least one file. An empty list stops here before any chooser is
        // shown.
        if (fileList == null || fileList.isEmpty()) {
            return;
        }

        // The file list is not given to the chooser, which is passed null. The selected files
        // travel only through the lambda's captured fileList.
        DialogShower.showDeviceFolderChooserDialog(fm, activity,
                DeviceFolderChooserDialogFragment.TYPE.COMPRESS,
                AppSession.getCurrentDeviceId(),
                directory,
                null,
                destination -> {
                    // The callback runs after the dialog closes, so the activity is checked again
                    // before it is used.
                    if (activity == null) {
                        return;
                    }
                    activity.clearSelection();
                    RemoteRequestManager.getInstance().sendCompressFileResponse(destination, fileList);
                }
        );
    }

    /**
     * Shows device folder chooser dialog and sends copy request.
     *
     * @param fm              FragmentManager for showing dialogs.
     * @param activity        The activity.
     * @param currentDeviceId Current device ID.
     * @param directory       Source directory.
     * @param fileList        List of FileInfo to copy.
     */
    public static void copyFiles(FragmentManager fm, final BaseAppCompatActivity activity, final String currentDeviceId, final String directory, final List<FileInfo> fileList) {
        // Only null stops here. An empty list still opens the chooser and would send an empty copy
        // request.
        if (fileList == null) {
            return;
        }

        DialogShower.showDeviceFolderChooserDialog(fm, activity,
                DeviceFolderChooserDialogFragment.TYPE.COPY,
                currentDeviceId,
                directory,
                fileList,
                destination -> {
                    // The selection is cleared before sending, so the list view no longer shows
                    // the chosen files once the request is under way.
                    activity.clearSelection();
                    RemoteRequestManager.getInstance().sendCopyMoveResponse(RemoteConfig.TYPE.COPY_FILE_REQUEST,
                            currentDeviceId,
                            destination,
                            fileList);
                }
        );
    }

    public static void deleteFile(FragmentManager fm, BaseAppCompatActivity activity, final FileInfo fileInfo) {
        // Wraps the single file in a list so the list-based permission check and delete path can
        // be reused.
        List<FileInfo> fileList = Collections.singletonList(fileInfo);
        if (checkWritePermission(fileList, activity, SDCardWritePermissionKind.DELETE)) {
            // deleteFiles repeats the permission check and then builds the default confirmation
            // text.
            deleteFiles(fm, activity, fileList);
        } else {
            // Permission was missing, and the agreement screen has been opened. The file is parked
            // in DriveDeviceState, and confirmDelete clears it once a delete dialog is actually
            // shown.
            DriveDeviceState.getInstance().setFileInfo(fileInfo);
        }
    }

    /**
     * Same as deleteFile, except that the caller's title, message, share flag and
     * selection-clearing flag go to confirmDelete unchanged instead of the default text.
     */
    public static void deleteFileWithDialog(FragmentManager fm, BaseAppCompatActivity activity, FileInfo fileInfo,
                                            String message, String messageColored, boolean isShare, boolean clearSenLogAction) {
        List<FileInfo> fileList = Collections.singletonList(fileInfo);
        if (checkWritePermission(fileList, activity, SDCardWritePermissionKind.DELETE)) {
            confirmDelete(fm, activity, fileList, message, messageColored, isShare, clearSenLogAction);
        } else {
            DriveDeviceState.getInstance().setFileInfo(fileInfo);
        }
    }

    /**
     * Deletes files with a confirmation dialog.
     *
     * @param fm       FragmentManager for showing dialogs.
     * @param activity The activity (for context string resources).
     * @param fileList List of FileInfo to delete.
     */
    public static void deleteFiles(FragmentManager fm, BaseAppCompatActivity activity, final List<FileInfo> fileList) {
        // Null or empty lists do nothing.
        if (fileList == null || fileList.size() == 0) {
            return;
        }

        if (!checkWritePermission(fileList, activity, SDCardWritePermissionKind.DELETE)) {
            return;
        }

        // The message text depends on the count. With one file, "@@@" in file_delete_message is
        // replaced by that file's object name. With three files, "@@@" in files_delete_message
        // becomes "3".
        int fileCount = fileList.size();
        final Context context = AppApplication.context;
        String msg = context.getString(fileCount == 1 ? R.string.file_delete_message : R.string.files_delete_message);
        String replaceValue = fileCount == 1 ? fileList.get(0).getObjectName() : String.valueOf(fileCount);
        msg = msg.replace("@@@", replaceValue);
        // The resource title goes in as message and the built text as messageColored. The share
        // flag is false, and the selection is cleared on confirm.
        confirmDelete(fm, activity, fileList, context.getString(R.string.file_delete_title), msg, false, true);
    }

    /**
     * Final step of every delete path. Nothing is sent until the user confirms the dialog.
     */
    public static void confirmDelete(FragmentManager fm, BaseAppCompatActivity activity, final List<FileInfo> fileList,
                                     String message, String messageColored, boolean isShare, boolean clearSenLogAction) {

        if (fileList == null || fileList.size() == 0) {
            return;
        }

        // This check is repeated even when a caller has already passed it, so the method is also
        // correct when called directly.
        if (!checkWritePermission(fileList, activity, SDCardWritePermissionKind.DELETE)) {
            return;
        }

        final Context context = AppApplication.context;

        // Clears any file parked by a delete or rename that was earlier held back for permission,
        // since the confirmation now takes over.
        DriveDeviceState.getInstance().setFileInfo(null);
        DialogShower.showConfirmDialog(fm, activity, message, messageColored,
                context.getString(R.string.btn_cancel), context.getString(R.string.btn_ok),
                false,
                new CommonDialogFragment.OnClickListener() {
                    @Override
                    public void onConfirm(boolean selectedCheckBox) {
                        // The selection is cleared only when the caller asks for it. The default
                        // path through deleteFiles always asks.
                        if (clearSenLogAction) {
                            activity.clearSelection();
                        }
                        // The device id is read when the user confirms, not when the dialog opens.
                        RemoteRequestManager.getInstance().sendDeleteResponse(AppSession.getCurrentDeviceId(), fileList, isShare);
                    }

                    // Dismissing the dialog sends nothing and leaves the selection as it is.
                    @Override
                    public void onDismiss(boolean selectedCheckBox) {

                    }
                });
    }

    /**
     * Shows device folder chooser dialog and sends extract request.
     *
     * @param fm            FragmentManager for showing dialogs.
     * @param activity      The activity.
     * @param key           Archive file key.
     * @param paths         Paths to extract.
     * @param directory     Source directory (for initial folder).
     * @param encryptionKey Key passed with the extract request (may be null).
     */
    public static void extractFiles(FragmentManager fm, final BaseAppCompatActivity activity, final String key, final List<String> paths,
                                    String directory, final String encryptionKey) {
        // Extraction needs at least one entry path. The action sheet passes ["/"].
        if (paths == null || paths.isEmpty()) {
            return;
        }

        DialogShower.showDeviceFolderChooserDialog(fm, activity,
                DeviceFolderChooserDialogFragment.TYPE.EXTRACT,
                AppSession.getCurrentDeviceId(),
                directory,
                null,
                destination -> {
                    // Checked again because the callback runs only after the chooser closes.
                    if (activity == null) {
                        return;
                    }
                    activity.clearSelection();
                    // encryptionKey is passed through unchanged, and the action sheet passes null.
                    RemoteRequestManager.getInstance().sendExtractResponse(destination, key, paths, encryptionKey);
                }
        );
    }

    public static void createFolder(FragmentManager fm, BaseAppCompatActivity activity, FileInfo fileInfo) {
        // The plain variant always shows a toast if the name dialog is cancelled.
        boolean showCancelToast = true;
        createFolderWithFlag(fm, activity, fileInfo, showCancelToast);
    }

    /**
     * Shows rename dialog and sends rename request.
     *
     * @param fm             FragmentManager for showing dialogs.
     * @param activity       The activity.
     * @param fileInfo       The file to rename.
     */
    public static void renameFile(FragmentManager fm, BaseAppCompatActivity activity, final FileInfo fileInfo) {
        // A null file cannot be renamed. The user gets the rename-failed toast and no dialog
        // opens.
        if (fileInfo == null) {
            ToastHelper.showToast(activity.getString(R.string.rename_fail));
            return;
        }

        if (checkWritePermission(Collections.singletonList(fileInfo), activity, SDCardWritePermissionKind.RENAME)) {
            // The dialog is pre-filled with the current name, which is also the old name sent with
            // the request.
            String selectedText = fileInfo.getObjectName();
            showNameEditDialog(fm, activity, AsyncJobConfig.TYPE.RENAME_FILE, fileInfo, selectedText, true);
        } else {
            DriveDeviceState.getInstance().setFileInfo(fileInfo);
        }
    }

    /**
     * Shares a file via Android system share chooser.
     *
     * @param activity The activity.
     * @param fileInfo The file to share.
     */
    public static void shareFile(BaseAppCompatActivity activity, final FileInfo fileInfo) {
        try {
            // The file is shared from its local path, resolved by RemoteConfig.getLocalPath.
            // FileUriResolver turns that path into a content URI.
            Uri fileContentUri = FileUriResolver.getFileUri(activity.getApplicationContext(),
                    RemoteConfig.getLocalPath(fileInfo));
            // The MIME type is derived from the object name, so it depends on the name's
            // extension.
            String type = PathUtils.getMimeType(fileInfo.getObjectName());

            ShareCompat.IntentBuilder builder = ShareCompat.IntentBuilder.from(activity)
                    .setStream(fileContentUri)
                    .setType(type);
            // The read-permission flag lets the app the user picks open the content URI.
            Intent intent = builder.getIntent().addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.btn_share)));
        } catch (Exception e) {
            // Any failure, from resolving the URI to starting the chooser, is logged and reported
            // with a generic error toast. Nothing is thrown.
            BaseLog.w("share> ex: " + e);
            ToastHelper.showToast(activity.getString(R.string.error_problem));
        }
    }

    /**
     * Shows a rename/name input dialog and sends the result.
     *
     * @param fm             FragmentManager.
     * @param activity       The activity.
     * @param type           AsyncJob type (RENAME_FILE or NEW_FOLDER).
     * @param fileInfo       The file info.
     * @param selectedText   Pre-filled text (filename for rename, default folder name for new folder).
     * @param showCancelToast Whether to show toast on cancel.
     */
    private static void showNameEditDialog(FragmentManager fm, final BaseAppCompatActivity activity,
                                           final AsyncJobConfig.TYPE type, final FileInfo fileInfo, String selectedText,
                                           final boolean showCancelToast) {
        // The loading bar appears when the dialog is requested. Each of the three listener
        // callbacks hides it again.
        activity.setLoadingBar(true, true);
        final Context context = AppApplication.context;

        // RENAME_DRIVE also gets the rename layout, title and cancel text. Any other type gets the
        // new-folder ones.
        boolean isRenaming = type == AsyncJobConfig.TYPE.RENAME_FILE || type == AsyncJobConfig.TYPE.RENAME_DRIVE;
        CommonEditTextDialogFragment.TYPE renameType = isRenaming ? CommonEditTextDialogFragment.TYPE.RENAME_FILE
                : CommonEditTextDialogFragment.TYPE.NEW_FOLDER;
        // fileInfo must be non-null here. Both callers check it before calling.
        final boolean isFile = !fileInfo.isFolder();

        final CommonEditTextDialogFragment.OnClickListener dialogListener = new CommonEditTextDialogFragment.OnClickListener() {
            @Override
            public void onDoneEdit(String text) {
                // Only RENAME_FILE and NEW_FOLDER send a request. After the switch, the loading
                // bar is hidden in every case.
                switch (type) {
                    case RENAME_FILE: {
                        // The rename request is identified by the file's directory and old name,
                        // with the typed text as the new name.
                        RemoteRequestManager.getInstance().sendRenameResponse(
                                AppSession.getCurrentDeviceId(),
                                fileInfo.getDirectory(),
                                fileInfo.getObjectName(),
                                text
                        );
                        break;
                    }
                    case NEW_FOLDER: {
                        // For a new folder, fileInfo is the parent. Its directory and name go
                        // through UpDownloadConfig.joinPath to form the directory sent with the request.
                        String directory = UpDownloadConfig.joinPath(fileInfo.getDirectory(), fileInfo.getObjectName());
                        // showCancelToast is also forwarded with the make-dir request.
                        RemoteRequestManager.getInstance().sendMakeDirResponse(
                                AppSession.getCurrentDeviceId(),
                                directory,
                                text,
                                showCancelToast
                        );
                        break;
                    }
                }
                activity.showLoading(false);
            }

            @Override
            public void onDismiss() {
                // The cancel toast shows only when the caller asked for it. createFolder always
                // asks.
                if (showCancelToast) {
                    ToastHelper.showToast(activity.getString(isRenaming ? R.string.message_cancel_rename :
                            R.string.new_folder_cancel));
                }
                activity.showLoading(false);
            }

            @Override
            public void showCommonDialog(String message, String messageColored, String cancelLabel, String okLabel,
                                         boolean isShare, CommonDialogFragment.OnClickListener confirmListener) {
                // Lets the edit dialog raise a confirmation dialog through the same fragment
                // manager. The loading bar is hidden because the edit step is over.
                DialogShower.showConfirmDialog(fm, activity, message, messageColored, cancelLabel, okLabel, isShare, confirmListener);
                activity.showLoading(false);
            }
        };

        DialogShower.showEditTextDialog(fm, activity,
                context.getString(isRenaming ? R.string.rename : R.string.new_folder_title),
                context.getString(R.string.btn_cancel),
                context.getString(R.string.btn_ok),
                renameType, selectedText, isFile, dialogListener);
    }

    /**
     * Shows an action sheet for the given file and gather type,
     * using the default delete confirmation.
     */
    public static void showActionSheet(FragmentManager fm, BaseAppCompatActivity activity, ActionSheetConfig.Type actionSheetType, Bundle actionBundle) {
        // Passing null as message selects the default delete confirmation. Passing true as
        // clearSenLogAction clears the selection on confirm.
        handleActionSheetAction(fm, activity, actionSheetType, actionBundle, null, null,
                false, true);
    }

    @SuppressLint("NonConstantResourceId")
    public static void handleActionSheetAction(FragmentManager fm, final BaseAppCompatActivity activity, ActionSheetConfig.Type actionSheetType, Bundle actionBundle,
                                               String message, String messageColored, boolean isShare, boolean clearSenLogAction) {
        // The bundle is needed for the gather type. Without it, no sheet is shown.
        if (actionBundle == null) {
            return;
        }
        // The file comes from ParcelablePreferences under ARG_FILE_INFO, not from actionBundle. It
        // is stored before this method is called.
        FileInfo fileInfo = ParcelablePreferences.getParcelable("ARG_FILE_INFO", FileInfo.class);
        GATHER_TYPE gatherType = (GATHER_TYPE) actionBundle.getSerializable("ARG_GATHER_TYPE");
        final List<FileInfo> fileList = new ArrayList<>();
        // Copy, move and compress take this one-element list.
        fileList.add(fileInfo);

        final String directory;
        // The chooser starts in the file's directory only for a known gather type that is not a
        // pure gather. Otherwise null is passed as the initial folder for compress and extract.
        if (gatherType != null && !gatherType.isPureGather()) {
            directory = fileInfo.getDirectory();
        } else {
            directory = null;
        }

        // Each selected item id runs the matching operation with the same file. Ids not listed do
        // nothing.
        SheetDialogs.showRemoteFileActionSheet(fm, actionSheetType, fileInfo, gatherType, itemResId -> {
            switch (itemResId) {
                case R.id.local_file_share:
                    shareFile(activity, fileInfo);
                    break;
                case R.id.upload:
                    FileTransferLauncher.showUploadFolderChooser(fm,
                            activity,
                            Collections.singletonList(RemoteConfig.getLocalPath(fileInfo)), null);
                    break;
                case R.id.copy:
                    // Copy and move always start from the file's own directory, unlike compress
                    // and extract.
                    copyFiles(fm, activity, AppSession.getCurrentDeviceId(), fileInfo.getDirectory(), fileList);
                    break;
                case R.id.compress:
                    compressFiles(fm, activity, directory, fileList);
                    break;
                case R.id.extract:
                    List<String> paths = Collections.singletonList("/");
                    extractFiles(fm, activity, fileInfo.getKey(), paths, directory, null);
                    break;
                case R.id.rename:
                    renameFile(fm, activity, fileInfo);
                    break;
                case R.id.move:
                    moveFiles(fm, activity, AppSession.getCurrentDeviceId(), fileInfo.getDirectory(), fileList);
                    break;
                case R.id.delete:
                    // A null message means the default confirmation built in deleteFiles. Any
                    // other value is passed through as the caller's custom dialog text.
                    if (message == null) {
                        deleteFile(fm, activity, fileInfo);
                    } else {
                        deleteFileWithDialog(fm, activity, fileInfo, message, messageColored, isShare, clearSenLogAction);
                    }
                    break;
                case R.id.toggle_playlist_item:
                    // Only this case checks for a missing file before using it.
                    if (fileInfo != null) {
                        MediaSessionConnection.getInstance().toggleQueueItem(fileInfo);
                    }
                    break;
            }
        });
    }

    public static void createFolderWithFlag(FragmentManager fm, BaseAppCompatActivity activity, FileInfo fileInfo, boolean showCancelToast) {
        if (fileInfo != null) {
            // The default folder name from resources becomes the pre-filled text of the name
            // dialog.
            String title = activity.getString(R.string.new_folder);
            showNameEditDialog(fm, activity, AsyncJobConfig.TYPE.NEW_FOLDER, fileInfo, title, showCancelToast);
        } else {
            // Without a parent folder, only the new-folder-failed toast is shown.
            ToastHelper.showToast(activity.getString(R.string.new_folder_fail));
        }
    }

    public static void moveFiles(FragmentManager fm, final BaseAppCompatActivity activity, final String currentDeviceId, final String directory, final List<FileInfo> fileList) {
        // As in copyFiles, only null stops here.
        if (fileList == null) {
            return;
        }

        DialogShower.showDeviceFolderChooserDialog(fm, activity,
                DeviceFolderChooserDialogFragment.TYPE.MOVE,
                currentDeviceId,
                directory,
                fileList,
                destination -> {
                    activity.clearSelection();
                    // The request uses the device id captured when the chooser was opened.
                    RemoteRequestManager.getInstance().sendCopyMoveResponse(RemoteConfig.TYPE.MOVE_FILE_REQUEST,
                            currentDeviceId,
                            destination,
                            fileList);
                }
        );
    }
}
