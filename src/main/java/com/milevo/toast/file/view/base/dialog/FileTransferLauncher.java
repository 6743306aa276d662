/*
 * Starts file transfers from a screen by passing file lists to the upload, download and
 * remote-upload manager singletons, and opens folder choosers that lead into those transfers. Most
 * starters show the media-count toast, turn on the activity's loading bar, call
 * onTransferRequested and then hand the list on. downloadRemoteFiles and requestRemoteUpload skip
 * the toast. The two local-drive variants skip both the toast and the loading bar, and notify only
 * when shouldNotifyTransfer allows it. The folder-chooser methods put off the transfer until the
 * dialog's selection callback, which either goes through DialogShower's Wi-Fi warning and
 * duplicate check or, for another device's files, calls requestRemoteUpload directly.
 */
package com.milevo.toast.file.view.base.dialog;

import android.content.Context;
import android.net.Uri;

import androidx.fragment.app.FragmentManager;

import com.milevo.toast.file.R;
import com.milevo.toast.file.application.AppApplication;
import com.milevo.toast.file.application.AppSession;
import com.milevo.toast.file.common.util.StringUtils;
import com.milevo.toast.file.common.view.CommonDialogFragment;
import com.milevo.toast.file.login.LoginConfig;
import com.milevo.toast.file.model.object.MetaObject;
import com.milevo.toast.file.model.socket.SocketFileObject;
import com.milevo.toast.file.network.DriveDeviceState;
import com.milevo.toast.file.remote.model.FileInfo;
import com.milevo.toast.file.updownload.download.DownloadManager;
import com.milevo.toast.file.updownload.remoteupload.RemoteUploadRequestManager;
import com.milevo.toast.file.updownload.upload.UploadManager;
import com.milevo.toast.file.view.base.BaseAppCompatActivity;
import com.milevo.toast.file.view.drive.folderchooser.FolderChooserDialogFragment;
import com.milevo.toast.file.view.drive.shareupload.ShareUploadActivity;
import com.milevo.toast.file.view.local.report.massivefile.LocalMassiveFileReportFragment;
import com.milevo.toast.file.view.main.ConnectionInduceDialogFragment;
import com.milevo.toast.file.view.MessageHelper;
import com.milevo.toast.file.view.updownload.mediabrowser.MediaFileBrowseActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class FileTransferLauncher {

    // Media browser, share upload and the massive file report screen skip the transfer notification
    private static boolean shouldNotifyTransfer(BaseAppCompatActivity activity) {
        // getClass().equals matches the exact class only, so a subclass of either activity still
        // gets the notification. Objects.equals lets a null current fragment class be compared
        // without throwing, and that case counts as notify.
        return !activity.getClass().equals(MediaFileBrowseActivity.class) &&
                !activity.getClass().equals(ShareUploadActivity.class) &&
                !Objects.equals(LocalMassiveFileReportFragment.class, activity.getCurrentFragmentClass());
    }

    /**
     * Nothing here checks the size beyond passing it to the toast, so an empty list still turns on
     * the loading bar and still reaches the manager.
     */
    public static void uploadFilePaths(BaseAppCompatActivity activity, List<String> absoluteFilePathList, String sourceMobius, String destination) {
        MessageHelper.showMediaCountLimitToast(absoluteFilePathList.size(), true);
        activity.setLoadingBar(true, true);
        activity.onTransferRequested();
        // to another device (sourceMobius), through its request and a repository; the network storage's store is storeFilePaths
        UploadManager.getInstance().requestFileDownloads(sourceMobius, absoluteFilePathList, destination);
    }

    /**
     * Same toast, loading-bar and notify sequence as uploadFilePaths, but the content URIs go to
     * requestUriUploads instead of a path-based request.
     */
    public static void uploadContentUris(BaseAppCompatActivity activity, List<Uri> contentUriList, String sourceMobius, String destination) {
        MessageHelper.showMediaCountLimitToast(contentUriList.size(), true);
        activity.setLoadingBar(true, true);
        activity.onTransferRequested();
        UploadManager.getInstance().requestUriUploads(sourceMobius, contentUriList, destination);
    }

    /**
     * Unlike the other starters, the download is started before onTransferRequested, and the count
     * toast is called with false rather than true.
     */
    public static void downloadMetaObjects(BaseAppCompatActivity activity, List<MetaObject> metaObjectList, String destination) {
        MessageHelper.showMediaCountLimitToast(metaObjectList.size(), false);
        activity.setLoadingBar(true, true);
        DownloadManager.getInstance().startMetaDownloadAsync(metaObjectList, destination);
        activity.onTransferRequested();
    }

    /**
     * No count toast here, and DriveManager's counterpart takes the destination first:
     * updateFileInfos receives the arguments in the reverse of this method's order.
     */
    public static void downloadRemoteFiles(BaseAppCompatActivity activity, List<FileInfo> remoteFileList, String destination) {
        activity.setLoadingBar(true, true);
        activity.onTransferRequested();
        DownloadManager.getInstance().updateFileInfos(destination, remoteFileList);
    }

    /**
     * Forwards all five transfer arguments unchanged. showRemoteUploadFolderChooser calls this
     * when the chosen files are not on the current device.
     */
    public static void requestRemoteUpload(BaseAppCompatActivity activity, List<FileInfo> remoteFileList, String deviceId, String destination,
                         String destinationMobius, String newMobius) {
        activity.setLoadingBar(true, true);
        activity.onTransferRequested();
        RemoteUploadRequestManager.getInstance().requestUpload(remoteFileList, deviceId, destination,
                destinationMobius, newMobius);
    }

    /**
     * Socket file objects follow the same toast, loading-bar and notify sequence before
     * startSocketDownloadAsync begins the download.
     */
    public static void downloadSocketFiles(BaseAppCompatActivity activity, List<SocketFileObject> socketFileObjectList, String destination) {
        MessageHelper.showMediaCountLimitToast(socketFileObjectList.size(), true);
        activity.setLoadingBar(true, true);
        activity.onTransferRequested();
        DownloadManager.getInstance().startSocketDownloadAsync(socketFileObjectList, destination);
    }

    /**
     * Takes sourceMobius before the list, unlike uploadFilePaths, so switching a call between the
     * two means reordering its arguments.
     */
    public static void storeFilePaths(BaseAppCompatActivity activity, String sourceMobius, List<String> absoluteFilePathList, String destination) {
        MessageHelper.showMediaCountLimitToast(absoluteFilePathList.size(), true);
        activity.setLoadingBar(true, true);
        activity.onTransferRequested();
        UploadManager.getInstance().postStoreStringUploads(sourceMobius, absoluteFilePathList, destination);
    }

    public static void storeContentUris(BaseAppCompatActivity activity, String sourceMobius, List<Uri> contentUriList, String destination) {
        MessageHelper.showMediaCountLimitToast(contentUriList.size(), true);
        activity.setLoadingBar(true, true);
        activity.onTransferRequested();
        UploadManager.getInstance().postStoreUriUploads(sourceMobius, contentUriList, destination);
    }

    /**
     * No loading bar and no count toast here. The notification is gated by shouldNotifyTransfer,
     * and the manager also receives the current device id and that device's mobius id.
     */
    public static void uploadFilePathsToLocalDrive(BaseAppCompatActivity activity, List<String> absoluteFilePathList, String sourceMobius, String destination,
                         String currentDeviceId, String currentDeviceMobiusId) {
        if (shouldNotifyTransfer(activity)) {
            activity.onTransferRequested();
        }
        UploadManager.getInstance().postStoreLocalDriveStrings(absoluteFilePathList, sourceMobius, destination,
                currentDeviceId, currentDeviceMobiusId);
    }

    /**
     * URI counterpart of uploadFilePathsToLocalDrive, with the same notification gating and the
     * same extra device arguments.
     */
    public static void uploadContentUrisToLocalDrive(BaseAppCompatActivity activity, List<Uri> contentUriList, String sourceMobius, String destination,
                         String currentDeviceId, String currentDeviceMobiusId) {
        if (shouldNotifyTransfer(activity)) {
            activity.onTransferRequested();
        }
        UploadManager.getInstance().postStoreLocalDriveUris(contentUriList, sourceMobius, destination,
                currentDeviceId, currentDeviceMobiusId);
    }

    /**
     * A preview login shows the login induce dialog and no chooser, and an empty path list shows
     * nothing at all. The chooser gets a null drive id here, while the remote variant passes the
     * id from DriveDeviceState.
     */
    public static void showUploadFolderChooser(FragmentManager fragmentManager, BaseAppCompatActivity activity, List<String> absoluteFilePathList, String targetDeviceId) {
        Context context = AppApplication.appContext;
        if (LoginConfig.isPreviewLogin()) {
            DialogShower.showConnectionInduceOrPaymentDialog(fragmentManager, context.getString(R.string.login_dialog_message),
                    ConnectionInduceDialogFragment.TYPE.LOGIN);
        } else {
            if (!absoluteFilePathList.isEmpty()) {
                // One empty list instance fills both filter parameters of the chooser.
                ArrayList<String> mFolderMobiusFilterList = new ArrayList<>();
                DialogShower.showFolderChooserDialog(fragmentManager, activity, context.getString(R.string.upload_folder_choose_title),
                        context.getString(R.string.btn_ok), mFolderMobiusFilterList, null, true,
                        context.getString(R.string.upload), mFolderMobiusFilterList, new FolderChooserDialogFragment.OnDismissListener() {
                            @Override
                            public void onSelectComplete(String destination, String name, String destinationMobius, String newMobius) {
                                // The target "requestUpload" is named by a string alongside
                                // parallel argument and type arrays, five entries each in the same
                                // order, so the compiler does not check them. Renaming or retyping
                                // that target means updating the string and both arrays together.
                                DialogShower.runWithWifiWarningAndDuplicateCheck(fragmentManager, activity, true,
                                        "requestUpload", new Object[]{absoluteFilePathList, destination, destinationMobius, newMobius, targetDeviceId},
                                        new Class[]{List.class, String.class, String.class, String.class, String.class});
                            }

                            @Override
                            public void showCommonDialog(String title, String message, String cancelLabel, String okLabel,
                                                         boolean hasCheckBox, CommonDialogFragment.OnClickListener onClickListener) {
                                // Confirm requests raised inside the chooser are shown through
                                // DialogShower with the same fragment manager and activity.
                                DialogShower.showConfirmDialog(fragmentManager, activity, title, message, cancelLabel, okLabel, hasCheckBox, onClickListener);
                            }
                        });
            }
        }
    }

    public static void showRemoteUploadFolderChooser(FragmentManager fragmentManager, BaseAppCompatActivity activity, List<FileInfo> remoteFileList, String deviceId) {
        Context context = AppApplication.appContext;
        ArrayList<String> mFolderMobiusFilterList = new ArrayList<>();
        DialogShower.showFolderChooserDialog(fragmentManager, activity, context.getString(R.string.upload_folder_choose_title),
                context.getString(R.string.btn_ok), mFolderMobiusFilterList, DriveDeviceState.getInstance().getDriveId(), true, context.getString(R.string.upload), mFolderMobiusFilterList, new FolderChooserDialogFragment.OnDismissListener() {
                    @Override
                    public void onSelectComplete(String destination, String name, String destinationMobius, String newMobius) {
                        // When the files belong to this device, each FileInfo becomes a local path
                        // built from its directory, a slash and its object name. For example,
                        // directory "/sdcard/DCIM" and name "a.jpg" give "/sdcard/DCIM/a.jpg".
                        // Files on any other device go to requestRemoteUpload unchanged.
                        if (AppSession.getCurrentDeviceId().equals(deviceId)) {
                            List<String> localAbsolutePathList = new ArrayList<>();
                            for (FileInfo fileInfo : remoteFileList) {
                                String object = StringUtils.concat(fileInfo.getDirectory(), "/", fileInfo.getObjectName());
                                localAbsolutePathList.add(object);
                            }
                            // The fifth argument is null rather than a target device id, since
                            // these paths are local to this device.
                            DialogShower.runWithWifiWarningAndDuplicateCheck(fragmentManager, activity, true, "requestUpload",
                                    new Object[]{localAbsolutePathList, destination, destinationMobius, newMobius, null},
                                    new Class[]{List.class, String.class, String.class, String.class, String.class});
                        } else {
                            requestRemoteUpload(activity, remoteFileList, deviceId, destination, destinationMobius, newMobius);
                        }
                    }

                    @Override
                    public void showCommonDialog(String title, String message, String cancelLabel, String okLabel,
                            boolean hasCheckBox, CommonDialogFragment.OnClickListener onClickListener) {
                        DialogShower.showConfirmDialog(fragmentManager, activity, title, message, cancelLabel, okLabel, hasCheckBox, onClickListener);
                    }
                });
    }
}
