/*
 * Shows one remote file after downloading it into a local cache, and reacts to remote events that
 * rename, move, delete or unmount it. onCreateView builds the views and the progress dialog, then
 * setViewerInfo stores the file and device and calls startFileDownload, which opens the dialog and
 * requests the download. Progress and result arrive through EventBus, but only while the fragment
 * is registered between onStart and onStop. A successful result reveals the file icon and the
 * open-in-another-app button. A failed one shows a retry layout or an error dialog that leaves the
 * screen.
 */
package com.milevo.toast.file.view.remote.file;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.milevo.toast.file.R;
import com.milevo.toast.file.application.FileTypeConfig;
import com.milevo.toast.file.application.config.ExternalStorageTypeResource;
import com.milevo.toast.file.application.AppSession;
import com.milevo.toast.file.application.preferences.ParcelablePreferences;
import com.milevo.toast.file.application.ActivityNavigator;
import com.milevo.toast.file.application.ThumbnailConfig;
import com.milevo.toast.file.common.file.ExternalStorageType;
import com.milevo.toast.file.common.file.PathUtils;
import com.milevo.toast.file.common.util.StringUtils;
import com.milevo.toast.file.common.util.ViewUtils;
import com.milevo.toast.file.common.view.CommonDialogFragment;
import com.milevo.toast.file.common.view.ErrorEmptyLayout;
import com.milevo.toast.file.common.view.ToastHelper;
import com.milevo.toast.file.common.view.FileOpener;
import com.milevo.toast.file.network.error.ErrorMessageHelper;
import com.milevo.toast.file.network.DriveDeviceState;
import com.milevo.toast.file.remote.RemoteConfig;
import com.milevo.toast.file.remote.event.RemoteAccessPermissionEvent;
import com.milevo.toast.file.remote.event.RemoteChangeFileEvent;
import com.milevo.toast.file.remote.event.RemoteDeleteFileEvent;
import com.milevo.toast.file.remote.event.RemoteEvent;
import com.milevo.toast.file.remote.event.RemoteMessageDialogEvent;
import com.milevo.toast.file.remote.event.RemoteMoveOutFileEvent;
import com.milevo.toast.file.remote.event.RemoteStorageMountEvent;
import com.milevo.toast.file.remote.model.Device;
import com.milevo.toast.file.remote.model.ErrorDetail;
import com.milevo.toast.file.remote.model.FileInfo;
import com.milevo.toast.file.remote.model.file.FileInfoForAction;
import com.milevo.toast.file.updownload.UpDownloadConfig;
import com.milevo.toast.file.updownload.event.RemoteCacheDownloadProgressEvent;
import com.milevo.toast.file.updownload.event.RemoteCacheDownloadResultEvent;
import com.milevo.toast.file.updownload.task.RemoteCacheDownloadManager;
import com.milevo.toast.file.view.base.BaseAppCompatActivity;
import com.milevo.toast.file.view.base.BaseFragment;
import com.milevo.toast.file.view.base.BaseProgressBarDialogFragment;
import com.milevo.toast.file.view.main.ContentMainFragmentType;
import com.milevo.toast.file.view.remote.device.DeviceTypeConfig;
import com.milevo.toast.file.view.setting.permission.PermissionType;
import com.milevo.toast.file.view.setting.permission.checker.ExternalStorageChecker;
import com.pridalio.android.toastappbase.log.BaseLog;

import java.util.List;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class RemoteFileViewerFragment extends BaseFragment {

    private Unbinder unbinder;

    /**
     * Set only by setViewerInfo, together with deviceType; every event handler except the progress
     * handler compares against it to drop other devices' events.
     */
    private String deviceId;
    private String deviceType;
    /**
     * The held file. updateFileInfo changes its directory, name and timestamp in place, but never
     * its key.
     */
    private FileInfo fileInfo;
    /**
     * When true, change and move-out events are skipped; delete, unmount and error events are
     * still handled.
     */
    private boolean ignoreRemoteEvents;

    @BindView(R.id.file_viewer_textview)
    TextView mTextView;
    @BindView(R.id.file_viewer_normal_icon)
    ImageView mFileIconView;
    @BindView(R.id.file_viewer_launch_other_app)
    Button mLaunchOtherAppBtn;
    @BindView(R.id.file_viewer_icon_bg)
    View fileIconBgView;

    private BaseProgressBarDialogFragment progressDialog;
    private RemoteCacheDownloadManager upDownloadManager = RemoteCacheDownloadManager.getInstance();

    /**
     * Applies a rename or move when the held key equals the new file's key, or equals the old
     * location built by RemoteConfig.joinPath. The held info and the cached copy then follow the
     * file to its new place, so clickLaunchApp still finds the cache.
     */
    private void updateFileInfo(FileInfo fileInfo, String lastDirectory, String lastObjectName) {
        String currentPath = RemoteConfig.joinPath(lastDirectory, lastObjectName);

        if (StringUtils.equalsNonNull(this.fileInfo.getKey(), fileInfo.getKey())
                || StringUtils.equalsNonNull(this.fileInfo.getKey(), currentPath)) {
            this.fileInfo.setDirectory(fileInfo.getDirectory());
            this.fileInfo.setObjectName(fileInfo.getObjectName());
            this.fileInfo.setModifiedTimestamp(fileInfo.getModifiedTimestamp());
            UpDownloadConfig.moveRemoteFile(
                    lastDirectory, lastObjectName, fileInfo.getDirectory(), fileInfo.getObjectName());

            OnChildListener childListener = this.childListener;
            if (childListener != null) {
                childListener.onUpdateTitle(fileInfo.getObjectName());
            }
        }
    }

    private void handleDeletedFiles(List<FileInfoForAction> deletedFiles) {
        // Leaves the viewer on the first entry whose name and directory both match the held file,
        // then stops looking; an empty list does nothing.
        for (FileInfoForAction deletedFile : deletedFiles) {
            if (fileInfo.getObjectName().equals(deletedFile.getObjectName())
                    && fileInfo.getDirectory().equals(deletedFile.getDirectory())) {
                if (getActivity() != null) {
                    getActivity().onBackPressed();
                }
                break;
            }
        }
    }

    /**
     * Called only after a successful download; until then initView keeps rootView hidden.
     */
    private void showFileContent() {
        rootView.setVisibility(View.VISIBLE);
        mTextView.setVisibility(View.VISIBLE);
        mFileIconView.setVisibility(View.VISIBLE);
        fileIconBgView.setVisibility(View.VISIBLE);
        mLaunchOtherAppBtn.setVisibility(View.VISIBLE);

        String ext = PathUtils.getExtension(fileInfo.getObjectName());
        int extIconResourceId = ThumbnailConfig.getExtensionIconRes(ext, FileTypeConfig.Size.VIEW);
        mFileIconView.setImageResource(extIconResourceId);

        // With no MIME type for the name, no other app can be offered, so the button is hidden and
        // an error text replaces the layout's text.
        if (PathUtils.getMimeType(fileInfo.getObjectName()) == null) {
            mTextView.setText(getString(R.string.error_file_viewer_action_view));
            mLaunchOtherAppBtn.setVisibility(View.GONE);
        }
    }

    /**
     * On Windows a missing storage name falls back to the object name plus ":/", so object name
     * "D" gives "D:/". Other OS types map the remote storage type to an ExternalStorageType and
     * take the name from its resource.
     */
    private String resolveStorageName(FileInfo storageInfo) {
        if (DeviceTypeConfig.isWindowsOsType(deviceType)) {
            return ((storageInfo.getStorageName() == null)
                    ? (storageInfo.getObjectName() + ":/")
                    : (storageInfo.getStorageName()));
        } else {
            return ExternalStorageTypeResource
                    .findExternalStorageTypeResource(
                            ExternalStorageType.getStorageTypeByRemoteType(storageInfo.getStorageType()))
                    .getStorageName(getAppContext());
        }
    }

    private void showDeviceUnregistered(String deviceId) {
        OnChildListener childListener = this.childListener;
        if (childListener != null) {
            // The device name from RemoteAccessPermissionEvent is the value that fills the
            // message, even though the parameter is called deviceId.
            childListener.receiveDeviceUnregistration(
                    getString(R.string.error_device_unregistered_already, deviceId));
        }
    }

    /**
     * Chooses the reaction to a failed download. Codes are compared by absolute value, so -914 and
     * 914 take the same branch.
     */
    private void showErrorDetail(ErrorDetail errorDetail) {
        if (errorDetail == null) {
            return;
        }

        int errorCode = errorDetail.getCode();
        String errorMessage = ErrorMessageHelper.getErrorMessageByCode(errorCode);
        int absErrorCode = Math.abs(errorCode);
        Device device = DriveDeviceState.getInstance().findDeviceById(deviceId);

        boolean withStorageErrorCode = (absErrorCode == 900)
                || (absErrorCode == 901);
        boolean withConnectionErrorCode = (absErrorCode == 1001)
                || (absErrorCode == 1000);
        boolean withTimeoutErrorCode = (absErrorCode == 902)
                || (absErrorCode == 1003);
        boolean withDeviceUnregisteredErrorCode = (absErrorCode == 914);
        boolean withCancelErrorCode = (absErrorCode == 1002);

        // A missing storage permission wins over every error code: the permission screen opens
        // with request code 0, and its outcome comes back through onActivityResult.
        if (!ExternalStorageChecker.isExternalStorageGranted()) {
            ActivityNavigator.openPermissionAgreement(getActivity(), 0,
                    new PermissionType[] { PermissionType.EXTERNAL_STORAGE });
        } else if (absErrorCode == 926) {
            showErrorWithRetry(getString(R.string.updownload_remote_not_available_error), View.VISIBLE);
        } else if (withDeviceUnregisteredErrorCode) {
            showErrorDialogAndExit(getString(R.string.error_device_unregistered_already_alternative));
        } else if (withStorageErrorCode || withConnectionErrorCode) {
            showErrorDialogAndExit(errorMessage);
        } else if (withTimeoutErrorCode) {
            showErrorDialogAndExit(ErrorMessageHelper
                    .getTimeoutErrorMessage((device == null)
                            ? null
                            : (device.getDeviceName())));
        } else if (withCancelErrorCode) {
            String msg;
            if (device != null) {
                msg = getString(R.string.remote_you_cancel_error_message, device.getDeviceName());
            } else {
                // With no known device the name argument is empty, and any "[]" left in the
                // formatted text is replaced by a generic device word.
                msg = getString(R.string.remote_you_cancel_error_message, "").replace("[]",
                        getString(R.string.alternative_string_device));
            }
            showErrorWithRetry(msg, View.VISIBLE);
        } else {
            showErrorWithRetry(errorMessage, View.VISIBLE);
        }
    }

    /**
     * Reacts only when the held file lies inside the storage that went away. Windows gets message
     * 958 and the remote file list, Android gets 957 and the remote root, and any other OS type
     * gets the toast but no navigation.
     */
    private void handleStorageMount(FileInfo storageInfo) {
        // deviceType stays null until setViewerInfo runs.
        if (deviceType == null) {
            return;
        }

        if (RemoteConfig.isFileObjectWithin(fileInfo, storageInfo)) {
            OnChildListener childListener = this.childListener;
            if (childListener != null) {
                childListener.dismissAllDialogs();
            }

            boolean isWindows = DeviceTypeConfig.isWindowsOsType(deviceType);

            ToastHelper.showToast(
                    ErrorMessageHelper.getErrorMessageWithDevice(
                            isWindows
                                    ? 958
                                    : 957,
                            DriveDeviceState.getInstance().getDeviceName(deviceId),
                            resolveStorageName(storageInfo)));

            if (isWindows) {
                ActivityNavigator.openMainActivity(getActivity(), 0, null,
                        ContentMainFragmentType.REMOTE_FILE_LIST, deviceId);
            } else if (DeviceTypeConfig.isAndroidOsType(deviceType)) {
                ActivityNavigator.openMainActivity(getActivity(), 0, null,
                        ContentMainFragmentType.REMOTE_ROOT, deviceId);
            }
        }
    }

    private void hideEmptyLayout() {
        showEmptyLayoutText(false, "");
    }

    /**
     * Retry restarts the same download. The progress dialog must exist before setViewerInfo calls
     * startFileDownload.
     */
    private void initView() {
        initErrorEmptyLayout(new ErrorEmptyLayout.OnTabListener() {
            @Override
            public void onClickRetry() {
                startFileDownload();
            }
        });
        errorEmptyLayout.setDarkTheme(true);
        initProgressDialog();
        rootView.setVisibility(View.GONE);
    }

    /**
     * Delayed second try at showing the dialog; a failure here is ignored, and the download has
     * already been requested.
     */
    private void showProgressDialog() {
        try {
            progressDialog.show(getChildFragmentManager(), "BaseProgressBarDialogFragment");
        } catch (Exception e) {
            // do nothing
        }
    }

    private void startFileDownload() {
        // An attached dialog means a download is already running, so repeated calls from retry,
        // onActivityResult or setViewerInfo do not request it twice.
        if (!progressDialog.isAdded()) {
            try {
                progressDialog.show(getChildFragmentManager(), "BaseProgressBarDialogFragment");
            } catch (IllegalStateException e) {
                // show can throw IllegalStateException when the fragment manager cannot yet
                // commit, so it is tried once more 100 ms later.
                rootView.postDelayed(() -> showProgressDialog(), 100);
            } catch (WindowManager.BadTokenException e) {
                BaseLog.d("showProgressBarDialogFragment> BadTokenException" + e);
            }
            // Cleared by the result event, and by onStop.
            loading = true;
            hideEmptyLayout();
            upDownloadManager.requestDownloadAsync(deviceId, fileInfo.getDirectory(), fileInfo.getObjectName(),
                    fileInfo.getObjectSize());
        }
    }

    /**
     * Runs once; later calls keep the existing dialog. A max of 100 matches the percent set by the
     * progress handler.
     */
    private void initProgressDialog() {
        if (progressDialog != null) {
            return;
        }

        progressDialog = new BaseProgressBarDialogFragment();
        progressDialog
                .setMessage(getString(R.string.remote_download))
                .setMax(100)
                .setButtons(1,
                        new int[] { R.string.btn_cancel },
                        new int[] { R.color.A })
                .setOnDismissListener(new BaseProgressBarDialogFragment.OnDismissListener() {
                    @Override
                    public void onDismiss(int buttonIndex, int buttonType, boolean byButton) {
                        // Only the cancel button leaves the screen. The dismiss() call in the
                        // result handler does not.
                        if (byButton && getActivity() != null) {
                            getActivity().onBackPressed();
                        }
                    }
                });
    }

    /**
     * OK-only dialog; both callbacks are empty, so closing it just returns to the viewer.
     */
    private void showCommonMessageDialog(String message) {
        OnChildListener childListener = this.childListener;
        if (childListener != null) {
            childListener.showCommonDialog(
                    null,
                    message,
                    null,
                    ViewUtils.getStringById(R.string.btn_ok),
                    false,
                    false,
                    null,
                    new CommonDialogFragment.OnClickListener() {
                        @Override
                        public void onConfirm(boolean isChecked) {
                        }

                        @Override
                        public void onDismiss(boolean isChecked) {
                        }
                    });
        }
    }

    /**
     * Swaps the file content for the error layout. Every caller in this class passes View.VISIBLE,
     * so retry is always offered here.
     */
    private void showErrorWithRetry(String error, int retryButtonVisibility) {
        rootView.setVisibility(View.VISIBLE);
        mTextView.setVisibility(View.GONE);
        mFileIconView.setVisibility(View.GONE);
        fileIconBgView.setVisibility(View.GONE);
        mLaunchOtherAppBtn.setVisibility(View.GONE);
        showEmptyLayoutText(true, error);

        Button retryButton = errorEmptyLayout.findViewById(R.id.retry_button);
        retryButton.setVisibility(retryButtonVisibility);
    }

    private void showErrorDialogAndExit(String error) {
        childListener.showCommonDialog(
                getString(R.string.error_version_info_title),
                error,
                null,
                getString(R.string.btn_ok),
                false,
                false,
                null,
                new CommonDialogFragment.OnClickListener() {
                    @Override
                    public void onConfirm(boolean isChecked) {
                        // The dialog can outlive the fragment, so leaving is done only while it is
                        // still attached.
                        if (isAdded()) {
                            getActivity().onBackPressed();
                        }
                    }

                    @Override
                    public void onDismiss(boolean isChecked) {
                    }
                });
    }

    /**
     * Reads the device's OS type at once, so storage names and navigation later follow the device
     * as it was known at this call.
     */
    public void setViewerInfo(FileInfo viewerInfo, String deviceId, boolean ignoreRemoteEvents) {
        fileInfo = viewerInfo;
        this.deviceId = deviceId;
        deviceType = DriveDeviceState.getInstance().getDeviceOsType(this.deviceId);
        this.ignoreRemoteEvents = ignoreRemoteEvents;
        startFileDownload();
    }

    @OnClick(R.id.file_viewer_launch_other_app)
    public void clickLaunchApp() {
        // Blocked while a download is in progress, so a partly written cache file is never opened.
        if (loading) {
            return;
        }

        String path = UpDownloadConfig.getRemoteCachePath(fileInfo.getDirectory(), fileInfo.getObjectName());
        if (path != null) {
            FileOpener.openFileByName(getActivity(), path, fileInfo.getObjectName());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Runs for any request code. Without data or without the storage permission the viewer
        // closes; otherwise the download is retried.
        if (data == null
                || !PermissionType.EXTERNAL_STORAGE.hasPermission((BaseAppCompatActivity) getActivity())) {
            getActivity().onBackPressed();
        } else {
            startFileDownload();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.remote_file_viewer_fragment, container, false);
        unbinder = ButterKnife.bind(this, rootView);
        initView();
        // The file info comes from ParcelablePreferences and not from the arguments bundle; only
        // the device id is read from the arguments.
        setViewerInfo(ParcelablePreferences.getParcelable("ARG_REMOTE_FILE_INFO", FileInfo.class),
                getArguments().getString("ARG_DEVICE_ID"), false);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Clears the bound views, so no handler may touch them after this point.
        unbinder.unbind();
        super.onDestroyView();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(RemoteEvent remoteEvent) {
        if (!StringUtils.equalsNonNull(remoteEvent.deviceId, deviceId)) {
            return;
        }

        // Only unmounts are handled, and the cast relies on that type always being a
        // RemoteStorageMountEvent.
        if (remoteEvent.type == RemoteConfig.TYPE.STORAGE_UNMOUNT) {
            RemoteStorageMountEvent event = (RemoteStorageMountEvent) remoteEvent;
            handleStorageMount(event.fileInfo);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The path is plain concatenation of directory and object name. When RemoteConfig resolves
        // it, the unmount check runs with that info and the app's file selection is cleared.
        FileInfo fileInfo = RemoteConfig.findFileInfoByPath(
                this.fileInfo.getDirectory() + this.fileInfo.getObjectName());
        if (fileInfo != null) {
            handleStorageMount(fileInfo);
            AppSession.clearSelectedFiles();
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Events are only received between onStart and onStop. A result sent before the first
        // start or while stopped is lost, so while the download's dialog is up (onStop has
        // cleared loading) the result is asked for again; it comes back as a
        // RemoteCacheDownloadResultEvent once the download has ended.
        EventBus.getDefault().register(this);

        // An attached dialog means a download was started, so its result is requested again for
        // any that was missed while unregistered.
        if (progressDialog.isAdded()) {
            RemoteCacheDownloadManager.getInstance().requestDownloadResultAsync(deviceId, fileInfo.getDirectory(),
                    fileInfo.getObjectName());
        }
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);

        super.onStop();
    }

    /*
     * Event Methods
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(RemoteCacheDownloadProgressEvent event) {
        // The ratio runs from 0 to 1, so 0.456 gives 45 because the int cast truncates. Events are
        // not filtered by device.
        float ratio = event.ratio;

        if (progressDialog != null) {
            progressDialog.setProgress((int) (ratio * 100));
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(RemoteDeleteFileEvent event) {
        if (!StringUtils.equalsNonNull(event.deviceId, deviceId)) {
            return;
        }

        handleDeletedFiles(event.deletedFileInfoList);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(RemoteChangeFileEvent event) {
        if (ignoreRemoteEvents || !StringUtils.equalsNonNull(event.deviceId, deviceId)) {
            return;
        }

        updateFileInfo(event.fileInfo, event.directory, event.objectName);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(RemoteMoveOutFileEvent event) {
        if (ignoreRemoteEvents || !StringUtils.equalsNonNull(event.deviceId, deviceId)) {
            return;
        }

        // The old location comes from the deleted-file entry carried with the move.
        updateFileInfo(event.fileInfo, event.deletedFileInfo.getDirectory(), event.deletedFileInfo.getObjectName());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(RemoteMessageDialogEvent event) {
        if (!StringUtils.equalsNonNull(event.deviceId, deviceId)) {
            return;
        }

        String deviceName = DriveDeviceState.getInstance().getDeviceDisplayName(deviceId);
        String errorMessage = ErrorMessageHelper.getRemoteJobErrorMessage(event.type, event.errorCode, deviceName);
        showCommonMessageDialog(errorMessage);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(RemoteAccessPermissionEvent event) {
        String deviceId = event.deviceId;
        boolean isAccessible = event.isAccessible;

        // Only a loss of access for this viewer's device is reported; regained access is ignored.
        if (this.deviceId.equals(deviceId) && !isAccessible) {
            showDeviceUnregistered(event.deviceName);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(RemoteCacheDownloadResultEvent event) {
        if (event == null || event.resultInfo == null) {
            return;
        }

        // Cleared before the device check, so a result for any device unblocks clickLaunchApp.
        loading = false;

        // A result is applied only while this fragment's dialog is showing; otherwise it is
        // dropped after loading is cleared.
        if (!event.to.equals(deviceId)
                || progressDialog.getDialog() == null
                || !progressDialog.getDialog().isShowing()) {
            return;
        }

        progressDialog.dismiss();
        if (event.resultInfo.getIsSuccessful()) {
            showFileContent();
        } else {
            showErrorDetail(event.resultInfo.getErrorDetail());
        }
    }
}
